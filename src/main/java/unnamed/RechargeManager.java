/*
 * Handles mobile recharges that are handed to partner apps, and recharges found in operator SMS.
 * submitRecharge stores a recharge against a SIM serial or a number and sends a record offline. It
 * then either launches the installed partner with intent extras or a deeplink, or queues a pending
 * install and opens a tracking link or store page. onPartnerInstalled later replays that queued
 * launch. handleRechargeSms merges operator SMS into stored SIM recharges, and
 * cleanupExpiredRecharges moves stale pending entries to unsuccessful lists. The partners list,
 * rebuilt by loadPartners from the "RECHARGE"/"PARTNER" config, is shared state that findPartner
 * and getPartnerVersion read.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

final class RechargeManager {

  /**
   * All config, date, logging, string, offline-request and Android access in this class goes
   * through this helper.
   */
  private static final MuEnvironment helper = MuEnvironment.get("PartnerManager");
  /**
   * Because callers use matches(), only a whole value such as "{RC_TYPE}" counts as a placeholder.
   * A value like "x{OPERATOR}" is passed through as a literal.
   */
  private static final Pattern placeholderPattern = Pattern.compile("\\{[A-Z_]+\\}");
  /**
   * A plan counts as topup only when it has exactly one tag and that tag is one of these.
   */
  private static final List topupPlanTags = new ArrayList<>(Arrays.asList("TOPUP", "FULLTT", "FULLTT+"));

  /**
   * Holds PartnerState entries for active partners that are installed, or that are allowed to be
   * installed or updated, in PartnerComparator order. Each loadPartners call replaces the whole
   * list.
   */
  private List partners;

  /**
   * Loading here lets findPartner work as soon as the object exists.
   */
  RechargeManager() {
    loadPartners();
  }

  /**
   * Always returns true in the code shown. The steps run in order: the recharge is stored and its
   * record sent before the partner is launched or queued. The number passed to the partner has any
   * "+91" prefix removed, while the stored record keeps the sanitized form.
   */
  boolean submitRecharge(String rchNum, String operator, String circle, String vendor, int rc, Json planId, Json planJson, String invocationMode, boolean inner) {

    helper.log.trace("setting the RechargeStruct through partnerId {}  planId {}, planJson:{}", vendor, planId, planJson);
    Json planInfo = null;
    String simSerial = null;

    if(planId != null) {

      planInfo = new Json();
      // When a planId is given, the caller's rc is replaced by the plan's "rc", or by
      // Integer.MIN_VALUE if the plan has none.
      rc = planId.optInt("rc", Integer.MIN_VALUE);
      Json currentPlan = helper.ad.master.getOperatorPlan(planId);
      // Falls back to a plan built from the caller's planJson, in the same currentPlanEdited.tags
      // shape as a master plan.
      if (currentPlan == null) currentPlan = buildPlanInfo(planJson);
      planInfo.put("planTags", currentPlan.optNewJson("currentPlanEdited").optNewJsonArray("tags"));
      planInfo.put("planId", planId);
      planInfo.put("planJson", currentPlan);
    }

    PartnerState ps = findPartner(vendor);
    long currentTs = helper.date.getTime();
    String currentDate = helper.date.getDateStampToday();
    RechargeSetting setting = helper.ad.rechargeMonitor.setting;
    String installDate = setting.getInstallDates().optString(vendor, null);
    // True only when onPartnerInstalled recorded today's date stamp for this vendor, meaning the
    // app was installed today for a recharge.
    boolean installedForRecharge = helper.string.equals(currentDate, installDate);

    // The number is sanitized first so that it compares equal to the numbers of the vaaduka SIMs
    // below.
    rchNum = PhoneContact.sanitizeNumber(rchNum);
    boolean installed = ps.status == InstallState.INSTALLED;

    Json rechargeJson = new Json();
    rechargeJson.put("rc", rc);
    rechargeJson.put("installedForRch", installedForRecharge);
    if (planInfo != null) rechargeJson.put("planInfo", planInfo);

    Json partnerInfo = new Json();
    partnerInfo.put("vendor", vendor);
    partnerInfo.put("vendorVersion", ps.versionCode);
    rechargeJson.put("partnerInfo", partnerInfo);
    rechargeJson.put("invocationMode", invocationMode);

    boolean vaaduka = false;

    // Takes the first active vaaduka SIM whose number equals the sanitized number. simSerial stays
    // null when nothing matches, including when the list is empty.
    List<Json> vaadukaSims = helper.ad.vaaduka.getActiveVaadukaSimsJson();
    for (Json vaadukaSim : vaadukaSims) {
      String vaadukaMobNum = vaadukaSim.optString("number", null);

      if (helper.string.equals(vaadukaMobNum, rchNum)) {
        simSerial = vaadukaSim.getString("serial");
        vaaduka = true;
        break;
      } else {
        simSerial = null;
      }
    }

    // With no matching SIM, the recharge is stored by number together with operator and circle.
    // Otherwise it is stored by SIM serial.
    if (helper.string.isBlank(simSerial)) {
      Json smsInfo = new Json();
      smsInfo.put("operator", operator);
      smsInfo.put("circle", circle);
      NumberRechargeModel.createNewOrAddRecharge(rchNum, rechargeJson, smsInfo);
    } else
      SimRechargeModel.createNewOrAddRecharge(simSerial, rechargeJson);

    // inner is passed as a non-null boolean, so rcMode here is "qr", "advisor" or the dependent
    // role value, never "sms".
    Json record = buildRechargeJson(simSerial, rchNum, rechargeJson, operator, circle, inner, invocationMode, vaaduka, installedForRecharge, null);
    helper.beam.sendOfflineRequest("SUBMIT_RECHARGE_RECORD", record);

    if (rchNum.startsWith("+91"))
      rchNum = rchNum.substring(3);

    // Any status other than INSTALLED, such as NEED_UPDATE, takes this branch. The pending record
    // keeps every launch parameter so onPartnerInstalled can replay the same launch.
    if (!installed) {
      PartnerRecord partnerRecord = new PartnerRecord(vendor, currentTs, ps.status, ps.versionCode, ps.requiredVersionCode, simSerial, operator, circle, rc, invocationMode, rchNum, planId);
      setting.addPendingInstall(partnerRecord);
      launchPartnerOrStore(vendor);
    } else {
      launchPartnerApp(vendor, rc, operator, circle, rchNum, planId, ps.versionCode);
    }

    return true;
  }

  /**
   * Filters the parsed SMS step by step. Only a successful RECHARGE message from OPERATOR on a
   * valid vaaduka SIM is saved.
   */
  void handleRechargeSms(Json event, Json parseResult) {

    helper.log.trace("came to see if it is a RechargeStruct sms:{} event:{}", parseResult, event);
    String simSerial = event.optString("sancharSerial", null);

    if (!helper.ad.vaaduka.isValidVaadukaSim(simSerial))
      return;

    String sms = event.optString("text", null);
    String smsSgName = event.optString("senderId", null);
    long smsTs = event.optLong("eventTs", Long.MIN_VALUE);
    Json br = parseResult.optJson("parseResult");
    String source = parseResult.optString("source", null);
    String smsType = parseResult.optString("type", null);
    String subtype = parseResult.optString("subtype", null);
    int rc;

    // A missing parse result is reported together with the SIM's op and cir, the sender and the
    // text, and then dropped.
    if (br == null) {
      Json simJson = helper.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
      helper.dataBugWithSupportingData("PARSE_RES_NULL", "PARSE_RES_NULL", "{}, {}, {}, {}", simJson.getString("op"), simJson.getString("cir"), smsSgName, sms);
      return;
    }

    rc = br.optInt("value", Integer.MIN_VALUE);

    // This check comes before the type check, so a FAILURE subtype increments the failed count
    // whatever its type.
    if (helper.string.equals(subtype, "FAILURE")) {
      helper.ad.rechargeMonitor.setting.incrementFailedTxnCount();
      return;
    }

    if (helper.string.notEquals(smsType, "RECHARGE")) return;

    if (helper.string.equals(source, "OPERATOR")) {
      helper.log.trace("sms is operator sms with rc {}", rc);
      saveSmsRecharge(simSerial, smsTs, sms, smsSgName, rc);
    }
  }

  /**
   * Config wait times are in seconds and are scaled to milliseconds. For example, the default
   * smsWaitTime of 14400 s becomes 14,400,000 ms, so a pending recharge whose eventTs is at least
   * 4 hours old moves to the unsuccessful list.
   */
  void cleanupExpiredRecharges() {

    Json params = helper.ad.master.getGenericClientValue("RECHARGE", "CONFIG");
    long waitTimeForSmsMillis = params.optLong("smsWaitTime", 60 * 60 * 4) * 1000;
    long waitTimeForAppMillis = params.optLong("appWaitTime", 60 * 60 * 24) * 1000;
    long currentTime = helper.date.getTime();

    RechargeSetting setting = helper.ad.rechargeMonitor.setting;
    List<RechargeInfo> pendingRecharges = setting.getPendingRecharges();
    List<RechargeInfo> unsuccessfulRecharges = setting.getUnsuccessfulRecharges();

    // Removal goes through the iterator so the list can be changed while it is being walked. Both
    // lists are edited in place and then persisted by the one save at the end.
    for (Iterator<RechargeInfo> iterator = pendingRecharges.iterator(); iterator.hasNext(); ) {
      RechargeInfo rr = iterator.next();
      if (currentTime - rr.getEventTs() >= waitTimeForSmsMillis) {
        unsuccessfulRecharges.add(rr);
        iterator.remove();
      }
    }

    List<PartnerRecord> pendingInstalls = setting.getPendingInstalls();
    List<PartnerRecord> unsuccessfulInstalls = setting.getUnsuccessfulInstalls();

    for (Iterator<PartnerRecord> iterator = pendingInstalls.iterator(); iterator.hasNext(); ) {
      PartnerRecord pr = iterator.next();
      if (currentTime - pr.getEventTs() >= waitTimeForAppMillis) {
        unsuccessfulInstalls.add(pr);
        iterator.remove();
      }
    }
    setting.save();
  }

  /**
   * Partners are reloaded first so the new install shows up with its version code.
   * getPartnerVersion gives Integer.MIN_VALUE if the partner was filtered out.
   */
  void onPartnerInstalled(String partnerId) {

    loadPartners();
    // findPendingInstall returns the most recently queued record for this partner. Nothing happens
    // if none is pending.
    PartnerRecord pr = findPendingInstall(partnerId);
    if (pr != null) {
      int vrs = getPartnerVersion(partnerId);
      pr.setInstallVersion(vrs);
      helper.beam.sendOfflineRequest("SUBMIT_INSTALL_RECORD", pr.toStorageJson());

      RechargeSetting setting = helper.ad.rechargeMonitor.setting;
      // Recording today's date makes later submitRecharge calls on the same day mark
      // installedForRch. The save inside removePendingByTs runs after this.
      setting.getInstallDates().put(partnerId, helper.date.getDateStampToday());

      launchPartnerApp(partnerId, pr.getRc(), pr.getOperator(), pr.getCircle(), pr.getRchNum(), pr.getPlanId(), vrs);
      // Removes every pending install with this eventTs, not only records for this partner.
      removePendingByTs(pr.getEventTs());
    }
  }

  /**
   * The partners list is reloaded only when the uid belongs to a configured partner already in
   * that list.
   */
  void refreshOnUid(int uid) {

    List<Integer> list = getInstalledUids();
    if (list.contains(uid))
      loadPartners();
  }

  /**
   * Reloads partners, then maps each PartnerState to its package, vendor and showPopup. showPopup
   * comes from the config entry whose package matches, and is false when no entry matches.
   */
  List getPartnerList() {
    loadPartners();
    List partners = new ArrayList<>();
    List<Json> partnerList = getPartnersJson();

    for (PartnerState ps : (List<PartnerState>) this.partners) {
      Json partner = new Json();
      partner.put("pckName", ps.packageName);
      partner.put("partnerName", ps.vendor);

      boolean showPopup = false;

      for (Json p : partnerList) {
        String partnerId = p.getString("package");
        if (helper.string.equals(partnerId, ps.packageName)) {
          showPopup = p.optBoolean("showPopup", false);
          break;
        }
      }
      partner.put("showPopup", showPopup);
      partners.add(partner);
    }

    return partners;
  }

  /**
   * Returns the "partners" array from the PARTNER_ICONS config, or null if it is absent.
   */
  List getPartnerIcons() {

    Json json = helper.ad.master.getGenericClientValue("RECHARGE", "PARTNER_ICONS");
    return json.optJsonArray("partners", null);
  }

  /**
   * When rInfo is given it supplies the recharge fields and newRecharge is ignored. Otherwise a
   * RechargeInfo is built from newRecharge. Optional fields are left out when empty or at their
   * sentinel values.
   */
  static Json buildRechargeJson(String simSerial, String rchNum, Json newRecharge, String operator, String circle, Boolean inner,
                                String invocationMode, boolean vaaduka, Boolean installForRecharge, RechargeInfo rInfo) {

    Json tmp = new Json();
    if (rInfo == null)
      rInfo = new RechargeInfo(newRecharge);

    helper.log.error("simSerial:{}", simSerial);
    tmp.put("simSerial", simSerial);
    tmp.put("eventTs", rInfo.getEventTs());
    tmp.put("operator", operator);
    tmp.put("circle", circle);
    tmp.put("rchNum", rchNum);
    tmp.put("planId", rInfo.getPlanId());
    tmp.put("rc", rInfo.getRechargeCode());
    tmp.put("vendor", rInfo.getVendor());
    int vendorVersion = rInfo.getVendorVersion();
    // Only positive vendor versions are sent.
    if (vendorVersion > 0)
      tmp.put("vendorVersion", vendorVersion);
    tmp.put("tags", rInfo.getPlanTags());
    NetworkType netGen = rInfo.getNetGen();
    if (netGen != null)
      tmp.put("networkType", netGen.type);
    Json smsInfo = rInfo.getSmsInfo();
    if (smsInfo != null)
      tmp.put("oprSms", smsInfo);
    if (helper.string.isNotBlank(invocationMode))
      tmp.put("invocationMode", invocationMode);
    if (installForRecharge != null)
      tmp.put("installBeforeRecharge", installForRecharge);

    long smsTs = rInfo.getSmsTs();
    // Long.MIN_VALUE marks a recharge with no SMS timestamp.
    if (smsTs != Long.MIN_VALUE)
      tmp.put("smsTs", smsTs);

    // The mode is derived in order. A null inner gives "sms", and true gives "qr". When inner is
    // false, a vaaduka SIM gives "advisor", and any other case gives
    // SubscriberRole.DEPENDENT.value.
    String type = inner == null ? "sms" : inner ? "qr" : vaaduka ? "advisor" : SubscriberRole.DEPENDENT.value;
    tmp.put("rcMode", type);
    return tmp;
  }

  /**
   * Collects uids only for configured partners that are also in the current partners list.
   */
  private List getInstalledUids() {

    List<Json> partnerList = getPartnersJson();
    List list = new ArrayList<>();

    for (Json partner : partnerList) {
      String partnerId = partner.optString("package", null);
      PartnerState ps = findPartner(partnerId);
      if (ps != null)
        list.add(ps.uid);
    }
    return list;
  }

  /**
   * Merges the SMS into a matching stored recharge of this SIM, appends a new recharge to the
   * existing model, or creates a model with plan info looked up by rc. Each path sends one record.
   */
  private void saveSmsRecharge(String simSerial, long smsTs, String oprSms, String sender, int rc) {

    SimRechargeModel simRechargeModel = (SimRechargeModel) UModel.find(SimRechargeModel.class, "SelfRechargeModel", simSerial);
    Json innerRechargeJson = new Json();
    Json smsInfo = new Json();
    smsInfo.put("smsTs", smsTs);
    smsInfo.put("oprSms", oprSms);
    smsInfo.put("senderId", sender);
    Json simInfo = helper.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
    String mobNum = simInfo.optString("number", null);
    String operator = simInfo.getString("op");
    String circle = simInfo.getString("cir");

    if (simRechargeModel != null) {
      List<RechargeInfo> recharges = simRechargeModel.getRecharges();

      // The first stored recharge with the same rc is merged. The one-day check looks at the
      // stored recharge's own timestamp.
      for (RechargeInfo ri : recharges)
        if (ri.getRechargeCode() == rc && helper.date.isWithinDays(ri.getEventTs(), 1)) {
          RechargeInfo updatedInfo = ri.mergeSmsInfo(smsInfo);
          simRechargeModel.save();
          // newRecharge is null because the merged RechargeInfo supplies the fields. inner is
          // null, so rcMode is "sms".
          Json record = buildRechargeJson(simSerial, mobNum, null, operator, circle, null, null, true, null, updatedInfo);
          helper.beam.sendOfflineRequest("SUBMIT_RECHARGE_RECORD", record);
          return;
        }

      // No stored recharge matched this rc within a day, so a new SMS-only entry is appended.
      innerRechargeJson.put("rc", rc);
      innerRechargeJson.put("smsInfo", smsInfo);
      simRechargeModel.addRecharge(innerRechargeJson).save();
      Json record = buildRechargeJson(simSerial, mobNum, innerRechargeJson, operator, circle, null, null, true, null, null);
      helper.beam.sendOfflineRequest("SUBMIT_RECHARGE_RECORD", record);
    } else {
      // With no model for this SIM yet, the plan is found from rc, operator and circle, and the
      // new recharge carries that plan info.
      Json rechargeAndPlanJson = helper.ad.rechargeMonitor.findPlan(rc, simInfo.getString("op"), simInfo.getString("cir"));
      Json planInfo = new Json();
      Json planJson = rechargeAndPlanJson.optNewJson("currentPlanEdited");
      planInfo.put("planId", rechargeAndPlanJson.optJson("operatorplan"));
      planInfo.put("planTags", planJson.optNewJsonArray("tags"));
      planInfo.put("planJson", rechargeAndPlanJson);
      innerRechargeJson.put("rc", rc);
      innerRechargeJson.put("smsInfo", smsInfo);
      innerRechargeJson.put("planInfo", planInfo);
      SimRechargeModel.createNewOrAddRecharge(simSerial, innerRechargeJson);
      Json record = buildRechargeJson(simSerial, mobNum, innerRechargeJson, operator, circle, null, null, true, null, null);
      helper.beam.sendOfflineRequest("SUBMIT_RECHARGE_RECORD", record);
    }
  }

  /**
   * Returns null for a vendor that is missing from the list because it is inactive or was filtered
   * out.
   */
  private PartnerState findPartner(String vendor) {
    for (PartnerState ps : (List<PartnerState>) partners) {
      String vendorId = ps.packageName;
      if (helper.string.equals(vendorId, vendor))
        return ps;
    }
    return null;
  }

  /**
   * Acts only on the first config entry whose package matches. If the installed version lies in a
   * configured range, an intent is built from that range's URI, package and component. Otherwise a
   * configured deeplink is opened or the unknown version is reported.
   */
  private void launchPartnerApp(String vendor, int rc, String operator, String circle, String mobNum, Json planId, int vrsCode) {

    List<Json> partnerApps = getPartnersJson();
    for (Json partner : partnerApps) {
      String partnerId = partner.getString("package");
      if (!helper.string.equals(partnerId, vendor)) continue;

      JsonArray intentParams = partner.optJsonArray("intentParams", null);
      List versions = partner.optJsonArray("versions", null);
      Json vrsJson = findVersionEntry(versions, vrsCode);
      if (vrsJson == null) {
        boolean deeplink = partner.optBoolean("useDeeplink", false);
        JsonArray deeplinkParams = partner.optStringList("deeplinkParams");

        String deeplinkUrl = partner.optString("deeplinkUrl", null);
        String deeplinkComponent = partner.optString("deeplinkComponent", null);
        Json productIdMap = partner.optNewJson("productIdMap");

        if (deeplink) {
          helper.asserT(helper.string.isNotBlank(deeplinkUrl), "Deeplink Url cannot be blank");
          deeplinkUrl = replaceAllPlaceholders(deeplinkUrl, deeplinkParams, mobNum, rc, operator, circle, productIdMap);
          helper.log.trace("invoking by deeplinkUrl {}", deeplinkUrl);
          openUri(deeplinkUrl, vendor, deeplinkComponent);
        } else  // for unknown versions
          helper.dataBug("PARTNER_VERSION_NOT_FOUND", "partner:{}, version:{}", vendor, vrsCode);
        return;
      }
      Json opJson = partner.optNewJson("opMap");
      Json crJson = partner.optNewJson("crMap");
      // opMap and crMap translate operator and circle into the partner's own codes. A missing key
      // keeps the original value.
      String op = opJson.optString(operator, operator);
      String cir = crJson.optString(circle, circle);

      String uri = vrsJson.optString("dataUri", null);
      String packageName = vrsJson.optString("intentPackage", null);
      String component = vrsJson.optString("intentComponent", null);
      String topupRcType = partner.optString("intentRCTypeTopup", null);
      String specialRcType = partner.optString("intentRCTypeSpecial", null);
      List opNeedingCheck = partner.optStringList("rcTypeNeededOp");
      // Both the mapped op and the original operator are passed: the mapped one fills values, and
      // the original one is checked against rcTypeNeededOp.
      Bundle bundle = buildBundle(intentParams, rc, op, cir, mobNum, topupRcType, specialRcType, planId, opNeedingCheck, operator);

      helper.android.invokeApp(uri, bundle, packageName, component, vendor);
      break;
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context.
   * FLAG_ACTIVITY_CLEAR_TASK clears the target task before the activity starts.
   */
  private void openUri(String uri, String packageName, String component) {

    Intent intent = new Intent(Intent.ACTION_VIEW);

    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.setData(Uri.parse(uri));
    // The explicit component is set only when configured. launchPartnerOrStore passes null, so its
    // link resolves to whatever app handles it.
    if (helper.string.isNotBlank(component))
      intent.setComponent(new ComponentName(packageName, component));
    helper.app.getContext().startActivity(intent);
  }

  /**
   * Each intentParams entry supplies a name, a type and a value that may be a placeholder. Each
   * entry becomes at most one extra.
   */
  private Bundle buildBundle(List<Json> intentParams, int rc, String operator, String circle, String mobNum, String topupRctType,
                             String specialRcType, Json planId, List opNeedingCheck, String op) {
    Bundle bundle = new Bundle();

    for (Json param : intentParams)
      putBundleExtra(bundle, param.getString("name"), param.getString("type"), param.getString("value"), operator, circle, rc, mobNum, topupRctType, specialRcType, planId, opNeedingCheck, op);

    return bundle;
  }

  /**
   * An extra is skipped when its value resolves to null. A type other than Integer, String or
   * Boolean adds nothing.
   */
  private void putBundleExtra(Bundle bundle, String key, String type, String val, String operator, String circle, int rc, String mobNum, String topupRctType,
                              String specialRcType, Json planId, List opNeedingCheck, String op) {

    String resolvedVal = resolveParamValue(val, operator, circle, rc, mobNum, topupRctType, specialRcType, planId, opNeedingCheck, op);
    if (resolvedVal == null) return;

    switch (type) {
      case "Integer":
        // A non-numeric Integer value is reported with every input used to resolve it, and no
        // extra is added.
        if (helper.string.isNumber(resolvedVal))
          bundle.putInt(key, Integer.parseInt(resolvedVal));
        else
          helper.codeBug(new ResponseBugException("val:" + val + ", name:" + key + ", op:" + operator + ", cr:" + circle + ", rc:" + rc +
                  ", number:" + mobNum + ", topup:" + topupRctType + ", special:" + specialRcType + ", planId:" + planId + ", ops:" +
                  helper.collection.toString(opNeedingCheck) + ", curOp:" + op));
        break;

      case "String":
        bundle.putString(key, resolvedVal);
        break;

      case "Boolean":
        // Any value other than "true", compared case-insensitively, becomes false.
        bundle.putBoolean(key, helper.string.equalsIgnoreCase(resolvedVal, "true"));
        break;
    }
  }

  /**
   * A value that is not a whole placeholder is returned unchanged. An unknown placeholder returns
   * null, so the caller omits that extra. For example, "{RC_VALUE}" with rc 199 gives "199".
   */
  private String resolveParamValue(String val, String operator, String circle, int rc, String mobNum, String topupRctType,
                                   String specialRcType, Json planId, List opNeedingCheck, String op) {

    if (!placeholderPattern.matcher(val).matches())
      return val;

    switch (val) {
      case "{OPERATOR}": {
        return operator;
      }

      case "{CIRCLE}":
        return circle;

      case "{RC_VALUE}":
        return String.valueOf(rc);

      case "{MOBILE_NUMBER}":
        return mobNum;

      case "{RC_TYPE}": {
        // The type value is chosen by isTopupPlan: topup for a single topup tag, otherwise
        // special.
        return isTopupPlan(planId) ? topupRctType : specialRcType;
      }
      case "{IS_TOPUP}": {
        // The extra is sent only for operators listed in rcTypeNeededOp, compared with the
        // unmapped operator. For other operators, null removes it.
        int index = opNeedingCheck.indexOf(op);
        if (index == -1) return null;

        return isTopupPlan(planId) ? "true" : "false";
      }
    }

    return null;
  }

  /**
   * Opens the partner's tracking link with a click id when one is configured. Otherwise it opens
   * the store page for the package with the referrer appended.
   */
  private void launchPartnerOrStore(String vendor) {

    String app_flyer_referrer = "";
    String appFlyerTrackingLink = null;

    List<Json> partners = getPartnersJson();
    for (Json partner : partners) {
      String partnerId = partner.getString("package");
      if (helper.string.equals(partnerId, vendor)) {
        app_flyer_referrer = partner.optString("referrer", "");
        appFlyerTrackingLink = partner.optString("appFlyerUrl", null);
        break;
      }
    }

    if (helper.string.isNotBlank(appFlyerTrackingLink)) {

      // The click id is the login handle, an underscore and the current time in milliseconds.
      String clickId = (String) helper.app.getInitState("loginHandle") + "_" + helper.date.getTime();
      String appFlyerTrackingLinkWithClickId = helper.string.replace(appFlyerTrackingLink, "{CLICK_ID}", clickId);
      helper.log.trace("invoking app by appflyer url {}", appFlyerTrackingLinkWithClickId);
      openUri(appFlyerTrackingLinkWithClickId, null, null);
    } else {
      // The referrer string is appended directly to the package name, with no separator.
      helper.android.invokePlayStore(vendor + app_flyer_referrer);
    }
  }

  /**
   * Rebuilds the shared partners list from config. A partner is kept only when it is active and is
   * installed, not installed with installs allowed, or needing an update with updates allowed.
   */
  private void loadPartners() {

    List<Json> validRechargePartners = getPartnersJson();
    partners = new ArrayList<>();

    for (Json partner : validRechargePartners) {

      String vendor = partner.getString("package");
      String name = partner.optString("name", null);
      String partnerName = partner.optString("name", null);
      boolean active = partner.optBoolean("active", false);
      JsonArray versions = partner.optJsonArray("versions", null);
      // The required version is the lowest startVersion across the version ranges, or
      // Integer.MAX_VALUE when there are none.
      int requiredVrsCode = minStartVersion(versions);
      boolean installAllow = partner.optBoolean("installAllowed", true);
      boolean updateAllow = partner.optBoolean("updatedAllowed", true);

      if (active) {
        PartnerState ps = new PartnerState(vendor, name, requiredVrsCode, partnerName);
        if (ps.status == InstallState.INSTALLED || (ps.status == InstallState.NOT_INSTALLED && installAllow) ||
                (ps.status == InstallState.NEED_UPDATE && updateAllow))
          partners.add(ps);
      }
    }
    Collections.sort(partners, new PartnerComparator(this));
  }

  private JsonArray getPartnersJson() {

    Json validPartners = helper.ad.master.getGenericClientValue("RECHARGE", "PARTNER");
    return validPartners.optJsonArray("partners", null);
  }

  /**
   * Scans from the end, so the most recently queued record for the partner is the one returned.
   */
  private PartnerRecord findPendingInstall(String partnerId) {

    RechargeSetting setting = helper.ad.rechargeMonitor.setting;
    List<PartnerRecord> pendingInstalls = setting.getPendingInstalls();
    int i = pendingInstalls.size();

    while (--i >= 0) {
      PartnerRecord pr = pendingInstalls.get(i);
      String vendor = pr.getVendor();

      if (helper.string.equals(vendor, partnerId))
        return pr;
    }
    return null;
  }

  /**
   * Returns Integer.MIN_VALUE when the partner is not in the loaded list.
   */
  private int getPartnerVersion(String partnerId) {
    for (int i = 0; i < partners.size(); i++) {
      PartnerState ps = (PartnerState) partners.get(i);
      String vendor = ps.packageName;
      if (helper.string.equals(partnerId, vendor))
        return ps.versionCode;
    }
    return Integer.MIN_VALUE;
  }

  private void removePendingByTs(long eventTs) {

    RechargeSetting setting = helper.ad.rechargeMonitor.setting;
    List<PartnerRecord> pendingInstalls = setting.getPendingInstalls();

    for (Iterator<PartnerRecord> iterator = pendingInstalls.iterator(); iterator.hasNext(); ) {
      PartnerRecord pr = iterator.next();
      if (pr.getEventTs() == eventTs)
        iterator.remove();
    }
    setting.save();
  }

  /**
   * Only the master plan's tags are checked, and a null or unknown planId counts as not topup. For
   * example, ["TOPUP"] is true, while ["TOPUP", "DATA"] is false because it has two tags.
   */
  private boolean isTopupPlan(Json planId) {

    Json operatorPlan = planId == null ? null : helper.ad.master.getOperatorPlan(planId);

    if (operatorPlan == null) return false;

    Json currentPlanEdited = operatorPlan.optJson("currentPlanEdited");
    List<String> planTags = currentPlanEdited.optStringList("tags");

    if (planTags.size() != 1) return false;

    return (topupPlanTags.indexOf(planTags.get(0)) != -1);
  }

  /**
   * A range without startVersion counts as 0. For example, start versions 120 and 300 give 120.
   */
  private int minStartVersion(JsonArray versions) {

    int min = Integer.MAX_VALUE;

    if (versions == null)
      return min;

    for (Json version : (Iterable<Json>) versions) {
      int startVrs = version.optInt("startVersion", 0);
      if (startVrs < min)
        min = startVrs;
    }
    return min;
  }

  /**
   * Returns the first range that contains the version. For example, with ranges 100–199 and 200 to
   * -1, version 250 matches the second range. A version below every start returns null.
   */
  private Json findVersionEntry(List versions, int version) {

    if (versions == null)
      return null;

    for (Json vrsJson : (List<Json>) versions) {
      int startVrs = vrsJson.optInt("startVersion", 0);
      int endVrs = vrsJson.optInt("endVersion", 0);
      // an endVersion of -1 means the range has no upper bound
      endVrs = endVrs == -1 ? Integer.MAX_VALUE : endVrs;
      if (version >= startVrs && version <= endVrs)
        return vrsJson;
    }
    return null;
  }

  /**
   * Replaces each configured tag in order with the value from resolvePlaceholder. Tags that do not
   * appear leave the URL unchanged.
   */
  private String replaceAllPlaceholders(String deepLinkUrl, List placeholders, String mobileNumber, int rc, String operator, String circle, Json productIdMap) {

    Iterator placeHolder = placeholders.iterator();
    while(placeHolder.hasNext()) {
      String tag = (String) placeHolder.next();
      String replacement = resolvePlaceholder(tag, mobileNumber, rc, operator, circle, productIdMap);
      deepLinkUrl = helper.string.replace(deepLinkUrl, tag, replacement);
    }
    return deepLinkUrl;
  }

  private String resolvePlaceholder(String tag, String mobileNumber, int rechargeCode, String operator, String circle, Json productIdMap) {

    switch (tag) {
      case "{MOBILE_NUMBER}":
        return mobileNumber;
      case "{RC_VALUE}":
        return String.valueOf(rechargeCode);
      case "{PRODUCT_ID}":
        // The key is the unmapped operator followed directly by the circle; for example, "A" and
        // "B" give "AB". A missing key gives product id 1.
        return productIdMap.optInt(operator + circle, 1) + "";
    }
    return null;
  }

  /**
   * Builds a plan in the same shape as a master plan, so the caller can read
   * currentPlanEdited.tags. A null input gives null.
   */
  private Json buildPlanInfo(Json planJson){
    if(planJson == null) return null;
    Json result = new Json();
    result.put("_id", planJson.optJson("planId"));
    Json currentPlanEdited = new Json();
    currentPlanEdited.put("tags", planJson.optJsonArray("tags", new JsonArray()));
    currentPlanEdited.put("planText", planJson.optString("planText", null));
    long validityLong = planJson.optLong("validity", -1);
    // Positive validity is divided by 86,400,000, turning milliseconds into days, except for 9999,
    // which stays as is. For example, 2,592,000,000 becomes 30. Zero or negative values also pass
    // through unchanged.
    currentPlanEdited.put("validity", (validityLong>0 && validityLong!=9999) ? (validityLong/86400000) : validityLong);
    currentPlanEdited.put("valText", planJson.optString("validityText", null));
    currentPlanEdited.put("talktime", planJson.optDouble("talktime", 0));
    result.put("currentPlanEdited", currentPlanEdited);
    return result;
  }
}

package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "RECHARGE_MONITOR" module of the background half: it finds recharges in operator SMS (old
 * ones through SmsSampleProcessor, at the user's request), keeps them per SIM and per number,
 * starts recharges through partner apps (RechargeManager), keeps the plan suggestions
 * (SuggestionManager) and answers the UI's plan look-ups from the master operator plans.
 */
public class RechargeMonitor implements DataStore {

  private static final MuEnvironment env = MuEnvironment.get("RechargeMonitor");
  private static RechargeMonitor instance;

  RechargeSetting setting;
  RechargeStore rechargeStore;
  SmsState smsState;

  RechargeManager rechargeManager;
  private SuggestionManager suggestionManager;
  private SmsSampleProcessor smsProcessor;

  private boolean oldSmsReadInProgress;
  private boolean batching;
  private boolean rechargesChangedInBatch;
  private int readRequestId = Integer.MIN_VALUE;

  public static RechargeMonitor getDefault(MuEnvironment env) {
    if (instance == null) instance = new RechargeMonitor();
    return instance;
  }

  private RechargeMonitor() {
  }

  @Override
  public void init(Json moduleSetting, boolean freshInstall, boolean appUpgraded, boolean deviceUpgraded) {
    env.log.info("RechargeMonitor init freshInstall:{} appUpgraded:{}", freshInstall, appUpgraded);
    setting = new RechargeSetting(moduleSetting);
    rechargeStore = new RechargeStore(this);
    smsState = new SmsState(this);
    rechargeManager = new RechargeManager();
    smsProcessor = new SmsSampleProcessor(this);
    suggestionManager = new SuggestionManager(this);
    env.eventBus.subscribe(this, "Android.AppInstall", "Android.AppUninstall", "Android.ScheduleTask",
        "Android.SmsReceived", "RechargeMonitor.SmsRead.EventId");
  }

  @Override
  public Json getSummary(String dateStamp) {
    return null;
  }

  @Override
  public List getSchemas() {
    return null;
  }

  @Override
  public void deleteStaleData() {
    SimRechargeModel.deletStaleData();
    NumberRechargeModel.deletStaleData();
  }

  @Override
  public Map getModelCategories() {
    Map map = new HashMap();
    map.put(SimRechargeModel.CATEGORY, SimRechargeModel.class);
    map.put(NumberRechargeModel.CATEGORY, NumberRechargeModel.class);
    return map;
  }

  private void onEvent(String eventId, Json data) {
    switch (eventId) {
      case "Android.AppInstall":
        rechargeManager.onPartnerInstalled(data.optString("packageName", null));
        break;
      case "Android.AppUninstall":
        rechargeManager.refreshOnUid(data.optInt("uid", 0));
        break;
      case "Android.ScheduleTask":
        rechargeManager.cleanupExpiredRecharges();
        break;
      case "Android.SmsReceived":
        smsProcessor.onSmsReceived(data);
        break;
      case "RechargeMonitor.SmsRead.EventId":
        answerReadProgress(data.optInt("percent", 0));
        break;
    }
  }

  // ---- old SMS ----

  /**
   * While a batch runs (the old-SMS read), recharge changes are gathered and told once at its end.
   */
  void startBatch() {
    batching = true;
  }

  void endBatch() {
    batching = false;
    if (oldSmsReadInProgress) {
      oldSmsReadInProgress = false;
      setting.setHaveReadOldSamples(true);
      setting.save();
    }
    if (rechargesChangedInBatch) {
      rechargesChangedInBatch = false;
      postPastRecharges(false);
    }
  }

  /**
   * Reads the inbox once more for recharges and samples. The request asyncId is answered with the
   * reading's progress {progressPercent, statusDone} as SmsReadHandler posts it; a read already
   * running is not started again, and its progress then goes to this request.
   */
  void readOldSms(int asyncId) {
    readRequestId = asyncId;
    if (oldSmsReadInProgress) return;
    if (!PermissionGroup.SMS.hasPermission()) {
      env.log.warn("readOldSms without SMS permission");
      Json data = new Json();
      data.put("percent", 100);
      env.eventBus.post(env, "RechargeMonitor.SmsRead.EventId", data);
      return;
    }
    oldSmsReadInProgress = true;
    smsProcessor.readOldSms();
  }

  private void answerReadProgress(int percent) {
    if (readRequestId == Integer.MIN_VALUE) return;
    Json response = new Json();
    response.put("progressPercent", percent);
    response.put("statusDone", percent == 100);
    if (percent < 100) {
      env.asyncBus.ping(env, readRequestId, ResponseCode._SUCCESS_, response);
    } else {
      env.asyncBus.done(env, readRequestId, ResponseCode._SUCCESS_, response);
      readRequestId = Integer.MIN_VALUE;
    }
  }

  boolean oldSmsReadInProgress() {
    return oldSmsReadInProgress;
  }

  boolean shouldReadSms() {
    return !setting.haveReadOldSamples() && !oldSmsReadInProgress;
  }

  /**
   * Tells the suggestion side that the recharges (false) or the accounts (true) changed: the
   * suggestion init data, which carries the recharges, is sent again, or new suggestions are asked
   * for.
   */
  void postPastRecharges(boolean accountChanged) {
    if (batching) {
      rechargesChangedInBatch = true;
      return;
    }
    env.eventBus.post(env, accountChanged ? "Suggestion.GetSuggestion.EventId" : "Suggestion.Init.EventId",
        new Json());
  }

  /**
   * Notes in today's states that the user browsed plans.
   */
  boolean setBrowsing() {
    Json browsing = new Json();
    browsing.put("browsedTs", env.date.getTime());
    env.app.setDayStates("RECHARGE_BROWSING", browsing);
    return true;
  }

  // ---- recharges ----

  boolean createRechargeEntry(String number, String op, String cr, String partnerId, int amount, Json planId,
                              Json planJson, String invocationMode, boolean qr) {
    return rechargeManager.submitRecharge(number, op, cr, partnerId, amount, planId, planJson, invocationMode, qr);
  }

  Json getPartners() {
    Json json = new Json();
    json.put("partners", rechargeManager.getPartnerList());
    json.put("partnerIcons", rechargeManager.getPartnerIcons());
    return json;
  }

  /**
   * The SIM's recharges, newest first, at most max (all when max is 0 or less): rc, eventTs,
   * planId, rechargeTags, planText and, for a plan with a known validity, expiryTs.
   */
  JsonArray getSelfPastRecharges(String simSerial, int max) {
    JsonArray result = new JsonArray();
    SimRechargeModel model = (SimRechargeModel) UModel.find(SimRechargeModel.class, SimRechargeModel.CATEGORY, simSerial);
    if (model == null) return result;

    List<RechargeInfo> recharges = new ArrayList<>(model.getRecharges());
    Collections.sort(recharges, new RechargeDateComparator(this));
    for (RechargeInfo info : recharges) {
      if (max > 0 && result.size() == max) break;
      result.add(toPastRecharge(info));
    }
    return result;
  }

  private Json toPastRecharge(RechargeInfo info) {
    Json json = new Json();
    json.put("rc", info.getRechargeCode());
    json.put("eventTs", info.getEventTs());
    json.put("planId", info.getPlanId());
    JsonArray tags = info.getPlanTags();
    json.put("rechargeTags", tags == null ? new JsonArray() : tags);
    json.put("planTag", tags == null ? new JsonArray() : tags);
    Json plan = info.toJson().optNewJson("planInfo").optJson("planJson");
    Json currentPlan = plan == null ? null : plan.optJson("currentPlanEdited");
    if (currentPlan != null) {
      json.put("planText", currentPlan.optString("planText", null));
      long days = currentPlan.optLong("validity", -1);
      if (days > 0 && days != 9999)
        json.put("expiryTs", env.date.getBeginningOfDay(info.getEventTs()) + days * 24L * 60 * 60 * 1000);
    }
    return json;
  }

  /**
   * Recharges made for other numbers, by number: {number, operator, circle, recharges}.
   */
  Map<String, Json> getRechargesForOthers() {
    Map<String, Json> map = new HashMap<>();
    for (NumberRechargeModel model : (List<NumberRechargeModel>) UModel.all(NumberRechargeModel.CATEGORY, NumberRechargeModel.class)) {
      JsonArray recharges = new JsonArray();
      List<RechargeInfo> infos = new ArrayList<>(model.getRecharges());
      Collections.sort(infos, new RechargeDateComparator(this));
      Collections.reverse(infos);
      for (RechargeInfo info : infos) recharges.add(toPastRecharge(info));

      Json json = new Json();
      json.put("number", model.getNumber());
      json.put("operator", model.getOperator());
      json.put("circle", model.getCircle());
      json.put("recharges", recharges);
      map.put(model.getNumber(), json);
    }
    return map;
  }

  /**
   * Every SIM's recharges as stored, by SIM serial.
   */
  Json getUserRecharges() {
    Json json = new Json();
    for (SimRechargeModel model : (List<SimRechargeModel>) UModel.all(SimRechargeModel.CATEGORY, SimRechargeModel.class)) {
      JsonArray recharges = new JsonArray();
      for (RechargeInfo info : (List<RechargeInfo>) model.getRecharges()) recharges.add(info.toJson());
      json.put(model.getPrimaryKey(), recharges);
    }
    return json;
  }

  // ---- plans ----

  /**
   * The operator plan of this rc (the first one, by master order), with its id under
   * "operatorplan". Without one, a plan with no tags and no validity.
   */
  Json findPlan(int rc, String op, String cir) {
    for (Json plan : (Iterable<Json>) env.ad.master.getOperatorPlans(op, cir, false)) {
      Json id = plan.optJson("_id");
      if (id != null && id.optInt("rc", Integer.MIN_VALUE) == rc) {
        Json result = new Json(plan);
        result.put("operatorplan", id);
        return result;
      }
    }
    Json currentPlanEdited = new Json();
    currentPlanEdited.put("tags", new JsonArray());
    currentPlanEdited.put("validity", -1);
    Json result = new Json();
    result.put("currentPlanEdited", currentPlanEdited);
    return result;
  }

  /**
   * The UI's form of an operator plan: planId, rc, mode, tags, planText, benefit, validity (in ms;
   * 9999 and 0 or less kept as they are), validityText, talktime, new, canERecharge and the
   * operator's and circle's codes and names. Null for a plan without details.
   */
  Json getRechargePackJson(String simSerial, Json opPlan, boolean canERecharge, String op, String cir,
                           String opStr, String crStr, SuggestionPlan suggestionPlan) {
    if (opPlan == null) return null;
    Json currentPlan = opPlan.optJson("currentPlanEdited");
    if (currentPlan == null) return null;
    Json id = opPlan.optNewJson("_id");

    Json pack = new Json();
    pack.put("planId", id);
    pack.put("rc", id.optInt("rc", Integer.MIN_VALUE));
    pack.put("mode", id.optString("mode", null));
    pack.put("tags", currentPlan.optNewJsonArray("tags"));
    pack.put("planText", currentPlan.optString("planText", null));
    pack.put("benefit", currentPlan.optString("planText", null));
    long validity = currentPlan.optLong("validity", -1);
    pack.put("validity", (validity > 0 && validity != 9999) ? validity * 86400000L : validity);
    pack.put("validityText", currentPlan.optString("valText", null));
    pack.put("talktime", currentPlan.optDouble("talktime", 0));
    pack.put("new", currentPlan.optBoolean("new", false));
    pack.put("canERecharge", canERecharge);
    pack.put("simSerial", simSerial);
    pack.put("op", op);
    pack.put("cr", cir);
    pack.put("operator", opStr);
    pack.put("circle", crStr);
    return pack;
  }

  private Json toPack(String simSerial, Json opPlan, String op, String cir) {
    return getRechargePackJson(simSerial, opPlan, true, op, cir, env.ad.master.getOperatorName(op),
        env.ad.master.getCircleName(cir), null);
  }

  Json getRechargeJsonByPlanId(String simSerial, Json planId) {
    Json opPlan = env.ad.master.getOperatorPlan(planId);
    if (opPlan == null) return null;
    return toPack(simSerial, opPlan, planId.optString("operator", null), planId.optString("circle", null));
  }

  /**
   * The plan of this rc for the SIM's operator and circle, or null.
   */
  Json getPlanForRc(String simSerial, int rc) {
    Json sim = env.ad.vaaduka.getActiveVaadukaSimJsonBySerial(simSerial);
    if (sim == null) return null;
    String op = sim.optString("op", null);
    String cir = sim.optString("cir", null);
    Json plan = findPlan(rc, op, cir);
    if (plan.optJson("operatorplan") == null) return null;
    return toPack(simSerial, plan, op, cir);
  }

  void getPlanForRc(int asyncId, String op, String cir, int rc) {
    Json plan = findPlan(rc, op, cir);
    Json response = new Json();
    if (plan.optJson("operatorplan") != null) response.put("plan", toPack(null, plan, op, cir));
    env.asyncBus.done(env, asyncId, ResponseCode._SUCCESS_, response);
  }

  /**
   * isDeleted when the plan is no longer in master; isChanged, with updatedPlan, when its text or
   * validity changed.
   */
  Json getPlanValidity(String simSerial, Json planId, String planText, long validity) {
    Json response = new Json();
    Json opPlan = planId == null ? null : env.ad.master.getOperatorPlan(planId);
    if (opPlan == null) {
      response.put("isDeleted", true);
      response.put("isChanged", false);
      return response;
    }
    Json pack = toPack(simSerial, opPlan, planId.optString("operator", null), planId.optString("circle", null));
    boolean changed = pack != null && (env.string.notEquals(planText, pack.optString("planText", null))
        || validity != pack.optLong("validity", -1));
    response.put("isDeleted", false);
    response.put("isChanged", changed);
    if (changed) response.put("updatedPlan", pack);
    return response;
  }

  String getSuggestionText(String simSerial, int rc) {
    return SuggestionModel.getSuggestionText(simSerial, rc);
  }

  /**
   * The plans of one plan category (a SuggestionCategory name), by rc, and the SIM's last recharge
   * when its plan is of that category: {taggedPlans, lastRecharge}.
   */
  Json getPlansByTag(String tagName, String op, String cir, String simSerial) {
    SuggestionCategory category = SuggestionCategory.getTag(tagName);
    JsonArray taggedPlans = new JsonArray();
    for (Json opPlan : (Iterable<Json>) env.ad.master.getOperatorPlans(op, cir, true)) {
      Json currentPlan = opPlan.optJson("currentPlanEdited");
      if (currentPlan == null || !isOfCategory(category, currentPlan.optNewJsonArray("tags"))) continue;
      Json pack = toPack(simSerial, opPlan, op, cir);
      if (pack != null) taggedPlans.add(pack);
    }
    Collections.sort(taggedPlans, new RechargeRcComparator(this));

    Json result = new Json();
    result.put("taggedPlans", taggedPlans);
    if (env.string.isNotBlank(simSerial)) {
      JsonArray past = getSelfPastRecharges(simSerial, 1);
      if (!past.isEmpty()) {
        Json last = (Json) past.get(0);
        Json planId = last.optJson("planId");
        Json lastPlan = planId == null ? null : getRechargeJsonByPlanId(simSerial, planId);
        if (lastPlan != null && isOfCategory(category, lastPlan.optNewJsonArray("tags")))
          result.put("lastRecharge", lastPlan);
      }
    }
    return result;
  }

  /**
   * A plan is of a category when one of its tags is; a base plan has no selectable tag at all.
   */
  private boolean isOfCategory(SuggestionCategory category, List<String> tags) {
    if (category == null) return true;
    Pair<List<String>, Boolean> finalTags = RechargeTag.getFinalRechargeTags(category, tags);
    if (category == SuggestionCategory.BASE) return !finalTags.second;
    for (String tag : finalTags.first) {
      RechargeTag rechargeTag = RechargeTag.getTag(tag);
      if (rechargeTag != RechargeTag.VALIDITY && rechargeTag != RechargeTag.BLACKBERRY && rechargeTag != RechargeTag.FRC)
        return true;
    }
    return false;
  }

  /**
   * The plan tabs for an operator and circle: {planTags{supported, tagsList, baseTagTitle,
   * lastCheckTs, stale}, filterExp, filterConfig}. Only categories that have plans are listed.
   */
  void getPlanTags(int asyncId, String op, String cir, String simSerial) {
    JsonArray plans = env.ad.master.getOperatorPlans(op, cir, true);
    JsonArray tagsList = new JsonArray();
    for (SuggestionCategory category : SuggestionCategory.values()) {
      for (Json opPlan : (Iterable<Json>) plans) {
        Json currentPlan = opPlan.optJson("currentPlanEdited");
        if (currentPlan != null && isOfCategory(category, currentPlan.optNewJsonArray("tags"))) {
          tagsList.add(category.name);
          break;
        }
      }
    }

    Json planTags = new Json();
    planTags.put("supported", env.ad.master.isSupported(op, cir));
    planTags.put("tagsList", tagsList);
    planTags.put("baseTagTitle", env.ad.master.getBasePlanTagTitle(op, cir));
    planTags.put("lastCheckTs", env.ad.master.getLastCheckTs(op, cir));
    planTags.put("stale", setting.getFailedTxnCount() > 0);

    Json response = new Json();
    response.put("planTags", planTags);
    String filterExp = env.ad.master.getExperimentValue("rch_filter");
    response.put("filterExp", filterExp == null ? "" : filterExp);
    response.put("filterConfig", env.ad.master.getGenericClientValue("RECHARGE", "FILTER_CONFIG"));
    env.asyncBus.done(env, asyncId, ResponseCode._SUCCESS_, response);
  }

  /**
   * Plans whose rc starts with a numeric query, or whose text or a tag contains the query,
   * ignoring case: {taggedPlans}.
   */
  void getPlansForSearchQuery(int asyncId, String query, String op, String cir, String simSerial) {
    String needle = query == null ? "" : query.trim().toLowerCase();
    JsonArray results = new JsonArray();
    for (Json opPlan : (Iterable<Json>) env.ad.master.getOperatorPlans(op, cir, true)) {
      Json pack = toPack(simSerial, opPlan, op, cir);
      if (pack == null || needle.isEmpty()) continue;
      boolean match = String.valueOf(pack.optInt("rc", Integer.MIN_VALUE)).startsWith(needle);
      String planText = pack.optString("planText", null);
      match = match || (planText != null && planText.toLowerCase().contains(needle));
      for (String tag : (List<String>) pack.optNewJsonArray("tags"))
        match = match || tag.toLowerCase().contains(needle);
      if (match) results.add(pack);
    }
    Collections.sort(results, new RechargeRcComparator(this));
    Json response = new Json();
    response.put("taggedPlans", results);
    env.asyncBus.done(env, asyncId, ResponseCode._SUCCESS_, response);
  }

  /**
   * The current operators and circles: {ops: code to name, crs: code to name, validCrs: operator
   * code to the circle codes that have plans}.
   */
  Json getOpCrs() {
    Json ops = new Json();
    Json crs = new Json();
    Json validCrs = new Json();
    for (Json header : (Iterable<Json>) env.ad.master.getPlanHeaders()) {
      Json id = header.optJson("_id");
      if (id == null) id = header;
      String op = id.optString("operator", null);
      String cir = id.optString("circle", null);
      if (op == null || cir == null) continue;
      ops.put(op, env.ad.master.getOperatorName(op));
      crs.put(cir, env.ad.master.getCircleName(cir));
      JsonArray circles = validCrs.optNewJsonArray(op);
      if (!circles.contains(cir)) circles.add(cir);
    }
    Json json = new Json();
    json.put("ops", ops);
    json.put("crs", crs);
    json.put("validCrs", validCrs);
    return json;
  }

  // ---- payment gateway routes: no gateway is part of this app, so each request is refused ----

  void getOrderId(int asyncId, int amount) {
    refusePayment(asyncId, "getOrderId");
  }

  void callICICIServer(int asyncId, String oprId, String inputStr, String salt, String checkSum) {
    refusePayment(asyncId, "callICICIServer");
  }

  void capturePayment(int asyncId, String paymentId, int amount) {
    refusePayment(asyncId, "capturePayment");
  }

  void getCustomerId(int asyncId, Json custDetails) {
    refusePayment(asyncId, "getCustomerId");
  }

  void contactOperator(int asyncId, int amount, String paymentId, String rechargeNumber, String operator,
                       String merchantRefNo) {
    refusePayment(asyncId, "contactOperator");
  }

  private void refusePayment(int asyncId, String api) {
    env.log.warn("payment api {} is not available", api);
    Json response = new Json();
    response.put("error", "PAYMENT_NOT_AVAILABLE");
    env.asyncBus.done(env, asyncId, ResponseCode._CLIENT_ERROR_, response);
  }

  /**
   * The masks already sent as SMS samples, and the context the samples go with.
   */
  static final class RechargeStore {
    private final RechargeMonitor owner;

    RechargeStore(RechargeMonitor owner) {
      this.owner = owner;
    }

    JsonArray fetchOps() {
      return new JsonArray(owner.setting.getSampledOps());
    }

    void saveOps(JsonArray ops) {
      owner.setting.setSampledOps(ops);
      owner.setting.save();
    }

    Json buildSampleContext() {
      Json context = SmsSampleProcessor.appInfoJson();
      context.put("sims", env.ad.vaaduka.getActiveVaadukaSimsJson());
      return context;
    }
  }

  /**
   * Per-SIM state of the suggestion managers (rate-cutter expiries; voice pack expiries in the
   * Alt store), kept with the module's setting.
   */
  static final class SmsState {
    private final RechargeMonitor owner;

    SmsState(RechargeMonitor owner) {
      this.owner = owner;
    }

    Json readJson(String serial) {
      return owner.setting.getSmsState().optNewJson(serial);
    }

    Json readJsonAlt(String serial) {
      return owner.setting.getSmsStateAlt().optNewJson(serial);
    }

    void writeJson(String id, Json val) {
      owner.setting.getSmsState().put(id, val);
      owner.setting.save();
    }

    void writeJsonAlt(String id, Json val) {
      owner.setting.getSmsStateAlt().put(id, val);
      owner.setting.save();
    }

    void reset() {
      owner.setting.getSmsState().clear();
      owner.setting.getSmsStateAlt().clear();
      owner.setting.save();
    }
  }
}

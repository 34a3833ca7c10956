/*
 * SimModel keeps one SIM's identity (serial, IMSI, operator, circle), user details (number,
 * postpaid flag, bill date) and a map of accounts keyed by account key. It is rebuilt from stored
 * Json by one constructor and written back by toModelJson. save() reads the stored copy first,
 * then compares old and new to post sim insert, remove and update events and per-account new,
 * removed and updated events, and finally saves a summary for today. setAccounts routes incoming
 * accounts: data accounts go through matching rules in setDataAccount, and all others replace the
 * entry with the same key.
 */
package unnamed;

import android.util.Pair;

import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implements raw Comparable; the Object overload casts to SimModel and delegates to the slot-based
 * compareTo.
 */
class SimModel extends UModel implements Comparable {

  /**
   * Used both as the model category passed to the superclass and as the name of the toolkit
   * environment.
   */
  static final String CATEGORY = "SimModel";

  private static final MuEnvironment toolkit = MuEnvironment.get(CATEGORY);
  private static final int VERSION = 2;
  /**
   * These keys are shared by the Json constructor and toModelJson, so renaming one stops
   * previously stored values from being read back.
   */
  private static final String SERIAL = "serial";
  private static final String POSTPAID = "postpaid";

  private static final String NUMBER = "number";
  private static final String CONFIRMED = "confirmed";
  private static final String IMSI = "imsi";
  private static final String CIRCLE = "circle";
  private static final String OPERATOR = "operator";
  private static final String ACCOUNTS = "accounts";
  private static final String RATE_MANAGER = "rateManager";
  private static final String BILL_DATE = "billDate";

  private String serial;
  private String imsi;
  private String number;
  private String operator;
  private String circle;
  /**
   * A null value means postpaid is not yet known; toJson reports "confirmed" as postpaid != null.
   */
  private Boolean postpaid;
  private boolean confirmed;
  /**
   * Not persisted; the Json constructor resets it to INVALID, so it must be assigned through
   * setSlot after loading.
   */
  private SimSlot slot;
  private DeductionEstimator estimationEngine;
  private int billDate = 1 /* 1st day of month */;
  private RateManager rateManager;

  /**
   * Maps each VaadukaAccount.getKey() to its account; the raw types are cast at each use.
   */
  private Map accounts;

  /**
   * Throws ClassCastException when the argument is not a SimModel.
   */
  @Override
  public int compareTo(Object second) {
    return compareTo((SimModel) second);
  }

  /**
   * Each field falls back to a default when its key is absent: null strings, a null postpaid, bill
   * day 1, and a fresh RateManager when none was stored.
   */
  private SimModel(String category, String uid, Json json, int version) {
    super(category, uid, json, version);
    accounts = new HashMap();
    serial = json.optString(SERIAL, null);
    imsi = json.optString(IMSI, null);
    number = json.optString(NUMBER, null);
    operator = json.optString(OPERATOR, null);
    postpaid = json.optBoolean(POSTPAID, null);
    billDate = json.optInt(BILL_DATE, 1);
    circle = json.optString(CIRCLE, null);
    confirmed = json.optBoolean(CONFIRMED, false);
    slot = SimSlot.INVALID;
    estimationEngine = new DeductionEstimator(this);
    rateManager = (RateManager) json.opt(RATE_MANAGER, RateManager.class);
    if (rateManager == null) rateManager = new RateManager();

    // If two stored accounts share a key, the later one in the list overwrites the earlier one.
    List<VaadukaAccount> accountList = json.optList(ACCOUNTS, VaadukaAccount.class);
    for (VaadukaAccount account : accountList) {
      accounts.put(account.getKey(), account);
    }
  }

  /**
   * Uses the serial as the uid with no Json; number and postpaid start unknown, and confirmed
   * starts false.
   */
  private SimModel(String serial, String imsi, String operator, String circle, SimSlot slot) {
    super(CATEGORY, serial, null, VERSION);

    this.serial = serial;
    this.imsi = imsi;
    this.operator = operator;
    this.circle = circle;
    this.number = null;
    this.confirmed = false;
    this.postpaid = null;
    this.slot = slot;
    this.accounts = new HashMap();
    this.rateManager = new RateManager();
    this.estimationEngine = new DeductionEstimator(this);
  }

  /**
   * Operator and circle come from the IMSI lookup (first is the operator, second the circle); the
   * assert requires both to be non-blank before the model is built and registered with SimManager.
   */
  static SimModel createNewInstance(SancharSim match) {
    Pair<String, String> keys = toolkit.ad.master.getOpcrForImsi(match.imsi);
    toolkit.asserT(keys != null && toolkit.string.isNotBlank(keys.first)
        && toolkit.string.isNotBlank(keys.second), "Trying to create sims for which OPCR is not " +
        "known");
    SimModel simModel = new SimModel(match.serialNumber, match.imsi, keys.first, keys.second,
        match.slot);
    SimManager.getInstance().addSimModel(simModel);
    return simModel;
  }

  String getSerial() {
    return serial;
  }

  String getImsi() {
    return imsi;
  }

  String getOperator() {
    return operator;
  }

  String getCircle() {
    return circle;
  }

  String getNumber() {
    return number;
  }

  SimSlot getSlot() {
    return slot;
  }

  RateManager getRateManager() {
    return rateManager;
  }

  DeductionEstimator getEstimationEngine() {
    return estimationEngine;
  }

  /**
   * Returns a live view of the current map; after removeAllAccounts swaps the map, a previously
   * obtained view still reflects the old map.
   */
  Collection getAccounts() {
    return accounts.values();
  }

  void setAccounts(Collection vaadukaAccounts, boolean parseBody) {
    setAccounts(vaadukaAccounts, parseBody, false);
  }

  /**
   * Active data accounts are captured once before the loop, so accounts added during this call do
   * not count as existing data accounts. Accounts not usable for parseResp are skipped.
   */
  void setAccounts(Collection vaadukaAccounts, boolean parseBody, boolean parseResp) {
    toolkit.log.trace("Setting accounts...{}", vaadukaAccounts);
    List dataAccs = getActiveAccs(AccountType.DATA);
    for (VaadukaAccount account : (Collection<VaadukaAccount>) vaadukaAccounts) {
      if (!account.isUsable(parseResp)) continue;
      // The data-matching rules apply only when at least one active data account already exists;
      // otherwise the account replaces its key directly.
      if (account.getAccountType() == AccountType.DATA && dataAccs.size() > 0)
        setDataAccount(account, dataAccs, parseBody);
      else setAccount(account, parseBody);
    }
  }

  /**
   * A number that fails validation is ignored, and the previous number is kept; valid numbers are
   * stored sanitized.
   */
  SimModel setNumber(String number) {
    if (PhoneContact.isValidIndianMobile(number)) this.number = PhoneContact.sanitizeNumber
        (number);
    return this;
  }

  SimModel setPostpaid(boolean postpaid) {
    this.postpaid = postpaid;
    return this;
  }

  /**
   * A null postpaid reads as false.
   */
  public boolean getPostpaid() {
    return postpaid != null && postpaid == true;
  }

  SimModel setBillDate(int billDate) {
    this.billDate = billDate;
    return this;
  }

  /**
   * Unlike the chaining setters, this one persists immediately, so it also triggers the event
   * posting in save().
   */
  public void setImsi(String newImsi) {
    imsi = newImsi;
    save();
  }

  void removeAccount(String accKey) {
    accounts.remove(accKey);
  }

  /**
   * Replaces the map instead of clearing it; see getAccounts.
   */
  SimModel removeAllAccounts() {
    accounts = new HashMap();
    return this;
  }

  VaadukaAccount getAccount(String accKey) {
    return (VaadukaAccount) accounts.get(accKey);
  }

  @Override
  public String getPrimaryKey() {
    return getSerial();
  }

  /**
   * Slot and estimation engine are not written, so they never survive a reload.
   */
  @Override
  public int toModelJson(Json json) {
    json.put(SERIAL, serial);
    json.put(IMSI, imsi);
    json.put(NUMBER, number);
    json.put(OPERATOR, operator);
    json.put(POSTPAID, postpaid);
    json.put(CIRCLE, circle);
    json.put(CONFIRMED, confirmed);
    json.put(ACCOUNTS, accounts.values());
    // RateMgr here
    json.put(RATE_MANAGER, rateManager);
    json.put(BILL_DATE, billDate);
    return VERSION;
  }

  @Override
  public void save() {
    // Read before super.save so that oldModel reflects the stored state this save is compared
    // against.
    SimModel oldModel = (SimModel) find(SimModel.class, CATEGORY, getPrimaryKey());
    Json eventData = new Json();

    /* First Save everything, then post on eventBus */
    super.save();

    // The branches are exclusive: no stored copy means an insert; a transition into soft-deleted
    // means a removal; any other difference detected by equals means an update. Because equals
    // ignores imsi, slot and accounts, an account-only change posts no SimUpdated, though the
    // account events below still fire.
    if (oldModel == null) {
      /** This is a new vaaduka sim insert */
      List accList = new ArrayList();

      for (VaadukaAccount account : (Collection<VaadukaAccount>) getAccounts()) accList.add
          (account.toJson());
      Json sim = toJson();
      sim.put("newSim", true);

      eventData.put("acc", accList);
      eventData.put("vaadukaSim", sim);

      toolkit.eventBus.post(toolkit, "Vaaduka.SimInserted.eventId", eventData);
    } else if (!oldModel.isSoftDeleted() && isSoftDeleted()) {
      /** This is a vaaduka sim delete (mark delete) */

      eventData.put("vaadukaSim", toJson());
      toolkit.eventBus.post(toolkit, "Vaaduka.SimRemoved.eventId", eventData);
    } else if (!oldModel.equals(this)) {
      /** This is a new vaaduka sim update */

      eventData.put("vaadukaSim", toJson());
      toolkit.eventBus.post(toolkit, "Vaaduka.SimUpdated.eventId", eventData);

      // The MARK_SIM request is built from the active SancharSim for this serial, which getData
      // dereferences.
      SancharSim sim = SimManager.getInstance().findActiveSancharSim(serial);
      toolkit.beam.sendOfflineRequest("MARK_SIM", getData(sim));
    }

    // For a new sim, every account is announced as new; otherwise the union of old and new keys is
    // walked in sorted TreeSet order.
    if (oldModel == null) {

      for (VaadukaAccount acc : (Collection<VaadukaAccount>) accounts.values()) {
        Json data = new Json();
        data.put("acc", acc.toJson());
        toolkit.eventBus.post(toolkit, "Vaaduka.AccountNew.eventId", data);
      }
    } else {

      Set keys = new TreeSet(accounts.keySet());
      keys.addAll(oldModel.accounts.keySet());

      for (String key : (Set<String>) keys) {
        VaadukaAccount oldVA = (VaadukaAccount) oldModel.accounts.get(key);
        VaadukaAccount newVA = (VaadukaAccount) accounts.get(key);

        // Example: old keys {a, b} and new keys {b, c} post New for c, Removed for a, and Updated
        // for b only when the two b accounts are not equal.
        if (oldVA == null && newVA != null) {
          Json obj = new Json();
          obj.put("acc", newVA.toJson());
          toolkit.eventBus.post(toolkit, "Vaaduka.AccountNew.eventId", obj);
        } else if (oldVA != null && newVA == null) {
          Json obj = new Json();
          obj.put("acc", oldVA.toJson());
          toolkit.eventBus.post(toolkit, "Vaaduka.AccountRemoved.eventId", obj);
        } else if (oldVA != null && !oldVA.equals(newVA)) {
          Json obj = new Json();
          obj.put("acc", newVA.toJson());
          toolkit.eventBus.post(toolkit, "Vaaduka.AccountUpdated.eventId", obj);
        }
      }
    }
    // Runs after every save, whichever branch was taken.
    VaadukaSummary.createSummary(serial, toolkit.date.getDateStampToday()).save();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    SimModel simModel = (SimModel) o;

    if (confirmed != simModel.confirmed) return false;
    if (!serial.equals(simModel.serial)) return false;
    if (!operator.equals(simModel.operator)) return false;
    if (!circle.equals(simModel.circle)) return false;
    if (number != null ? !number.equals(simModel.number) : simModel.number != null) return false;
    if (postpaid != null ? !postpaid.equals(simModel.postpaid) : simModel.postpaid != null)
      return false;
    if (billDate != simModel.billDate) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + serial.hashCode();
    result = 31 * result + operator.hashCode();
    result = 31 * result + circle.hashCode();
    result = 31 * result + (number != null ? number.hashCode() : 0);
    result = 31 * result + (confirmed ? 1 : 0);
    result = 31 * result + (postpaid != null ? postpaid.hashCode() : 0);
    return result;
  }

  /**
   * Trace: this FIRST returns -1 regardless of the other slot; this SECOND returns -1 unless the
   * other is FIRST; otherwise, the other being FIRST or SECOND returns 1; for example, INVALID
   * against SECOND gives 1, and two INVALID slots give 0.
   */
  public int compareTo(SimModel secondSim) {

    if (slot == SimSlot.FIRST) return -1;
    else if (slot == SimSlot.SECOND && secondSim.slot != SimSlot.FIRST) return -1;

    if (secondSim.slot == SimSlot.FIRST) return 1;
    else if (secondSim.slot == SimSlot.SECOND) return 1;

    return 0;
  }

  public String toString() {
    return "SimModel{" +
        "serial: '" + serial + '\'' +
        ", imsi: '" + imsi + '\'' +
        ", operator: '" + operator + '\'' +
        ", circle: '" + circle + '\'' +
        ", number: '" + number + '\'' +
        ", confirmed: " + confirmed +
        ", postpaid: " + postpaid +
        ", slot: " + slot +
        ", accounts: " + accounts +
        ", rateManager: " + rateManager +
        ", billDate: " + billDate +
        '}';
  }

  /**
   * Adds display names resolved from master data alongside the raw codes; here "confirmed" means
   * the postpaid flag is known, not the confirmed field.
   */
  public Json toJson() {
    String operatorName = toolkit.ad.master.getOperatorName(operator);
    String circleName = toolkit.ad.master.getCircleOrStateName(operator, circle);

    Json obj = new Json();
    obj.put("serial", serial);
    obj.put("imsi", imsi);
    obj.put("op", operator);
    obj.put("operator", operatorName);
    obj.put("cir", circle);
    obj.put("circle", circleName);
    obj.put("slot", slot.id);
    obj.put("number", number);
    obj.put("mnp", isMNP());
    obj.put("confirmed", postpaid != null);
    obj.put("postpaid", postpaid);
    obj.put("title", getTitle());
    obj.put("billDate", billDate);
    return obj;
  }

  /**
   * For the number 9876543210 the title is the operator name plus "-3210"; the number needs at
   * least four characters.
   */
  String getTitle() {
    String operatorName = toolkit.ad.master.getOperatorName(operator);
    return toolkit.string.isNotBlank(number) ?
        operatorName + "-" + number.substring(number.length() - 4) : operatorName;
  }

  /**
   * The primary circle falls back to this sim's circle when SimManager has no active circle; "mnp"
   * is included only when a number is set.
   */
  private Json getData(SancharSim sim) {
    Json data = new Json();
    String primaryCircle = SimManager.getInstance().getActiveCircle();
    data.put("primaryCircle", primaryCircle == null ? getCircle() : primaryCircle);
    data.put("id", getSerial());
    data.put("operator", getOperator());
    data.put("circle", getCircle());
    data.put("number", getNumber());
    data.put("postpaid", postpaid);

    data.put("serial", sim.serialNumberRaw);
    data.put("imsi", sim.imsi);
    data.put("net", sim.networkOperator);
    data.put("confirmed", confirmed);
    if (toolkit.string.isNotBlank(getNumber())) data.put("mnp", isMNP());
    return data;
  }

  /**
   * Returns true at the first active account of the requested type.
   */
  boolean hasActiveAccs(AccountType type) {

    for (VaadukaAccount account : (Collection<VaadukaAccount>) accounts.values()) {

      if (type.equals(account.getAccountType())) {
        if (account.isActive()) return true;
      }
    }
    return false;
  }

  /**
   * Returns a new list, so removing entries from the map does not alter it.
   */
  List getActiveAccs(AccountType type) {
    List activeAccs = new ArrayList();

    for (VaadukaAccount account : (Collection<VaadukaAccount>) accounts.values()) {

      if (type.equals(account.getAccountType()) && account.isActive()) activeAccs.add(account);
    }
    return activeAccs;
  }

  SimModel setSlot(SimSlot slot) {
    toolkit.log.trace("Setting slot:{}, for serial:{}", slot, serial);
    this.slot = slot;
    return this;
  }

  /**
   * Stores directly under the account's key, replacing any entry without merging.
   */
  void addRateAccount(VaadukaAccount account) {
    accounts.put(account.getKey(), account);
  }

  private void setAccount(VaadukaAccount vAcc, boolean parseBody) {
    Object accKey = vAcc.getKey();
    VaadukaAccount prevAcc = (VaadukaAccount) accounts.get(accKey);
    setAccount(prevAcc, vAcc, parseBody);
  }

  /**
   * The new account absorbs the previous one's state through mergeFrom; the old entry is removed
   * by its own key, which may differ from the new key, before the new one is stored.
   */
  private void setAccount(VaadukaAccount pAcc, VaadukaAccount newAcc, boolean parseBody) {

    if (pAcc != null) {
      newAcc.mergeFrom(pAcc, parseBody);
      accounts.remove(pAcc.getKey());
    }
    accounts.put(newAcc.getKey(), newAcc);
  }

  private void setDataAccount(VaadukaAccount newVA, List dataAccs, boolean parseBody) {

    // Accounts with operator-specific subtypes, or with no earlier data accounts, use plain key
    // replacement.
    if (dataAccs == null || dataAccs.size() == 0 ||
        newVA.hasNonGenerationSubtype() == true) {
      setAccount(newVA, parseBody);
      return;
    }
    // An active data account with the same key means a straight replacement by key.
    for (VaadukaAccount data : (List<VaadukaAccount>) dataAccs) {
      // If there exists a RateKey previously
      if (toolkit.string.equals(newVA.getKey(), data.getKey())) {
        setAccount(newVA, parseBody);
        return;
      }
    }

    // Ignore Op Specific DataAccs
    List validPrevAccs = new ArrayList();
    // Only earlier accounts without operator-specific subtypes are candidates for merging.
    for (VaadukaAccount acc : (List<VaadukaAccount>) dataAccs) {
      if (acc.hasNonGenerationSubtype() == true) continue;
      validPrevAccs.add(acc);
    }
    if (validPrevAccs.size() == 0) {
      setAccount(newVA, parseBody);
      return;
    }

    // Find data by Subtypes.
    if (newVA.hasSubtypes() == false) {

      if (validPrevAccs.size() == 1) {
        VaadukaAccount previousAcc = (VaadukaAccount) validPrevAccs.get(0);
        // One account with non-Op Specific subtype
        setAccount(previousAcc, newVA, parseBody);
        return;
      } else {
        List compAccs = new ArrayList();
        // Keep accounts with more usable balance than the new one
        for (VaadukaAccount acc : (List<VaadukaAccount>) validPrevAccs) {
          if (acc.getUsableBalance() > newVA.getUsableBalance()) compAccs.add(acc);
        }

        if (compAccs.size() == 1) {
          setAccount((VaadukaAccount) compAccs.get(0), newVA, parseBody);
          return;
        } else {
          for (VaadukaAccount acc : (List<VaadukaAccount>) validPrevAccs)
            accounts.remove(acc.getKey());
          setAccount(newVA, parseBody);
          return;
        }
      }
    } else {

      // If there is only 1 data with non-Op Specific subtype and No subtypes then use that data.
      if (dataAccs.size() == 1 && ((VaadukaAccount) dataAccs.get(0)).hasSubtypes() == false) {
        setAccount((VaadukaAccount) dataAccs.get(0), newVA, parseBody);
        return;
      }

      // If there exists a VAcc with Subtypes..update
      for (VaadukaAccount previousAcc : (List<VaadukaAccount>) validPrevAccs) {
        // The first candidate sharing any subtype, compared case-insensitively, is replaced by the
        // new account.
        if (intersectionIgnoreCase(newVA.getSubtypes(), previousAcc.getSubtypes())) {
          setAccount(previousAcc, newVA, parseBody);
          return;
        }
      }

      // Only when exactly three candidates remain unmatched is the one with the oldest refresh
      // timestamp dropped; the new account is then stored without merging.
      if (validPrevAccs.size() == 3) {

        VaadukaAccount removeAcc = null;
        for (VaadukaAccount acc : (List<VaadukaAccount>) validPrevAccs) {
          if (removeAcc == null || acc.getRefreshTs() < removeAcc.getRefreshTs()) {
            removeAcc = acc;
          }
        }
        if (removeAcc != null) accounts.remove(removeAcc.getKey());
      }
      // Finally add the new data account
      accounts.put(newVA.getKey(), newVA);
    }
  }

  /**
   * Checks every pair of entries; an empty collection gives false.
   */
  private boolean intersectionIgnoreCase(Collection a, Collection b) {
    for (String v1 : (Collection<String>) a)
      for (String v2 : (Collection<String>) b)
        if (v1.equalsIgnoreCase(v2)) return true;
    return false;
  }

  /**
   * True when the operator resolved from the number differs from the sim's operator; false when
   * there is no number or the lookup returns null.
   */
  private boolean isMNP() {
    if (!toolkit.string.isNotBlank(getNumber())) return false;
    Pair<String, String> opcr = toolkit.ad.master.getOpcrForNumber(getNumber());
    return opcr != null && toolkit.string.notEquals(opcr.first, operator);
  }
}

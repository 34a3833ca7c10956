/*
 * Works out which physical SIM slot, subscription id, serial or IMSI a telephony value refers to,
 * by calling a telephony manager object through reflective method chains. The object is first set
 * up by either init, which reuses builders saved in a TelephonyState, or setup, which searches the
 * telephony class for configured method names. After that, subscription ids come from a
 * default-subscription method, phone accounts or SubscriptionManager, and each slot's serial and
 * IMSI are read into two SimInfo objects. sim1Map and sim2Map hold the per-slot call arguments
 * that every builder reads. The lookup methods return those SimInfo objects with a freshly read
 * network operator. While an inserted SIM stays unidentified, the setter is rerun from onResponse
 * until the SIM is identified or the five-minute window ends.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single instance reached through getInstance. All per-slot state lives in its fields, so init or
 * setup must run before any lookup method gives useful answers.
 */
final class TelephonyMethodsProvider {

  private static final MuEnvironment mu = MuEnvironment.get("TelephonyMethodsProvider");

  private static TelephonyMethodsProvider instance;

  private ReflectChainBuilder teleBuilder;
  private ReflectChainBuilder simSerialBuilder;
  private ReflectChainBuilder simStateBuilder;
  private ReflectChainBuilder dataStateBuilder;
  private ReflectChainBuilder netOperatorBuilder;
  private ReflectChainBuilder netTypeBuilder;
  private ReflectChainBuilder subscriberIdBuilder;
  private ReflectChainBuilder subIdBySlotBuilder;
  private ReflectChainBuilder callStateBuilder;
  private ReflectChainBuilder isOffHookBuilder;
  private ReflectChainBuilder prefDataSubBuilder;
  /**
   * Appended to every candidate method name when not blank; each search is then retried without it
   * if nothing matched.
   */
  private String methodSuffix;
  /**
   * True only for the "dualInterface" interface name; only then do builders take a long or int
   * argument taken from the slot maps, otherwise only no-argument methods are bound.
   */
  private boolean dualInterface;
  private Context context;
  /**
   * Result of the configured default-subscription method; phoneHasSubscription becomes true only
   * when that method returns long and this value is positive.
   */
  private int defaultSubscription;

  /**
   * Hashed serials from SimIdHelper.hashSerial; these are what SimInfo.serialNumber is compared
   * against, and a null here means the slot is treated as unidentified.
   */
  private String sim1Serial;
  private String sim2Serial;

  /**
   * Digits-only serials before hashing, passed into new SimInfo objects next to the hashed form.
   */
  private String raw1Serial;
  private String raw2Serial;

  /**
   * Argument maps for slot 0 and slot 1, read by every CallExecutor call: "slotId", "specialId",
   * "teleManager", "NAMED_SEED", "subscriptionId", "subIdBySlot", "imsi" and, once learned,
   * "logId".
   */
  private Map sim1Map = new HashMap();
  private Map sim2Map = new HashMap();
  private boolean phoneHasSubscription;
  private boolean phoneHasSubManager;
  private boolean phoneHasLogSubId;
  private boolean phoneHasActiveSims;
  /**
   * Index 0 belongs to the first slot and index 1 to the second; -1 means no subscription id
   * known, and only positive values are trusted.
   */
  private int[] subscriptionIds = {-1, -1};
  /**
   * Values sent as "slotId"; they change to 10 and 11 for one vendor telephony class, so
   * putSlotParams must run after loadDefaultSubscription changes them.
   */
  private int[] slotIds = {0, 1};
  /**
   * Id returned when the retry task is registered; onResponse ignores any response whose requestId
   * differs.
   */
  private int setterTaskId;
  /**
   * Time the retry window began; 0 means no window is running, which onResponse checks before
   * ending it.
   */
  private long setterStartTime = 0;
  /**
   * Key into the configured method-name map for the IMSI method, either "subscriberId" or
   * "subscriberIdLte", chosen by the argument-type search.
   */
  private String subscriberIdMethodName;
  /**
   * Replaced rather than nulled when a SIM is inserted or removed, so lookups can always read its
   * fields.
   */
  private SimInfo simInSlot1 = new SimInfo(0, 0);
  private SimInfo simInSlot2 = new SimInfo(0, 1);
  /**
   * Start as true so a fresh instance counts both slots as unknown until refreshSims decides
   * otherwise.
   */
  private boolean isUnKnownSim1 = true;
  private boolean isUnKnownSim2 = true;

  /**
   * Creates the instance lazily on first call; later calls return the same object.
   */
  static TelephonyMethodsProvider getInstance() {
    if (instance == null)
      instance = new TelephonyMethodsProvider();
    return instance;
  }

  private TelephonyMethodsProvider() {
  }

  /**
   * Fast path that takes every builder from a saved TelephonyState instead of searching for
   * methods. It does not set methodSuffix or bind SIM-state methods separately, so getSimState
   * uses the saved "simState" builder.
   */
  void init(TelephonyState telephonyState, Context context) {
    this.context = context;
    this.dualInterface = mu.string.equals(telephonyState.getInterfaceName(), "dualInterface");
    this.teleBuilder = telephonyState.getTelephonyBuilder();
    this.simSerialBuilder = telephonyState.getMethodBuilder("simSerial");
    this.simStateBuilder = telephonyState.getMethodBuilder("simState");

    this.dataStateBuilder = telephonyState.getMethodBuilder("dataState");
    this.netOperatorBuilder = telephonyState.getMethodBuilder("netOperator");
    this.netTypeBuilder = telephonyState.getMethodBuilder("netType");
    this.subscriberIdBuilder = telephonyState.getMethodBuilder("subscriberId");
    this.subIdBySlotBuilder = telephonyState.getMethodBuilder("getSubIdBySlot");
    this.callStateBuilder = telephonyState.getMethodBuilder("callState");
    this.isOffHookBuilder = telephonyState.getMethodBuilder("isOffHook");
    this.prefDataSubBuilder = telephonyState.getMethodBuilder("prefDataSub");

    // Reads subscriptions, serials and IMSIs with the builders just assigned; this must come after
    // all builders are set.
    runSimSetter();

    // Starts the retry window only when a slot is still unknown; onResponse matches responses
    // against the returned task id.
    if (isUnKnownSim1 || isUnKnownSim2) {
      setterStartTime = mu.date.getTime();
      // The 300000 passed here matches the window length that onResponse checks, setterStartTime +
      // 300000 - 3000.
      setterTaskId = mu.asyncBus.setInterval(mu, this, "unKnownSimSetterTask", 5000, 300000);
    }
    // Delivered to onEvent, which reruns the whole setter on each "Android.ScheduleTask" event.
    mu.eventBus.subscribe(this, "Android.ScheduleTask");
  }

  @Override
  public String toString() {
    return "TelephonyMethodsProvider{" +
        "sim1Map: " + sim1Map +
        ", sim2Map: " + sim2Map +
        ", phoneHasSubscription: " + phoneHasSubscription +
        ", phoneHasSubManager: " + phoneHasSubManager +
        ", phoneHasLogSubId: " + phoneHasLogSubId +
        ", phoneHasActiveSims: " + phoneHasActiveSims +
        ", sim1Serial: '" + sim1Serial + '\'' +
        ", sim2Serial: '" + sim2Serial + '\'' +
        ", raw1Serial: '" + raw1Serial + '\'' +
        ", raw2Serial: '" + raw2Serial + '\'' +
        ", methodSuffix: '" + methodSuffix + '\'' +
        ", subscriptionId: " + Arrays.toString(subscriptionIds) +
        ", slotId: " + Arrays.toString(slotIds) +
        ", defaultSubscription: " + defaultSubscription +
        ", isDualInterface: " + dualInterface +
        ", isUnKnownSim1: " + isUnKnownSim1 +
        ", isUnKnownSim2: " + isUnKnownSim2 +
        ", simInSlot1: " + simInSlot1 +
        ", simInSlot2: " + simInSlot2 +
        ", simState1: " + getSimState(0).second +
        ", simState2: " + getSimState(1).second +
        '}';
  }

  /**
   * Slow path that searches the telephony class for every method. bindSimStateMethod runs first
   * because getSimState, used by almost every later step, needs simStateBuilder.
   * loadDefaultSubscription must fill slotIds before putSlotParams copies them into the maps, and
   * the subscription methods must be bound before refreshSims reads through them.
   */
  void setup(Context context, ReflectChainBuilder teleBuilder, String interfaceName, String methodSuffix) {
    this.context = context;
    this.teleBuilder = teleBuilder;
    this.methodSuffix = methodSuffix;
    this.dualInterface = mu.string.equals(interfaceName, "dualInterface");

    bindSimStateMethod();
    loadDefaultSubscription(context);
    putSlotParams();

    // Only after 60 s since boot; validateSimCount only logs or reports a mismatch and changes no
    // state.
    if (SystemClock.elapsedRealtime() >= 60000L)
      validateSimCount();

    // Also decides the argument name each builder reads, through getChooseArgType.
    bindSubscriptionMethods();
    refreshSims();

    // Two distinct non-blank serials show the bound method set can tell the slots apart, so the
    // builders are saved for init to reuse.
    if (mu.string.isNotBlank(simInSlot1.serialNumber) && mu.string.isNotBlank(simInSlot2.serialNumber)
        && mu.string.notEquals(simInSlot1.serialNumber, simInSlot2.serialNumber))
      sendDualInterfaceTask(interfaceName);

    boolean isSim1Inserted = (getSimState(0).first);
    boolean isSim2Inserted = (getSimState(1).first);

    // After five minutes of uptime, an inserted SIM with duplicate serials or no serial at all is
    // reported as data that has not settled.
    if ((isSim1Inserted || isSim2Inserted) && SystemClock.elapsedRealtime() >= 300000L) {
      if ((isSim1Inserted && isSim2Inserted && mu.string.equals(simInSlot1.serialNumber, simInSlot2.serialNumber))
          || (mu.string.isBlank(simInSlot1.serialNumber) && mu.string.isBlank(simInSlot2.serialNumber)))
        mu.dataBug("SIM_SERIAL_NOT_SETTLED", "sim1Serial:{}, sim2Serial:{}, sim1state:{}, sim2State:{}", simInSlot1.serialNumber, simInSlot2.serialNumber, getSimState(0).second, getSimState(1).second);
    }

    mu.log.trace("sim1serial : {}, sim2serial : {}, sim 1 subID : {}, sim 2 subID : {}", sim1Serial, sim2Serial, subscriptionIds[0], subscriptionIds[1]);
    mu.log.trace("sim1: {}, sim1Imsi: {}, sim2: {}, sim2Imsi: {}", simInSlot1.toJson(), simInSlot1.subscriberId, simInSlot2.toJson(), simInSlot2.subscriberId);

    // If a slot is still unknown the retry window starts. Otherwise, a READY SIM with no serial in
    // either slot makes setup throw ResponseBugException, and the caller must handle that.
    if (isUnKnownSim1 || isUnKnownSim2) {
      mu.log.trace("unkownSim1:{}, unknownSim2:{}", isUnKnownSim1, isUnKnownSim2);
      setterStartTime = mu.date.getTime();
      setterTaskId = mu.asyncBus.setInterval(mu, this, "unKnownSimSetterTask", 5000, 300000);
    } else if (((int) getSimState(0).second == TelephonyManager.SIM_STATE_READY || (int) getSimState(1).second == TelephonyManager.SIM_STATE_READY)
        && mu.string.isBlank(simInSlot1.serialNumber) && mu.string.isBlank(simInSlot2.serialNumber)) {
      // a sim reports ready but no serial could be read for either slot
      mu.log.trace("falling back to main telephony as sim present but we could not find it");
      throw new ResponseBugException("falling back as sim is not found");
    }
  }

  /**
   * Expects the hashed serial. The first slot is checked first, so a serial present in both slots
   * resolves to slot 0. A slot only matches once its IMSI is known, and every hit reads the
   * network operator again.
   */
  SimInfo findSimBySerial(String serial) {
    if (mu.string.isBlank(serial))
      return null;

    if (mu.string.equals(serial, simInSlot1.serialNumber) && mu.string.isNotBlank(simInSlot1.subscriberId)) {
      simInSlot1.setNetworkOperator(getNetOperator(0));
      return simInSlot1;
    }
    if (mu.string.equals(serial, simInSlot2.serialNumber) && mu.string.isNotBlank(simInSlot2.subscriberId)) {
      simInSlot2.setNetworkOperator(getNetOperator(1));
      return simInSlot2;
    }
    return null;
  }

  /**
   * Exact text match against each slot's IMSI, first slot first; the operator is read again on a
   * hit.
   */
  SimInfo findByImsi(String imsi) {
    if (mu.string.equals(simInSlot1.subscriberId, imsi)) {
      simInSlot1.setNetworkOperator(getNetOperator(0));
      return simInSlot1;
    }
    if (mu.string.equals(simInSlot2.subscriberId, imsi)) {
      simInSlot2.setNetworkOperator(getNetOperator(1));
      return simInSlot2;
    }

    return null;
  }

  /**
   * Compares as text against both kinds of subscription id of each slot. For example, "3" returns
   * the first slot if its subIdBySlot or subId is 3, and the first slot wins when both slots
   * match.
   */
  SimInfo findSimBySubId(String subId) {
    long sub1SubId = simInSlot1.subId;
    long sub2SubId = simInSlot2.subId;

    if (mu.string.equals(Long.toString(simInSlot1.subIdBySlot), subId) || mu.string.equals(Long.toString(sub1SubId), subId)) {
      simInSlot1.setNetworkOperator(getNetOperator(0));
      return simInSlot1;
    }
    if (mu.string.equals(Long.toString(simInSlot2.subIdBySlot), subId)
        || mu.string.equals(Long.toString(sub2SubId), subId)) {
      simInSlot2.setNetworkOperator(getNetOperator(1));
      return simInSlot2;
    }
    return null;
  }

  /**
   * Only 0 and 1 are valid slot indexes; anything else gives null without any telephony call.
   */
  SimInfo getSimBySlot(int slot) {
    if (slot < 0 || slot > 1)
      return null;

    if (slot == 0) {
      simInSlot1.setNetworkOperator(getNetOperator(0));
      return simInSlot1;
    }
    simInSlot2.setNetworkOperator(getNetOperator(1));
    return simInSlot2;
  }

  /**
   * isDataSim(0) is asked first, so the second slot is only tried when the first is not judged to
   * carry data.
   */
  SimInfo getActiveDataSim() {
    if (isDataSim(0)) {
      simInSlot1.setNetworkOperator(getNetOperator(0));
      return simInSlot1;
    }
    if (isDataSim(1)) {
      simInSlot2.setNetworkOperator(getNetOperator(1));
      return simInSlot2;
    }
    return null;
  }

  /**
   * The first slot is returned whenever isNetworkSlot(0) holds, before the second slot is
   * consulted.
   */
  SimInfo getSimOnNetwork() {
    if (isNetworkSlot(0)) {
      simInSlot1.setNetworkOperator(getNetOperator(0));
      return simInSlot1;
    } else if (isNetworkSlot(1)) {
      simInSlot2.setNetworkOperator(getNetOperator(1));
      return simInSlot2;
    }
    return null;
  }

  /**
   * The first slot is checked first; null when neither slot reports an active or ringing call.
   */
  SimInfo getActiveCallSim() {
    SimInfo simInfo = isSimCallActive(0);
    if (simInfo == null)
      simInfo = isSimCallActive(1);

    return simInfo;
  }

  boolean hasPhoneSubscription() {
    return this.phoneHasSubscription;
  }

  boolean hasSubManager() {
    return this.phoneHasSubManager;
  }

  /**
   * True when either phone-level flag is set or either slot has a positive subscription id.
   */
  boolean hasAnySubscription() {
    return (hasPhoneSubscription() || hasSubManager() || simInSlot1.subId > 0 || simInSlot2.subId > 0);
  }

  /**
   * Once phoneHasLogSubId is true it is returned without rechecking. It is only set while at least
   * one serial is known, no slot has a positive subscription id, and the call log or SMS log
   * column has a recorded use of SUB_ID. With a positive id present the method returns false
   * without caching.
   */
  boolean hasLogSubId() {
    if (!this.phoneHasLogSubId && (mu.string.isNotBlank(simInSlot1.serialNumber) || mu.string.isNotBlank(simInSlot2.serialNumber))) {
      boolean result = simInSlot1.subIdBySlot > 0 || simInSlot1.subId > 0 || simInSlot2.subIdBySlot > 0 || simInSlot2.subId > 0;

      if (result)
        return false;

      ColumnSetting column = SimManager2.getInstance().settings.getProperty(EventType.CALL_LOG);
      ColumnSetting columnSms = SimManager2.getInstance().settings.getProperty(EventType.SMS_LOG);
      if (column.getUses() != null && column.getUses() == TelephonyUse.SUB_ID
          || columnSms.getUses() != null && columnSms.getUses() == TelephonyUse.SUB_ID)
        this.phoneHasLogSubId = true;
    }
    return phoneHasLogSubId;
  }

  /**
   * Only ids of at most two characters (for example "0" to "99") are stored, and only for
   * CALL_LOG. The id is saved per serial in settings and mirrored as "logId" in the slot map,
   * where resolveSimById's SUB_ID branch reads it. A blank serial only warns here; findSimBySerial
   * then gives null and nothing is stored.
   */
  void associateSimToLog(String id, String serialNo, EventType evType) {
    if (mu.string.isBlank(serialNo))
      mu.log.warn("found null serial while associating simId to serial");

    if (id.length() > 2)
      return;

    long simId = mu.string.toLong(id);

    switch (evType) {
      case CALL_LOG:
        SimInfo simInfo = findSimBySerial(serialNo);
        if (simInfo == null)
          return;
        SimManager2.getInstance().settings.putCallLogId(serialNo, simId).save();
        if (simInfo.slot == 0) {
          sim1Map.put("logId", simId);
          mu.log.debug("added simId to map");
        } else {
          sim2Map.put("logId", simId);
          mu.log.debug("added simId to map");
        }
        // Rechecks hasLogSubId after a new log id, so the flag can become true as soon as the
        // call-log column is known to use SUB_ID.
        ColumnSetting column = SimManager2.getInstance().settings.getProperty(EventType.CALL_LOG);
        if (column.getUses() != null && column.getUses() == TelephonyUse.SUB_ID
            && !this.phoneHasLogSubId)
          hasLogSubId();
        break;
    }
  }

  /**
   * A recorded column use wins; guessIdType runs only when none is recorded, and a null guess
   * gives null. Long.MAX_VALUE and Integer.MAX_VALUE are rejected before any lookup.
   */
  SimInfo resolveSimForLog(String simId, EventType property) {
    if (mu.string.isBlank(simId) || property == null)
      return null;

    long simIdVal = mu.string.toLong(simId);

    if (Long.MAX_VALUE == simIdVal || Integer.MAX_VALUE == simIdVal)
      return null;

    ColumnSetting column = SimManager2.getInstance().settings.getProperty(property);
    TelephonyUse method = column.getUses() != null ? column.getUses() : guessIdType(simId, property);

    if (method == null)
      return null;

    return resolveSimById(method, simId, property);
  }

  /**
   * Until some slot has been identified, handling passes to TelephonySpotter.init.
   * phoneHasActiveSims is never cleared in this class, so after the first identification every
   * state change reruns the setter here.
   */
  void onSimStateChanged() {

    mu.log.info("Calling sim State Change in TelephonyMethodsProvider");
    if (!phoneHasActiveSims) {
      mu.log.info("initing Spotter from sim State Change in TelephonyMethodsProvider");
      TelephonySpotter.getInstance().init();
      return;
    }
    mu.log.info("Setting Subscription  from sim State Change in TelephonyMethodsProvider");
    runSimSetter();

    // Restarts the retry window and overwrites setterTaskId, so only responses for the newest task
    // pass the id check in onResponse.
    if (isUnKnownSim1 || isUnKnownSim2) {
      setterStartTime = mu.date.getTime();
      setterTaskId = mu.asyncBus.setInterval(mu, this, "unKnownSimSetterTask", 5000, 300000);
    }
  }

  /**
   * An unknown serial counts as not disabled.
   */
  boolean isSimDisabled(String serialNo) {
    SimInfo simInfo = findSimBySerial(serialNo);

    if (simInfo == null)
      return false;

    return isSlotDisabled(simInfo.slot);
  }

  /**
   * Rebuilds both slots' view. It seeds each map with the telephony object and current ids, reads
   * serials, resolves duplicate reads, then either identifies, marks unknown, or clears each slot.
   * Insert, update and removal events are posted through updateSimInfo. The slot maps are changed
   * in place, so later builder calls see these values.
   */
  private void refreshSims() {

    sim1Map.put("NAMED_SEED", getSim1Object());
    Long subId = getSubId(0);
    // A positive id from subscriptionIds wins over subIdBySlot; a failing getSubId makes this -1.
    sim1Map.put("subscriptionId", subscriptionIds[0] > 0 ? subscriptionIds[0] : subId.intValue());
    sim1Map.put("subIdBySlot", getSubId(0));
    sim1Map.put("imsi", getImsi(0));


    sim2Map.put("NAMED_SEED", getSim2Object());
    subId = getSubId(1);
    sim2Map.put("subscriptionId", subscriptionIds[1] > 0 ? subscriptionIds[1] : subId.intValue());
    sim2Map.put("subIdBySlot", getSubId(1));
    sim2Map.put("imsi", getImsi(1));

    mu.log.trace("init rest for setting sim serials");

    // May rewrite serials, raw serials and the "subscriptionId" map entries while probing ids.
    loadSimSerials();

    Pair<Boolean, Integer> simState1 = getSimState(0);
    Pair<Boolean, Integer> simState2 = getSimState(1);
    boolean inserted1 = simState1.first;
    boolean inserted2 = simState2.first;
    String imsi1 = getImsi(0);
    String imsi2 = getImsi(1);
    mu.log.trace("slots present first:{}, second:{}", inserted1, inserted2);

    int subId1 = 0;
    int subId2 = 0;
    // Identical serials or IMSIs from two inserted slots mean one SIM was read twice. With no
    // subscription knowledge, or with both or neither sub id positive, the method returns before
    // updating any slot flag. If only one slot has a positive id, the other slot's serial is
    // dropped. For example, subId1 = -1 and subId2 = 3 sets sim1Serial to null.
    if (inserted1 && inserted2
        && (mu.string.equals(sim1Serial, sim2Serial) || mu.string.equals(imsi1, imsi2))) {
      if (!hasAnySubscription())
        return;

      Long tempSubId = getSubId(0);

      subId1 = subscriptionIds[0] > 0 ? subscriptionIds[0] : tempSubId.intValue();
      tempSubId = getSubId(1);
      subId2 = subscriptionIds[1] > 0 ? subscriptionIds[1] : tempSubId.intValue();

      if (subId1 <= 0 && subId2 <= 0) {
        return;
      } else if (subId1 > 0 && subId2 > 0) {
        return;
      } else if (subId1 <= 0) {
        sim1Serial = null;
      } else {
        sim2Serial = null;
      }
    }

    // A slot counts as identified only with both a hashed serial and an IMSI. A new serial builds
    // a new SimInfo and posts an insert; the same serial posts an update only when the operator
    // has changed.
    if (!mu.string.isBlank(sim1Serial) && !mu.string.isBlank(imsi1)) {
      isUnKnownSim1 = false;
      phoneHasActiveSims = true;
      if (mu.string.notEquals(simInSlot1.serialNumber, sim1Serial)) {
        String imsi = getImsi(0);
        if (mu.string.isNotBlank(imsi)) {
          simInSlot1 = new SimInfo(raw1Serial, sim1Serial, 0, subscriptionIds[0], "-1", imsi, getSubId(0));
          updateSimInfo(0, true, false);
        }
      } else {
        String networkOperator = getNetOperator(0);
        if (mu.string.isNotBlank(networkOperator) && mu.string.notEquals(simInSlot1.networkOperator, networkOperator))
          updateSimInfo(0, false, false);
      }
    } else if (inserted1 && !isSlotDisabled(0) && (!hasAnySubscription() || subId1 < 0)) {
      isUnKnownSim1 = true;
      mu.log.trace("isUnKnownSim1:true serial:{}, imsi:{}", sim1Serial, imsi1);
    } else {
      isUnKnownSim1 = false;
      if (mu.string.isNotBlank(simInSlot1.serialNumber)) {
        simInSlot1 = new SimInfo(1, 0);
        updateSimInfo(0, false, true);
      }
    }

    if (!mu.string.isBlank(sim2Serial) && !mu.string.isBlank(imsi2)) {
      isUnKnownSim2 = false;
      phoneHasActiveSims = true;
      if (mu.string.notEquals(simInSlot2.serialNumber, sim2Serial)) {
        String imsi = getImsi(1);
        if (mu.string.isNotBlank(imsi)) {
          simInSlot2 = new SimInfo(raw2Serial, sim2Serial, 1, subscriptionIds[1], "-1", imsi, getSubId(1));
          updateSimInfo(1, true, false);
        }
      } else {
        String networkOperator = getNetOperator(1);
        if (mu.string.isNotBlank(networkOperator) && mu.string.notEquals(simInSlot2.networkOperator, networkOperator))
          updateSimInfo(1, false, false);
      }
    } else if (inserted2 && !isSlotDisabled(1) && (!hasAnySubscription() || subId2 < 0)) {
      isUnKnownSim2 = true;
      mu.log.trace("isUnKnownSim2:true serial:{}, imsi:{}", sim2Serial, imsi2);
    } else {
      isUnKnownSim2 = false;
      if (mu.string.isNotBlank(simInSlot2.serialNumber)) {
        simInSlot2 = new SimInfo(1, 1);
        updateSimInfo(1, false, true);
      }
    }

    // Restores call-log ids saved for these serials, so resolveSimById can match log ids after a
    // restart.
    SancharSettings settings = SimManager2.getInstance().settings;

    if (settings.getCallLogId(sim1Serial) != null)
      sim1Map.put("logId", settings.getCallLogId(sim1Serial));

    if (settings.getCallLogId(sim2Serial) != null)
      sim2Map.put("logId", settings.getCallLogId(sim2Serial));

    mu.log.info("found teleBuilder :{},  method Suffix: {}, sim1Serial: {}, sim2Serial: {}, phoneHasSubscription: {} ", teleBuilder, methodSuffix, sim1Serial, sim2Serial, phoneHasSubscription);
  }

  /**
   * Shared refresh path for init, SIM-state changes, scheduled events and retries. While no IMSI
   * argument type is recorded on a dual interface, the methods are searched again each run,
   * because the argument choice may only become possible once SIMs are readable.
   */
  private void runSimSetter() {
    mu.log.trace("calling simSetterTask");
    loadDefaultSubscription(context);

    ColumnSetting imsiColumn = SimManager2.getInstance().settings.getProperty(EventType.IMSI_METHOD_ARGS);
    TelephonyUse uses = imsiColumn.getUses();

    if (uses == null && this.dualInterface)
      bindSubscriptionMethods();

    putSlotParams();
    refreshSims();
    // Saves the builders once both slots give distinct serials, under the same condition setup
    // uses.
    if (uses == null && this.dualInterface && mu.string.isNotBlank(simInSlot1.serialNumber)
        && mu.string.isNotBlank(simInSlot2.serialNumber)
        && mu.string.notEquals(simInSlot1.serialNumber, simInSlot2.serialNumber))
      sendDualInterfaceTask("dualInterface");
  }

  /**
   * An absent slot is never disabled, and NOT_READY always is. Otherwise each key under
   * SIM_DISABLED_KEYS that also appears in the system settings names a per-slot list keyed by the
   * slot index as text. A list starting with -1 is skipped, and any list value equal to the
   * setting's integer marks the slot disabled.
   */
  private boolean isSlotDisabled(int slotId) {

    if (!(getSimState(slotId).first))
      return false;
    else if ((int) getSimState(slotId).second == TelephonyManager.SIM_STATE_NOT_READY)
      return true;

    Json keys = mu.ad.master.getGenericClientValue("DOORSANCHAR_CONFIG", "SIM_DISABLED_KEYS");

    Json json = SettingsTable.SYSTEM.getAllSettings(mu.app.getContext());

    if (json == null)
      return false;

    if (keys == null)
      return false;

    for (String settingKey : (Set<String>) keys.keySet()) {
      if (json.keySet().contains(settingKey)) {
        JsonArray list = keys.optJson(settingKey).optJsonArray(String.valueOf(slotId), null);
        int keyValue = json.getInt(settingKey);
        if ((Integer) list.get(0) == -1)
          continue;
        for (Integer keyVal : (Iterable<Integer>) list)
          if (keyVal == keyValue) {
            mu.log.info(" Slot :{} is disabled ", slotId);
            return true;
          }
      }
    }
    return false;
  }

  /**
   * Writes the current builders only when no TelephonyState is saved yet, under the same keys init
   * reads, so the first successful set is kept.
   */
  private void sendDualInterfaceTask(String interfaceName) {

    TelephonyState telephonyState = SimManager2.getInstance().settings.getTelephonyState();
    if (telephonyState == null) {
      telephonyState = new TelephonyState(interfaceName);

      telephonyState.setTelephonyBuilder(this.teleBuilder);
      telephonyState.putMethodBuilder("simSerial", this.simSerialBuilder);
      telephonyState.putMethodBuilder("simState", this.simStateBuilder);
      telephonyState.putMethodBuilder("dataState", this.dataStateBuilder);
      telephonyState.putMethodBuilder("netOperator", this.netOperatorBuilder);
      telephonyState.putMethodBuilder("netType", this.netTypeBuilder);
      telephonyState.putMethodBuilder("subscriberId", this.subscriberIdBuilder);
      telephonyState.putMethodBuilder("getSubIdBySlot", this.subIdBySlotBuilder);
      telephonyState.putMethodBuilder("callState", this.callStateBuilder);
      telephonyState.putMethodBuilder("isOffHook", this.isOffHookBuilder);
      telephonyState.putMethodBuilder("prefDataSub", this.prefDataSubBuilder);

      SimManager2.getInstance().settings.setTelephonyState(telephonyState);
      SimManager2.getInstance().settings.save();
    }
  }

  /**
   * Gets the telephony object with slot 0's arguments only to learn its class. The SIM-state
   * method is then searched with a "slotId" argument, first with the suffix and then without.
   */
  private void bindSimStateMethod() {
    Map doorsanchar = DoorsConfig.getInstance().getTelephonyMethods();
    CallExecutor executor = new CallExecutor(this.teleBuilder);
    Map simMap = new HashMap();

    simMap.put("slotId", slotIds[0]);
    simMap.put("specialId", SimIdHelper.getSpecialSimId(0));

    Response response = executor.execute(simMap);

    if (response.getException() != null && response.getVal() == null) {
      mu.codeBug(new ResponseBugException("class is null in setting all methods"));
      return;
    }

    Class<?> classOfTeleMng = response.getVal().getClass();
    boolean hasSuffix = mu.string.isNotBlank(methodSuffix);
    this.simStateBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("simState"), "slotId", this.dualInterface, hasSuffix);
    if (this.simStateBuilder == null && hasSuffix)
      this.simStateBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("simState"), "slotId", this.dualInterface, false);
  }

  /**
   * Learns the telephony class from slot 2's arguments, then slot 1's, then binds each per-slot
   * method in turn. getSubIdBySlot is bound first with a "slotId" argument and bound again after
   * the argument name is chosen.
   */
  private void bindSubscriptionMethods() {
    Map doorsanchar = DoorsConfig.getInstance().getTelephonyMethods();
    CallExecutor executor = new CallExecutor(this.teleBuilder);
    Response response = executor.execute(sim2Map);

    // fall back to the first sim's params when the call with the second sim's params fails
    if (response.getException() != null && response.getVal() == null) {
      response = new CallExecutor(this.teleBuilder).execute(sim1Map);
    }

    if (response.getException() != null && response.getVal() == null) {
      mu.codeBug(new ResponseBugException("class is null in setting all methods"));
      return;
    }
    Class<?> classOfTeleMng = response.getVal().getClass();
    boolean dualInterface = this.dualInterface;
    boolean hasSuffix = mu.string.isNotBlank(this.methodSuffix);

    this.subIdBySlotBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("getSubIdBySlot"), "slotId", dualInterface, hasSuffix);
    if (this.subIdBySlotBuilder == null && hasSuffix)
      this.subIdBySlotBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("getSubIdBySlot"), "slotId", dualInterface, false);


    // Returns "slotId", "subscriptionId" or null; this is the map key each builder below reads its
    // argument from, and null is what a non-dual interface gets.
    String subBySlot = getChooseArgType();

    this.simSerialBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("simSerial"), subBySlot, dualInterface, hasSuffix);
    if (this.simSerialBuilder == null && hasSuffix)
      this.simSerialBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("simSerial"), subBySlot, dualInterface, false);

    this.dataStateBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("dataState"), subBySlot, dualInterface, hasSuffix);
    if (this.dataStateBuilder == null && hasSuffix)
      this.dataStateBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("dataState"), subBySlot, dualInterface, false);

    this.netTypeBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("netType"), subBySlot, dualInterface, hasSuffix);
    if (this.netTypeBuilder == null && hasSuffix)
      this.netTypeBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("netType"), subBySlot, dualInterface, false);

    // Used only when no argument search has set it, for example on a non-dual interface.
    if (mu.string.isBlank(subscriberIdMethodName))
      subscriberIdMethodName = "subscriberId";

    this.subscriberIdBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get(subscriberIdMethodName), subBySlot, dualInterface, hasSuffix);
    if (this.subscriberIdBuilder == null && hasSuffix)
      this.subscriberIdBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get(subscriberIdMethodName), subBySlot, dualInterface, false);

    this.subIdBySlotBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("getSubIdBySlot"), subBySlot, dualInterface, hasSuffix);
    if (this.subIdBySlotBuilder == null && hasSuffix)
      this.subIdBySlotBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("getSubIdBySlot"), subBySlot, dualInterface, false);

    this.callStateBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("callState"), subBySlot, dualInterface, hasSuffix);
    if (this.callStateBuilder == null && hasSuffix)
      this.callStateBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("callState"), subBySlot, dualInterface, false);

    this.isOffHookBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("isOffHook"), subBySlot, dualInterface, hasSuffix);
    if (this.isOffHookBuilder == null && hasSuffix)
      this.isOffHookBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("isOffHook"), subBySlot, dualInterface, false);

    // With SubscriptionManager present the operator method always takes the slot index, whatever
    // argument name was chosen for the others.
    this.netOperatorBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("netOperator"), (phoneHasSubManager ? "slotId" : subBySlot), dualInterface, hasSuffix);
    if (this.netOperatorBuilder == null && hasSuffix)
      this.netOperatorBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("netOperator"), (phoneHasSubManager ? "slotId" : subBySlot), dualInterface, false);

    // Passes false for hasSubscription, so only a no-argument preferred-data method can be bound.
    this.prefDataSubBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("prefDataSub"), subBySlot, false, hasSuffix);
    if (this.prefDataSubBuilder == null && hasSuffix)
      this.prefDataSubBuilder = findMethodBuilder(classOfTeleMng, (String[]) doorsanchar.get("prefDataSub"), subBySlot, false, false);

  }

  /**
   * Tries names in config order and returns the first match. With hasSubscription, a long
   * parameter is preferred over int, and subId is the map key the argument is read from, not a
   * value. Without it, only a no-argument method matches. Returns null when nothing matches.
   */
  private ReflectChainBuilder findMethodBuilder(Class<?> teleClass, String[] methodNames, String subId,
                                                boolean hasSubscription, boolean hasSuffix) {
    for (String methodName : methodNames) {
      if (hasSuffix)
        methodName = methodName + methodSuffix;
      if (hasSubscription) {
        Method method = ReflectUtils.getMethod(teleClass, methodName, long.class);
        if (method != null)
          return ReflectChainBuilder.seedObject().method(methodName).namedArg(long.class, subId).stepDone();

        method = ReflectUtils.getMethod(teleClass, methodName, int.class);
        if (method != null)
          return ReflectChainBuilder.seedObject().method(methodName).namedArg(int.class, subId).stepDone();

      } else {
        Method method = ReflectUtils.getMethod(teleClass, methodName);
        if (method != null)
          return ReflectChainBuilder.seedObject().method(methodName).stepDone();
      }
    }
    return null;
  }

  private void loadDefaultSubscription(Context context) {
    // Any failure leaves subscriptionIds and slotIds as they were.
    Response response = new CallExecutor(teleBuilder).executeWithoutArgs();

    if (response.getException() != null) {
      return;
    }

    Object teleMngObj = response.getVal();
    Class<?> teleMngClass = teleMngObj.getClass();

    // Cleared before every reload, so a slot keeps no stale id when no source below yields one.
    subscriptionIds[0] = -1;
    subscriptionIds[1] = -1;

    // HTC uses its own telephony manager with slots 10 and 11
    if (mu.string.equals(teleMngClass.getName(), "com.htc.service.HtcTelephonyManager")) {
      // Only slotIds changes here; subscription ids stay -1 and no other source is consulted.
      slotIds[0] = 10;
      slotIds[1] = 11;

      return;
    }

    Json extraMethods = DoorsConfig.getInstance().getTelephonyExtraMethods();
    Method defSubPm = ReflectUtils.getMethod(teleMngClass, extraMethods.optString("defaultSubscription", null));
    Class<?> retuType;

    // Only a long return type with a positive value marks the phone as subscription-based; an int
    // result is stored but does not set the flag.
    if (defSubPm != null) {
      retuType = defSubPm.getReturnType();
      Number subId = (Number) ReflectUtils.executeDontReport(defSubPm, teleMngObj);
      defaultSubscription = subId.intValue();

      if (retuType.equals(long.class) && defaultSubscription > 0) {
        mu.log.trace("Found " + extraMethods.optString("defaultSubscription", null) + " returning " + retuType + " value {}", defaultSubscription);
        phoneHasSubscription = true;
      }
    }
    // SubscriptionManager is used whenever there is no subscription method or it was already found
    // on an earlier run. Phone accounts are tried only otherwise, and SubscriptionManager is the
    // fallback when they give no positive id.
    if (!phoneHasSubscription || phoneHasSubManager) {
      loadSubIdsFromSubManager(context);
      return;
    }

    loadSubIdsFromPhoneAccounts(teleMngObj);  // use phoneAccount's only if it has subscription not subManager

    mu.log.info("phoneHasSubscription true, found subscriptions " + subscriptionIds[0] + " " + subscriptionIds[1]);
    if (subscriptionIds[0] > 0 || subscriptionIds[1] > 0)
      return;

    loadSubIdsFromSubManager(context);
  }

  /**
   * Follows the chain telecom service, all phone account handles, the handle at slotId, then its
   * id, seeded with the telephony object. Ids from 1 to 98 are accepted. The first slot's handle
   * fills index 1 when only the second slot is inserted.
   */
  @TargetApi(21)
  private void loadSubIdsFromPhoneAccounts(Object teleMng) {

    Json extras = DoorsConfig.getInstance().getTelephonyExtraMethods();
    if (Build.VERSION.SDK_INT < 21)
      return;

    boolean sim1 = getSimState(0).first;
    boolean sim2 = getSimState(1).first;

    if (!sim1 && !sim2)
      return;

    Boolean[] simState = {isSlotDisabled(0), isSlotDisabled(1)};
    Response response;

    int noOfPhoneAccountDisabled = 0;
    if (simState[0]) noOfPhoneAccountDisabled++;
    if (simState[1]) noOfPhoneAccountDisabled++;

    ReflectChainBuilder builder = ReflectChainBuilder.seedObject()
        .method(extras.optString("telecomService", null)).stepDone()
        .method(extras.optString("allPhoneAccountHandles", null)).stepDone()
        .method(extras.optString("get", null)).namedArg(int.class, "slotId").stepDone()
        .method(extras.optString("getId", null)).stepDone();

    CallExecutor executor = new CallExecutor(builder);
    Map idParam = new HashMap();
    idParam.put("NAMED_SEED", teleMng);
    idParam.put("slotId", slotIds[0]);
    Integer id = null;
    response = executor.execute(idParam);
    if (response != null && !response.hasException())
      id = (Integer) response.getVal(Integer.class);

    mu.log.trace("id for set subscription " + id);
    if (id != null && id < 99 && id > 0)
      subscriptionIds[(sim1) ? 0 : 1] = id;

    // With both slots inserted, the second handle's id goes to index 1, or -1 if out of range. If
    // exactly one slot is disabled and exactly one id was found, the id moves away from the
    // disabled slot. For example, slot 0 disabled with [3, -1] becomes [-1, 3].
    if (sim1 && sim2) {
      idParam.put("slotId", slotIds[1]);
      id = null;
      response = executor.execute(idParam);
      if (response != null && !response.hasException())
        id = (Integer) response.getVal(Integer.class);

      subscriptionIds[1] = (id != null && id < 99 && id > 0) ? id : -1;

      int noOfActivePhoneAccount = 0;
      if (subscriptionIds[0] > 0) noOfActivePhoneAccount++;
      if (subscriptionIds[1] > 0) noOfActivePhoneAccount++;

      // in case of disabling sim if only one sim is left active replace subId 0 to 1 and vice-versa
      if (noOfPhoneAccountDisabled == 1 && noOfActivePhoneAccount == 1) {
        if (simState[0] && subscriptionIds[1] < 0) {
          subscriptionIds[1] = subscriptionIds[0];
          subscriptionIds[0] = -1;
          mu.log.info("Case of Disabled Sim, swapping 0 to 1");
        } else if (simState[1] && subscriptionIds[0] < 0) {
          subscriptionIds[0] = subscriptionIds[1];
          subscriptionIds[1] = -1;
          mu.log.info("Case of Disabled Sim, swapping 1 to 0");
        }
      }
    }
  }

  /**
   * Needs API 22 or later. Finding the service sets both phone flags even when no SIM is active. A
   * single active subscription is placed by which slot is inserted. With both inserted, it goes
   * opposite a disabled slot and is not placed when neither is disabled.
   */
  @TargetApi(22)
  private void loadSubIdsFromSubManager(Context context) {
    if (Build.VERSION.SDK_INT < 22)
      return;

    boolean sim1 = getSimState(0).first;
    boolean sim2 = getSimState(1).first;

    SubscriptionManager subManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    if (subManager == null) {
      mu.log.warn("phone does not have subscriptionManager");
      return;
    }
    phoneHasSubManager = true;
    phoneHasSubscription = true;
    List<SubscriptionInfo> mySubInfoList = subManager.getActiveSubscriptionInfoList();
    int i = 0;

    if (mySubInfoList == null || mySubInfoList.size() == 0) {
      mu.log.warn("Please insert active sims");
      return;
    } else if (mySubInfoList.size() == 1) {
      int subId = mySubInfoList.get(0).getSubscriptionId();
      if (subId <= 0) {
        mu.log.warn("getting subId value in subscriptionManager:{}", subId);
        return;
      }
      if (sim1 && !sim2)
        subscriptionIds[0] = subId;
      else if (sim2 && !sim1)
        subscriptionIds[1] = subId;
      else if (sim1) {
        if (isSlotDisabled(0))
          subscriptionIds[1] = subId;
        else if (isSlotDisabled(1))
          subscriptionIds[0] = subId;
      }
    } else
      for (SubscriptionInfo subInfo : mySubInfoList) {
        int subId = subInfo.getSubscriptionId();
        if (subId <= 0) {
          mu.log.warn("getting subId value in subscriptionManager:{}, for slot:{}", subId, i);
          continue;
        }
        subscriptionIds[i++] = subId;
      }

    mu.log.info("subscriptionManager phoneHasSubManager, Subscriptions {}", subscriptionIds);
  }

  /**
   * Runs in two steps: teleBuilder with the slot's arguments yields the object, then
   * simStateBuilder is seeded with it. The slot index is mapped through slotIds, so vendor ids
   * such as 10 are sent. Any failure or null gives (false, SIM_STATE_ABSENT). Any other state,
   * NOT_READY included, counts as inserted.
   */
  private Pair<Boolean, Integer> getSimState(int slotId) {
    Map simState = new HashMap();
    simState.put("slotId", slotId == 0 ? slotIds[0] : slotIds[1]);
    simState.put("specialId", SimIdHelper.getSpecialSimId(slotId));

    Response methodResponse = new CallExecutor(teleBuilder).execute(simState);

    if (methodResponse.getException() != null)
      return Pair.create(false, TelephonyManager.SIM_STATE_ABSENT);

    simState.put("NAMED_SEED", methodResponse.getVal());
    methodResponse = new CallExecutor(simStateBuilder).execute(simState);

    if (methodResponse.getException() != null)
      return Pair.create(false, TelephonyManager.SIM_STATE_ABSENT);

    mu.log.trace("simState is for slot " + slotId + " " + methodResponse.getVal());

    Integer intValueSimState = (Integer) methodResponse.getVal(Integer.class);

    if (null == intValueSimState) {
      mu.codeBug(new ResponseBugException("simState giving null"));
      return Pair.create(false, TelephonyManager.SIM_STATE_ABSENT);
    }

    return Pair.create(intValueSimState != TelephonyManager.SIM_STATE_ABSENT, intValueSimState);
  }

  /**
   * Reads each slot's serial and keeps only its digits. A value that is not a valid serial is
   * replaced by the ICCID from SubscriptionManager, and the result is hashed. Probing stops early
   * when slot arguments are recorded, no subscription source exists, or both slots already have
   * ids.
   */
  private void loadSimSerials() {
    mu.log.trace("setting sim serials");

    Response methodResponse = new CallExecutor(simSerialBuilder).execute(sim1Map);

    raw1Serial = SimIdHelper.stripNonDigits((String) methodResponse.getVal(String.class));

    if (!isValidSerial(raw1Serial))
      raw1Serial = getSerialFromSubManager(slotIds[0]);

    sim1Serial = SimIdHelper.hashSerial(raw1Serial);

    methodResponse = new CallExecutor(simSerialBuilder).execute(sim2Map);

    raw2Serial = SimIdHelper.stripNonDigits((String) methodResponse.getVal(String.class));

    if (!isValidSerial(raw2Serial))
      raw2Serial = getSerialFromSubManager(slotIds[1]);

    sim2Serial = SimIdHelper.hashSerial(raw2Serial);

    mu.log.info("sim1Serial " + sim1Serial + " sim2Serial " + sim2Serial);

    ColumnSetting imsiColumn = SimManager2.getInstance().settings.getProperty(EventType.IMSI_METHOD_ARGS);

    if ((imsiColumn.getUses() != null && imsiColumn.getUses() == TelephonyUse.SLOT_ID)
        || (!phoneHasSubscription && subIdBySlotBuilder == null) || (subscriptionIds[0] > 0 && subscriptionIds[1] > 0) || (getSubId(0) > 0L && getSubId(1) > 0L))
      return;

    // Without a phone subscription, a slot with neither an id nor a serial ends the search.
    if (!phoneHasSubscription && ((getSubId(0) <= 0L && mu.string.isBlank(sim1Serial)) || (getSubId(1) <= 0L && mu.string.isBlank(sim2Serial))))
      return;

    // A missing or duplicate serial starts probing for the slot with no known id. subId1Val is 0
    // when the first slot has neither kind of id, so ids 1 to 100 are then tried on the first
    // slot, otherwise on the second.
    if (mu.string.isBlank(sim1Serial) || mu.string.isBlank(sim2Serial) || mu.string.equals(sim1Serial, sim2Serial)) {
      int subId1Val;
      mu.log.trace("subId " + subscriptionIds[0] + ", " + subscriptionIds[1]);

      subId1Val = (subscriptionIds[0] == -1 && getSubId(0) <= 0) ? 0 : 1;

      // probe subscription ids until both slots give distinct serials
      for (int i = 1; i <= 100; i++) {
        if (subId1Val != 0) {
          if (subscriptionIds[1] < 0) {
            sim2Map.put("subscriptionId", i);
            methodResponse = new CallExecutor(simSerialBuilder).execute(sim2Map);
            if (methodResponse.getException() != null)
              continue;
            raw2Serial = SimIdHelper.stripNonDigits((String) methodResponse.getVal(String.class));
            sim2Serial = SimIdHelper.hashSerial(raw2Serial);
          } else
            sim2Serial = null;
        } else if (subscriptionIds[0] < 0) {
          sim1Map.put("subscriptionId", i);
          methodResponse = new CallExecutor(simSerialBuilder).execute(sim1Map);
          if (methodResponse.getException() != null)
            continue;
          raw1Serial = SimIdHelper.stripNonDigits((String) methodResponse.getVal(String.class));
          sim1Serial = SimIdHelper.hashSerial(raw1Serial);
        } else
          sim1Serial = null;

        // A probe succeeds only when both hashed serials are non-blank and differ; that i is
        // stored as the slot's id. For example, known slot 1 serial A, with i = 2 reading a
        // different serial, sets subscriptionIds[1] = 2. A failed probe clears that slot's serial
        // and resets its id to -1.
        if (mu.string.isNotBlank(sim1Serial) && mu.string.isNotBlank(sim2Serial)
            && mu.string.notEquals(sim1Serial, sim2Serial)) {
          if (subId1Val != 0) {
            subscriptionIds[1] = i;
          } else {
            subscriptionIds[0] = i;
          }
          return;
        } else {
          if (subId1Val != 0) {
            sim2Serial = null;
            raw2Serial = null;
            subscriptionIds[1] = -1;
            sim2Map.put("subscriptionId", subscriptionIds[1]);
          } else {
            sim1Serial = null;
            raw1Serial = null;
            subscriptionIds[0] = -1;
            sim1Map.put("subscriptionId", subscriptionIds[0]);
          }
        }
      }
    }
  }

  /**
   * slotId here is the slotIds value, not always 0 or 1. The ICCID is stripped to digits and
   * returned only if it passes isValidSerial; otherwise null, and also null below API 22.
   */
  private String getSerialFromSubManager(int slotId) {

    if (Build.VERSION.SDK_INT < 22)
      return null;

    SubscriptionManager subManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    SubscriptionInfo subInfo = subManager.getActiveSubscriptionInfoForSimSlotIndex(slotId);

    if (subInfo != null) {
      String subString = SimIdHelper.stripNonDigits(subInfo.getIccId());
      mu.log.trace("finding sim serial from subManager serial:{}", subString);
      if (isValidSerial(subString))
        return subString;
    }
    return null;
  }

  /**
   * Used for serials despite the parameter name: all digits and at least 17 characters, so a
   * 16-digit value is rejected.
   */
  private boolean isValidSerial(String imsi) {
    return (mu.string.isNotBlank(imsi) && mu.string.isNumber(imsi) && imsi.length() > 16);
  }

  /**
   * Copies the current slot ids into both maps; it must rerun after loadDefaultSubscription
   * changes slotIds.
   */
  private void putSlotParams() {
    sim1Map.put("teleManager", teleBuilder);
    sim1Map.put("slotId", slotIds[0]);
    sim1Map.put("specialId", SimIdHelper.getSpecialSimId(0));

    sim2Map.put("teleManager", teleBuilder);
    sim2Map.put("slotId", slotIds[1]);
    sim2Map.put("specialId", SimIdHelper.getSpecialSimId(1));
  }

  /**
   * The telephony object for each slot, stored as "NAMED_SEED"; a failed call stores null.
   */
  private Object getSim1Object() {
    Response executeResponse = new CallExecutor(teleBuilder).execute(sim1Map);
    if (executeResponse.getException() == null)
      return executeResponse.getVal();
    return null;
  }

  private Object getSim2Object() {
    Response executeResponse = new CallExecutor(teleBuilder).execute(sim2Map);
    if (executeResponse.getException() == null)
      return executeResponse.getVal();
    return null;
  }

  /**
   * Skips slots with no known serial. When an off-hook method is bound, only its answer counts,
   * even if that call fails. Otherwise any call state other than CALL_STATE_IDLE, ringing
   * included, marks the slot active.
   */
  private SimInfo isSimCallActive(int slot) {
    Map map;
    map = (slot == 0) ? sim1Map : sim2Map;
    SimInfo obj = (slot == 0) ? simInSlot1 : simInSlot2;

    if (mu.string.isBlank(obj.serialNumber))
      return null;

    if (isOffHookBuilder != null) {
      Response response = new CallExecutor(isOffHookBuilder).execute(map);
      Boolean isOnCallOrRing = null;
      if (!response.hasException())
        isOnCallOrRing = (Boolean) response.getVal(boolean.class);

      if (isOnCallOrRing != null && isOnCallOrRing)
        return obj;
    } else if (callStateBuilder != null) {
      Response response = new CallExecutor(callStateBuilder).execute(map);
      Integer activeCall = null;
      if (!response.hasException())
        activeCall = (Integer) response.getVal(Integer.class);

      if (activeCall != null && activeCall != TelephonyManager.CALL_STATE_IDLE)
        return obj;
    }
    return null;
  }

  /**
   * The data state is always read with the second slot's arguments. DATA_DISCONNECTED there is
   * taken to mean the first slot carries data, so a connected second slot makes isDataSim(0) false
   * and isDataSim(1) true. A positive answer is recorded in the DATA_METHOD setting.
   */
  private boolean isDataSim(int slot) {
    Map simMap = (slot == 0) ? sim1Map : sim2Map;
    Response response = null;
    Integer preferredSubscription;

    ColumnSetting dataSetting = SimManager2.getInstance().settings.getProperty(EventType.DATA_METHOD);
    Json json = new Json();

    if (dataStateBuilder != null) {
      response = new CallExecutor(dataStateBuilder).execute(sim2Map);

      if (!response.hasException()) {
        preferredSubscription = (Integer) response.getVal(Integer.class);

        if (null == preferredSubscription) {
          mu.codeBug(new ResponseBugException("got null in data state of second sim"));
          return false;
        }
        mu.log.info("data state sim2:{}", preferredSubscription);
        boolean isInactive2 = (preferredSubscription == TelephonyManager.DATA_DISCONNECTED);
        mu.log.trace("got active slot from data state, isInactive2 is: " + isInactive2);
        if (slot == 0) {
          if ((isInactive2)) {
            dataSetting.recordValue(json, String.valueOf(true), "dataState", (long) slot, null, null);
            SimManager2.getInstance().settings.save();
          }
          return isInactive2;
        } else {
          if (!isInactive2) {
            dataSetting.recordValue(json, String.valueOf(true), "dataState", (long) slot, null, null);
            SimManager2.getInstance().settings.save();
          }
          return !isInactive2;
        }
      }
    }

    // Reached only when the data-state method is unbound or its call failed. The preferred value
    // is compared to the slot index, so 1 means the second slot. Values above 1 are recorded
    // against slot -1.
    if (prefDataSubBuilder != null) {
      mu.log.trace("reached in pref data subscription");
      response = new CallExecutor(prefDataSubBuilder).execute(simMap);
      if (!response.hasException()) {
        preferredSubscription = (Integer) response.getVal(Integer.class);

        if (null == preferredSubscription) {
          mu.codeBug(new ResponseBugException("got null in preferredDataSubscription"), "slot:{}", slot);
          return false;
        }
        json.put("preferredDataSubscription", preferredSubscription);
        if (preferredSubscription == slot) {
          mu.log.trace("got sim from pref data subscription for slot " + slot);

          dataSetting.recordValue(json, String.valueOf(preferredSubscription), "preferredDataSubscription", (long) slot, TelephonyUse.SLOT_ID, "Integer");
          SimManager2.getInstance().settings.save();
          return true;
        }

        if (preferredSubscription > 1) {
          mu.codeBug(new ResponseBugException("getting preferred Data"), "Subscription: {}", preferredSubscription);
          dataSetting.recordValue(json, String.valueOf(preferredSubscription), "preferredDataSubscription", (long) -1, null, "Integer");
          SimManager2.getInstance().settings.save();
        }
      }
    }
    return false;
  }

  /**
   * Compares the default network type with the second slot's type. The second slot is active when
   * its type is known, or equals a known default type. The result is then inverted for the first
   * slot, so a second slot on LTE makes isNetworkSlot(0) false and isNetworkSlot(1) true.
   */
  private boolean isNetworkSlot(int slot) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    int stateValue = telephonyManager.getNetworkType();
    boolean isInactive = (stateValue == TelephonyManager.NETWORK_TYPE_UNKNOWN);

    mu.log.info("state setOld in aliased function:" + stateValue);

    Response response = new CallExecutor(netTypeBuilder).execute(sim2Map);

    if (!response.hasException()) {
      Integer state2 = (Integer) response.getVal(Integer.class);
      // A null type counts as 0 before the comparison.
      state2 = (state2 != null) ? state2 : 0; // if state2 == null than set it to zero network state
      boolean isSlot2Active = ((state2 == stateValue && !isInactive) || state2 != TelephonyManager.NETWORK_TYPE_UNKNOWN);
      mu.log.debug("mainValue:" + stateValue,
          "slot:" + Arrays.toString(slotIds),
          "slot2Value:" + state2,
          "isInactive:" + isInactive,
          "slot2Active:" + isSlot2Active);
      return (slot == 0) != isSlot2Active;
    }

    return false;
  }

  private String getNetOperator(int slot) {
    return readBuilderValue(slot, this.netOperatorBuilder);
  }

  private String getImsi(int slot) {
    return readBuilderValue(slot, this.subscriberIdBuilder);
  }

  /**
   * Slot 0 uses the first map and any other slot the second; the value is turned into text only
   * when the call succeeded and returned non-null.
   */
  private String readBuilderValue(int slot, ReflectChainBuilder builder) {
    if (slot == 0) {
      Response response = new CallExecutor(builder).execute(sim1Map);
      // A null result gives null, not the text "null", so blank checks on IMSI and operator catch
      // it.
      return (response.getException() == null && response.getVal() != null) ? String.valueOf(response.getVal()) : null;
    } else {
      Response response = new CallExecutor(builder).execute(sim2Map);
      return (response.getException() == null && response.getVal() != null) ? String.valueOf(response.getVal()) : null;
    }
  }

  /**
   * Needs API above 19 and a bound builder. Every failure or null gives -1, and callers treat any
   * value of 0 or below as no id.
   */
  private long getSubId(int slot) {
    if (Build.VERSION.SDK_INT > 19 && subIdBySlotBuilder != null) {
      Response response;
      if (slot == 0) {
        response = new CallExecutor(subIdBySlotBuilder).execute(sim1Map);
        if (response.getException() != null)
          return -1l;
      } else {
        response = new CallExecutor(subIdBySlotBuilder).execute(sim2Map);
        if (response.getException() != null)
          return -1l;
      }
      Long subId = (Long) response.getVal(Long.class);
      return (subId != null) ? subId : -1l;
    } else
      return -1l;
  }

  /**
   * Turns a log's SIM id into a slot by id kind. Ids failing TelephonyUse.matches give null, and
   * only non-SMS_LOG cases are reported. SERIAL is hashed before lookup. SLOT_PLUS1 maps 1 to the
   * first slot and any other value to the second, without an operator refresh. SLOT_PLUS10 maps 1
   * or 10 to slot 0.
   */
  private SimInfo resolveSimById(TelephonyUse telephonyUse, String simId, EventType uses) {
    SimInfo obj;
    if (!telephonyUse.matches(simId)) {
      if (uses != EventType.SMS_LOG)
        mu.dataBug("INVALID_SIM_ID", "uses:{}, simId:{}, for:{} ", telephonyUse, simId, uses.toString());
      return null;
    }
    long simIdValue = -1;

    if (mu.string.isNumber(simId))
      simIdValue = mu.string.toLong(simId);

    switch (telephonyUse) {
      case SERIAL:
        simId = SimIdHelper.hashSerial(simId);
        return findSimBySerial(simId);

      case IMSI:
        return findByImsi(simId);

      case SLOT_ID:
        break;

      case SLOT_PLUS1:
        return (1 == simIdValue) ? simInSlot1 : simInSlot2;

      case SLOT_PLUS10:
        return getSimBySlot((1 == simIdValue) || (10 == simIdValue) ? 0 : 1);

      // With any subscription id known, the value picks the first slot on a match, and any other
      // value goes to the second slot. With none known, the learned log ids decide. When the value
      // matches neither and one slot's log id is unset, the value is saved as that slot's log id,
      // first slot first. For example, logId1 = -1, logId2 = 5 and simId 7 bind 7 to the first
      // slot.
      case SUB_ID:
        long subId1 = simInSlot1.subId;
        long subId2 = simInSlot2.subId;
        long subId1BySlot = simInSlot1.subIdBySlot;
        long subId2BySlot = simInSlot2.subIdBySlot;

        long logId1 = sim1Map.containsKey("logId") ? ((Number) sim1Map.get("logId")).longValue() : -1;
        long logId2 = sim2Map.containsKey("logId") ? ((Number) sim2Map.get("logId")).longValue() : -1;

        if (subId1 <= 0 && subId1BySlot <= 0 && subId2 <= 0 && subId2BySlot <= 0) {
          if (logId1 <= 0 && logId2 <= 0)
            break;
          else if (logId1 == simIdValue) {
            obj = getSimBySlot(0);
            return obj;
          } else if (logId2 == simIdValue) {
            obj = getSimBySlot(1);
            return obj;
          } else if (logId1 > 0 && logId2 > 0)
            return null;
          else if (logId1 == -1) {
            obj = getSimBySlot(0);

            if (mu.string.isBlank(obj.serialNumber))
              return null;

            SimManager2.getInstance().settings.putCallLogId(obj.serialNumber, simIdValue).save();
            sim1Map.put("logId", simIdValue);
            return obj;
          } else if (logId2 == -1) {
            obj = getSimBySlot(1);
            if (mu.string.isBlank(obj.serialNumber))
              return null;

            SimManager2.getInstance().settings.putCallLogId(obj.serialNumber, simIdValue).save();
            sim2Map.put("logId", simIdValue);
            return obj;
          }
          break;
        } else {
          obj = getSimBySlot((subId1 == simIdValue || subId1BySlot == simIdValue) ? 0 : 1);
          return obj;
        }

      default:
        return null;
    }

    // slot based ids, also used when sub ids could not resolve the sim
    if (mu.string.equals(simId, "ID_ZERO") || 0 == simIdValue)
      return getSimBySlot(0);
    else if (mu.string.equals(simId, "ID_ONE") || 1 == simIdValue)
      return getSimBySlot(1);
    else
      return null;
  }

  /**
   * Stores the operator only when it is numeric. It posts nothing while the slot's IMSI is blank,
   * otherwise exactly one of insert, remove or update with the SIM's JSON under "sancharSim".
   */
  private void updateSimInfo(int slot, boolean isInserted, boolean isRemoved) {
    String networkOperator = getNetOperator(slot);
    if (mu.string.isNotBlank(networkOperator) && mu.string.isNumber(networkOperator)) {
      if (slot == 0)
        simInSlot1.setNetworkOperator(networkOperator);
      else
        simInSlot2.setNetworkOperator(networkOperator);
    }
    SimInfo simInfo = (slot == 0) ? simInSlot1 : simInSlot2;

    if (mu.string.isBlank(simInfo.subscriberId))
      return;

    Json json = new Json();
    if (isInserted) {
      json.put("sancharSim", simInfo.toJson());
      mu.eventBus.post(mu, "Doorsanchar.SimInserted.EventId", json);
    } else if (isRemoved) {
      json.put("sancharSim", simInfo.toJson());
      mu.eventBus.post(mu, "Doorsanchar.SimRemoved.EventId", json);
    } else {
      json.put("sancharSim", simInfo.toJson());
      mu.eventBus.post(mu, "Doorsanchar.SimUpdated.EventId", json);
    }
  }

  /**
   * Infers the id kind. "ID_ZERO" and "ID_ONE" are slot ids. Longer values are tried as a serial
   * and then as an IMSI, and null is returned if neither matches. Short values: 10 or 11 on the
   * vendor slot layout are SLOT_PLUS10, 2 or more a subscription id, and 0 a slot id.
   */
  TelephonyUse guessIdType(String simId, EventType property) {
    if (mu.string.equals(simId, "ID_ONE") || mu.string.equals(simId, "ID_ZERO"))
      return TelephonyUse.SLOT_ID;

    if (simId.length() > 2) {
      mu.log.debug("simId " + simId + " prop " + property);
      SimInfo simInfo = findSimBySerial(SimIdHelper.hashSerial(simId));
      if (simInfo != null && mu.string.isNotBlank(simInfo.serialNumber))
        return TelephonyUse.SERIAL;

      simInfo = findByImsi(simId);
      if (simInfo != null && mu.string.isNotBlank(simInfo.serialNumber))
        return TelephonyUse.IMSI;

      return null;
    }

    int intV = mu.string.toInt(simId);

    if (SimIdHelper.isManufacturer(Manufacturer.HTC) && (slotIds[0] == 10 || slotIds[1] == 11)
        && (intV == 10 || intV == 11))
      return TelephonyUse.SLOT_PLUS10;

    if (intV >= 2)
      return TelephonyUse.SUB_ID;

    if (intV == 0)
      return TelephonyUse.SLOT_ID;

    // A 1 is ambiguous. On the manufacturer checked here with API 23 or later, no guess is made.
    // Without subscription info, live call, network and SMS events read it as a slot, and SMS_LOG
    // follows the call log's recorded use. With subscription info, a slot whose id equals 1 makes
    // it SUB_ID, except for SMS_RECEIVED.
    if (intV == 1) {
      if (mu.android.isDevice(Manufacturer.SAMSUNG) && Build.VERSION.SDK_INT >= 23)
        return null;

      if (!hasAnySubscription())
        if (property == EventType.NEW_CALL_OUT || property == EventType.OFF_HOOK_OUT || property == EventType.NEW_CALL_IN
            || property == EventType.NET_CONNECT || property == EventType.SMS_RECEIVED) {
          return TelephonyUse.SLOT_ID;
        } else if (property == EventType.SMS_LOG) {
          ColumnSetting column = SimManager2.getInstance().settings.getProperty(EventType.CALL_LOG);
          return (column.getUses() == null || column.getUses() == TelephonyUse.SUB_ID) ? null : TelephonyUse.SLOT_ID;
        } else
          return null;

      if (simInSlot1.subIdBySlot == 1 || simInSlot2.subIdBySlot == 1
          || simInSlot1.subId == 1 || simInSlot2.subId == 1) {
        return (property != EventType.SMS_RECEIVED) ? TelephonyUse.SUB_ID : null;
      }
      return TelephonyUse.SLOT_ID;
    }
    return null;
  }

  /**
   * A recorded IMSI argument use decides at once. A non-dual interface needs no argument and gets
   * null. Otherwise getSubIdBySlot is rebound with a "slotId" argument, and both maps are seeded
   * with the telephony object so getSubId works. The two-SIM or one-SIM search then decides.
   */
  private String getChooseArgType() {
    ColumnSetting property = SimManager2.getInstance().settings.getProperty(EventType.IMSI_METHOD_ARGS);
    TelephonyUse uses = property.getUses();
    if (uses != null)
      return (uses == TelephonyUse.SLOT_ID) ? "slotId" : (uses == TelephonyUse.SUB_ID) ? "subscriptionId" : null;

    if (!dualInterface) {
      mu.log.trace("indeInterface, no param required");
      return null;
    }

    boolean firstSimState = getSimState(0).first;
    boolean secondSimState = getSimState(1).first;

    Map doorsanchar = DoorsConfig.getInstance().getTelephonyMethods();
    boolean dualInterface = this.dualInterface;
    boolean hasSuffix = mu.string.isNotBlank(this.methodSuffix);
    subIdBySlotBuilder = findMethodBuilder(getTeleObject().getClass(), (String[]) doorsanchar.get("getSubIdBySlot"), "slotId", dualInterface, hasSuffix);

    if (subIdBySlotBuilder == null)
      subIdBySlotBuilder = findMethodBuilder(getTeleObject().getClass(), (String[]) doorsanchar.get("getSubIdBySlot"), "slotId", dualInterface, false);

    sim1Map.put("NAMED_SEED", getTeleObject());
    sim2Map.put("NAMED_SEED", getTeleObject());

    if ((firstSimState && secondSimState))
      return getChooseTeleArgType();

    return chooseArgForSlots(firstSimState, secondSimState);
  }

  /**
   * Decides whether per-slot methods take a slot index or a subscription id by calling the IMSI
   * method with both and comparing. "subscriberId" is preferred, but "subscriberIdLte" is used
   * when the first gives nothing for all four calls. Most outcomes are recorded in the
   * IMSI_METHOD_ARGS setting so later runs skip the search.
   */
  private String getChooseTeleArgType() {
    ColumnSetting imsiSetting = SimManager2.getInstance().settings.getProperty(EventType.IMSI_METHOD_ARGS);
    Json json = new Json();
    String argType;
    Object callObject = getTeleObject();

    if (callObject == null)
      return "slotId";

    Map doorsanchar = DoorsConfig.getInstance().getTelephonyMethods();
    Map imsiMap = findMethodBuilderMap(callObject.getClass(), (String[]) doorsanchar.get("subscriberId"));
    Map imsiLteMap = findMethodBuilderMap(callObject.getClass(), (String[]) doorsanchar.get("subscriberIdLte"));
    Map argMap = (imsiMap != null) ? imsiMap : imsiLteMap;
    subscriberIdMethodName = (imsiMap != null) ? "subscriberId" : "subscriberIdLte";

    if (argMap == null)
      return "slotId";

    ReflectChainBuilder imsiBuilder = (ReflectChainBuilder) argMap.get("builder");
    argType = (String) argMap.get("argType");

    // No subscription source at all means only slot indexes can work.
    if (!phoneHasSubscription && getSubId(0) <= 0L && getSubId(1) <= 0L) {
      imsiSetting.recordValue(json, "0", "slotId", 0l, TelephonyUse.SLOT_ID, argType);
      SimManager2.getInstance().settings.save();

      mu.log.trace("using slotId as argument, as phone does not have any subId");
      return "slotId";
    }

    Long subId1 = (subscriptionIds[0] > 0) ? (long) subscriptionIds[0] : getSubId(0);
    Long subId2 = (subscriptionIds[1] > 0) ? (long) subscriptionIds[1] : getSubId(1);

    int subId1Val = subId1.intValue();
    int subId2Val = subId2.intValue();


    String imsiSubId1 = getValForBuilder(subId1Val, imsiBuilder, callObject);
    String imsiSubId2 = getValForBuilder(subId2Val, imsiBuilder, callObject);
    String imsi1 = getValForBuilder(0, imsiBuilder, callObject);
    String imsi2 = getValForBuilder(1, imsiBuilder, callObject);

    if (imsiMap != null && imsiLteMap != null) { // fall back to subscriberIdLte when subscriberId gives no imsi at all
      if (mu.string.isBlank(imsi1) && mu.string.isBlank(imsi2) && mu.string.isBlank(imsiSubId1) && mu.string.isBlank(imsiSubId2)) {
        imsiBuilder = (ReflectChainBuilder) imsiLteMap.get("builder");
        argType = (String) imsiLteMap.get("argType");
        subscriberIdMethodName = "subscriberIdLte";

        imsiSubId1 = getValForBuilder(subId1Val, imsiBuilder, callObject);
        imsiSubId2 = getValForBuilder(subId2Val, imsiBuilder, callObject);
        imsi1 = getValForBuilder(0, imsiBuilder, callObject);
        imsi2 = getValForBuilder(1, imsiBuilder, callObject);
      }
    }

    int simState1 = (Integer) getSimState(0).second;
    int simState2 = (Integer) getSimState(1).second;

    String argValue;
    // When both ids are above 1 and either both states differ from NOT_READY or the slot reads
    // give distinct IMSIs, subscription ids are used only if they also give distinct IMSIs. For
    // example, ids 3 and 4 with different IMSIs give "subscriptionId". Other cases return
    // "subscriptionId" without recording it.
    if (subId1Val > 1 && subId2Val > 1) {
      if (simState1 != TelephonyManager.SIM_STATE_NOT_READY && simState2 != TelephonyManager.SIM_STATE_NOT_READY
          || (!mu.string.isBlank(imsi1) || !mu.string.isBlank(imsi2)) && !mu.string.equals(imsi1, imsi2)) {
        argValue = (!mu.string.isBlank(imsiSubId1) && !mu.string.isBlank(imsiSubId2) && !mu.string.equals(imsiSubId1, imsiSubId2)) ? "subscriptionId" : "slotId";

        mu.log.trace("using " + argValue + " as argument , as phone does have both subId > 1");

        imsiSetting.recordValue(json, (mu.string.equals(argValue, "slotId")) ? "0" : String.valueOf(subId1), argValue, 0l, (mu.string.equals(argValue, "slotId")) ? TelephonyUse.SLOT_ID : TelephonyUse.SUB_ID, argType);
        SimManager2.getInstance().settings.save();

        return argValue;
      }
      return "subscriptionId";
    }

    // Nothing readable either way: slot ids are chosen only if both slots have a positive id by
    // slot, otherwise null.
    if (mu.string.isBlank(imsiSubId1) && mu.string.isBlank(imsiSubId2) && mu.string.isBlank(imsi1) && mu.string.isBlank(imsi2)) {
      if (getSubId(0) > 0L && getSubId(1) > 0L) {
        imsiSetting.recordValue(json, "0", "slotId", 0l, TelephonyUse.SLOT_ID, argType);
        return "slotId";
      }
      return null;
    }

    // Both argument kinds give distinct IMSIs, so SubscriptionManager ICCIDs settle the order.
    // When those ICCIDs look like serials (over 16 characters), the serial method is read instead
    // of the IMSI. A value read with the first id that differs from the first slot's ICCID means
    // slot ids are used. A slot-0 value equal to the second slot's ICCID means subscription ids
    // are used.
    if (!mu.string.isBlank(imsi1) && !mu.string.isBlank(imsi2) && !mu.string.equals(imsi1, imsi2)) {
      if (!mu.string.isBlank(imsiSubId1) && !mu.string.isBlank(imsiSubId2) && !mu.string.equals(imsiSubId1, imsiSubId2)) {
        if (phoneHasSubManager) {
          String imsiFromSM1 = getIccIdForSlot(0), imsiFromSM2 = getIccIdForSlot(1);

          /* subscription manager may give the sim serial, so compare serials instead of imsis */
          if ((mu.string.isNotBlank(imsiFromSM1) && imsiFromSM1.length() > 16) || (mu.string.isNotBlank(imsiFromSM2) && imsiFromSM2.length() > 16)) {
            Map simSerial = findMethodBuilderMap(callObject.getClass(), (String[]) doorsanchar.get("simSerial"));
            imsiBuilder = (ReflectChainBuilder) simSerial.get("builder");
            imsiSubId1 = getValForBuilder(subId1Val, imsiBuilder, callObject);
            imsi1 = getValForBuilder(0, imsiBuilder, callObject);

            mu.log.trace("subManager is giving sim serial, changing imsi to serial, imsiSM1 {}" + imsiFromSM1 + " imsiSM2{}" + imsiFromSM2 + " imsiX1{}" + imsiSubId1 + " imsi0{}" + imsi1);
          }
          if (mu.string.notEquals(imsiFromSM1, imsiSubId1)) {
            imsiSetting.recordValue(json, "0", "slotId", 0l, TelephonyUse.SLOT_ID, argType);
            SimManager2.getInstance().settings.save();

            mu.log.trace("using slotId as argument checking from imsiFromSM and order is wrong {}", imsiFromSM1 + ", " + imsiSubId1);
            return "slotId";
          }
          // sim2 check
          if (mu.string.equals(imsi1, imsiFromSM2)) {
            mu.log.trace("using subId as argument");
            imsiSetting.recordValue(json, String.valueOf(subId2), "subscriptionId", 1l, TelephonyUse.SUB_ID, argType);
            SimManager2.getInstance().settings.save();

            return "subscriptionId";
          }
        }
        // Unrecorded guess, so the search runs again on a later setup.
        argValue = (getSubId(0) > 0L) ? "slotId" : "subscriptionId";
        mu.log.trace("using " + argValue + " as argument but not reliable");
        return argValue;
      }

      // Slot reads are distinct but id reads are blank or equal, so slot indexes are used.
      imsiSetting.recordValue(json, "0", "slotId", 0l, TelephonyUse.SLOT_ID, argType);
      SimManager2.getInstance().settings.save();

      mu.log.trace("using slotId as argument as phone has blank or same imsi for subIds");
      return "slotId";
    }

    // Slot reads are blank or equal, so subscription ids are used and recorded with the first id.
    imsiSetting.recordValue(json, String.valueOf(subId1), "subscriptionId", 0l, TelephonyUse.SUB_ID, argType);
    SimManager2.getInstance().settings.save();

    mu.log.trace("using subId as argument as phone has same or blank imsi for slotId");
    return "subscriptionId";
  }

  /**
   * Same decision for one SIM or none. With no SIM, subscription ids are chosen only when there is
   * a phone subscription but no id-by-slot method. "subscriberIdLte" is preferred here, unlike the
   * two-SIM search. The IMSI is read with the inserted slot's id and with 0, 1 and 2.
   */
  private String chooseArgForSlots(boolean firstSimState, boolean secondSimState) {

    if (!firstSimState && !secondSimState)
      return (subIdBySlotBuilder == null && phoneHasSubscription) ? "subscriptionId" : "slotId";

    ColumnSetting imsiSetting = SimManager2.getInstance().settings.getProperty(EventType.IMSI_METHOD_ARGS);
    Json json = new Json();
    String argType;
    Object callObject = getTeleObject();

    if (callObject == null)
      return "slotId";

    Map doorsanchar = DoorsConfig.getInstance().getTelephonyMethods();
    Map imsiMapLte = findMethodBuilderMap(callObject.getClass(), (String[]) doorsanchar.get("subscriberIdLte"));
    subscriberIdMethodName = "subscriberIdLte";

    if (imsiMapLte == null) {
      imsiMapLte = findMethodBuilderMap(callObject.getClass(), (String[]) doorsanchar.get("subscriberId"));
      subscriberIdMethodName = "subscriberId";
    }

    if (imsiMapLte == null)
      return "slotId";

    ReflectChainBuilder imsiLteBuilder = (ReflectChainBuilder) imsiMapLte.get("builder");
    argType = (String) imsiMapLte.get("argType");

    if (!phoneHasSubscription && getSubId(0) <= 0L && getSubId(1) <= 0L) {
      imsiSetting.recordValue(json, firstSimState ? "0" : "1", "slotId", (long) (firstSimState ? 0 : 1), TelephonyUse.SLOT_ID, argType);
      SimManager2.getInstance().settings.save();

      mu.log.trace("using slotId as argument, as phone does not have any subId");
      return "slotId";
    }

    Long trusedSubId = (firstSimState) ? ((subscriptionIds[0] > 0) ? (long) subscriptionIds[0] : getSubId(0)) :
        ((subscriptionIds[1] > 0) ? (long) subscriptionIds[1] : getSubId(1));

    int subId = trusedSubId.intValue();

    String imsi = getValForBuilder(subId, imsiLteBuilder, callObject);
    String imsi1 = getValForBuilder(0, imsiLteBuilder, callObject);
    String imsi2 = getValForBuilder(1, imsiLteBuilder, callObject);
    String imsi3 = getValForBuilder(2, imsiLteBuilder, callObject);

    // Blank reads for 0 and 1, or the same IMSI for every argument, mean the method ignores the
    // slot index, so subscription ids are recorded.
    if ((mu.string.isBlank(imsi1) && mu.string.isBlank(imsi2)) || (mu.string.equals(imsi1, imsi2) && mu.string.equals(imsi1, imsi3) && mu.string.equals(imsi1, imsi))) {
      imsiSetting.recordValue(json, String.valueOf(trusedSubId), "subscriptionId", (long) (firstSimState ? 0 : 1), TelephonyUse.SUB_ID, argType);
      SimManager2.getInstance().settings.save();

      mu.log.trace("using subId as argument as phone has blank imsi for 0 and 1 or all imsis are same");
      return ("subscriptionId");
    }

    String argValue;

    // With the first slot inserted, slot ids are used only when slot 0 gives an IMSI and slot 1
    // gives none.
    if (firstSimState) {
      argValue = (mu.string.isNotBlank(imsi1) && mu.string.isBlank(imsi2)) ? "slotId" : "subscriptionId";

      mu.log.trace("using " + argValue + " as argument as first slot prsent");

      imsiSetting.recordValue(json, (mu.string.equals(argValue, "slotId")) ? "0" : String.valueOf(trusedSubId), argValue, 0l, (mu.string.equals(argValue, "slotId")) ? TelephonyUse.SLOT_ID : TelephonyUse.SUB_ID, argType);
      SimManager2.getInstance().settings.save();
      return argValue;
    }
    // Only the second slot is inserted here; an id above 1 picks the kind from the slot reads, and
    // otherwise an unrecorded guess is returned.
    if (subId > 1) {
      argValue = (!mu.string.isNotBlank(imsi1) && !mu.string.isNotBlank(imsi2)) ? "subscriptionId" : "slotId";
      mu.log.trace("using " + argValue + " as argument as subId > 1");

      imsiSetting.recordValue(json, (mu.string.equals(argValue, "slotId")) ? "1" : String.valueOf(trusedSubId), argValue, 1l, (mu.string.equals(argValue, "slotId")) ? TelephonyUse.SLOT_ID : TelephonyUse.SUB_ID, argType);
      SimManager2.getInstance().settings.save();

      return argValue;
    }
    argValue = (getSubId(1) > 0L) ? "slotId" : "subscriptionId";
    mu.log.trace("using " + argValue + " as argument but not reliable");
    return argValue;
  }

  /**
   * Tries the second slot's arguments first and falls back to the first slot's, as
   * bindSubscriptionMethods does.
   */
  private Object getTeleObject() {
    Response response = new CallExecutor(teleBuilder).execute(sim2Map);

    if (response.getException() != null && response.getVal() == null) {
      response = new CallExecutor(teleBuilder).execute(sim1Map);
    }

    if (response.getException() != null && response.getVal() == null) {
      mu.codeBug(new ResponseBugException("object is null in getTeleObject"));
      return null;
    }
    return response.getVal();
  }

  /**
   * Always names the argument "slotId", because getValForBuilder passes both slot indexes and
   * subscription ids under that key.
   */
  private Map findMethodBuilderMap(Class<?> teleClass, String[] methodNames) {
    boolean hasSuffix = mu.string.isNotBlank(methodSuffix);
    Map resultantMap = findBuilderMap(teleClass, methodNames, "slotId", hasSuffix);

    if (resultantMap == null && hasSuffix)
      resultantMap = findBuilderMap(teleClass, methodNames, "slotId", false);

    return resultantMap;
  }

  /**
   * The int goes in under "slotId" whether it is a slot index or a subscription id, which lets one
   * builder be probed with both kinds.
   */
  private String getValForBuilder(int slot, ReflectChainBuilder builder, Object obj) {
    if (builder == null) {
      mu.codeBug(new ResponseBugException("imsiBuilder is null in getValForBuilder"));
      return null;
    }

    Map map = new HashMap();
    map.put("NAMED_SEED", obj);
    map.put("slotId", slot);

    Response response = new CallExecutor(builder).execute(map);

    if (!response.hasException()) {
      return (String) response.getVal(String.class);
    } else
      return null;
  }

  /**
   * Returns the ICCID unchanged, without stripping non-digits, or null when the slot has no active
   * subscription.
   */
  @TargetApi(22)
  private String getIccIdForSlot(int slot) {
    SubscriptionManager subManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    SubscriptionInfo subInfo = subManager.getActiveSubscriptionInfoForSimSlotIndex(slot);
    String data;
    if (subInfo != null)
      data = subInfo.getIccId();
    else
      data = null;
    return data;
  }

  /**
   * Matches only long or int one-argument methods, long first, and records "Long" or "Integer" as
   * the argument type stored with recorded choices.
   */
  private Map findBuilderMap(Class<?> teleClass, String[] methodNames, String argName, boolean hasSuffix) {
    for (String methodName : methodNames) {
      if (hasSuffix)
        methodName = methodName + methodSuffix;
      Method method = ReflectUtils.getMethod(teleClass, methodName, long.class);
      if (method != null) {
        Map map = new HashMap(2);
        map.put("builder", ReflectChainBuilder.seedObject().method(methodName).namedArg(long.class, argName).stepDone());
        map.put("argType", "Long");
        return map;
      }

      method = ReflectUtils.getMethod(teleClass, methodName, int.class);
      if (method != null) {
        Map map = new HashMap(2);
        map.put("builder", ReflectChainBuilder.seedObject().method(methodName).namedArg(int.class, argName).stepDone());
        map.put("argType", "Integer");
        return map;
      }
    }
    return null;
  }

  /**
   * Counts inserted slots and phone accounts whose id is either a valid serial of over 16
   * characters or a number from 1 to 99. A mismatch is reported only when the handle list size
   * also differs from the slot count; nothing is changed.
   */
  @TargetApi(21)
  private void validateSimCount() {

    if (Build.VERSION.SDK_INT <= 19) {
      mu.log.trace("less than kitkat no need to validate simState");
      return;
    }

    int simCountBySimState = 0;

    if ((getSimState(0).first))
      simCountBySimState++;

    if ((getSimState(1).first))
      simCountBySimState++;

    mu.log.trace("simCount by simState{}", simCountBySimState);

    TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
    if (tm == null)
      return;

    Json extras = DoorsConfig.getInstance().getTelephonyExtraMethods();
    Method allAccount = ReflectUtils.getMethod(tm.getClass(), extras.optString("allPhoneAccountHandles", null));

    if (allAccount != null) {
      mu.log.trace("found method {}", extras.optString("allPhoneAccountHandles", null));
      List<PhoneAccountHandle> accountHandles = (List<PhoneAccountHandle>) ReflectUtils.executeDontReport(allAccount, tm);

      Method id = ReflectUtils.getMethod(PhoneAccountHandle.class, extras.optString("getId", null));

      int countByPhoneAccount = 0;

      if (id != null && accountHandles != null) {
        for (PhoneAccountHandle handle : accountHandles) {
          String subId = (String) ReflectUtils.executeDontReport(id, handle);
          if (mu.string.isNotBlank(subId) && subId.length() > 16) {
            if (isValidSerial(SimIdHelper.stripNonDigits(subId)))
              countByPhoneAccount++;
          } else {
            long subIdValue = mu.string.isNumber(subId) ? Long.parseLong(subId) : -1;
            if ((int) subIdValue > 0 && (int) subIdValue < 100)
              countByPhoneAccount++;
          }
        }
      }
      mu.log.trace("count:{}, countByPh:{}", simCountBySimState, countByPhoneAccount);
      if (simCountBySimState != countByPhoneAccount && accountHandles != null && accountHandles.size() != simCountBySimState)
        mu.dataBug("SIM_COUNT_MISMATCH", "sim state count:{}, ph count:{}, list size:{}", simCountBySimState, countByPhoneAccount, accountHandles.size());

      if (accountHandles != null)
        mu.log.trace("listPhoneAccountSize:{}", accountHandles.size());
    } else
      mu.log.warn("method not found {}", extras.optString("allPhoneAccountHandles", null));
  }

  /**
   * Runs for the event subscribed in init; setup does not subscribe.
   */
  private void onEvent(String eventName, Json eventData) {

    switch (eventName) {
      case "Android.ScheduleTask":
        runSimSetter();
        break;
    }
  }

  /**
   * Only success responses for the current task id count. Once both slots are identified the task
   * is cancelled. Otherwise the setter reruns, and the window ends 3000 before start + 300000, so
   * a tick arriving just short of that point still ends it.
   */
  private void onResponse(int requestId, ResponseCode resCode, Json resData) {
    if (setterTaskId != requestId || resCode != ResponseCode._SUCCESS_) {
      mu.log.warn("Invalid response requestId:{}, expectedId:{}, code:{}, res:{}", requestId, setterTaskId, resCode, resData);
      return;
    }

    if (!isUnKnownSim1 && !isUnKnownSim2) {
      mu.log.info("sim setter timer task cancelled");
      mu.asyncBus.cancel(mu, setterTaskId);
      setterStartTime = 0l;
      return;
    }

    mu.log.info("sim setter timer task");
    runSimSetter();

    if (setterStartTime > 0L && mu.date.getTime() >= setterStartTime + 300000 - 3000) {
      Pair<Boolean, Integer> simState1 = getSimState(0);
      Pair<Boolean, Integer> simState2 = getSimState(1);
      boolean inserted1 = simState1.first;
      boolean inserted2 = simState2.first;

      mu.log.info("finishing setter task with first slot {}, second slot {}", inserted1, inserted2);

      // A still-unknown slot that reports READY at the end is reported as a setter failure.
      if ((isUnKnownSim1 && (int) simState1.second == TelephonyManager.SIM_STATE_READY)
          || (isUnKnownSim2 && (int) simState2.second == TelephonyManager.SIM_STATE_READY))
        mu.dataBug("SIM_SETTING_FAILED", "Unable to set sims after 5 minutes");

      setterStartTime = 0;
      mu.asyncBus.cancel(mu, setterTaskId);

      // If inserted SIMs still cannot be told apart by serial, handling goes back to
      // TelephonySpotter.init.
      if ((inserted1 || inserted2) && ((inserted1 && inserted2
          && mu.string.equals(simInSlot1.serialNumber, simInSlot2.serialNumber)) ||
          (mu.string.isBlank(simInSlot1.serialNumber) && mu.string.isBlank(simInSlot2.serialNumber)))) {
        mu.log.error("unable to find sims after timer task got over");
        TelephonySpotter.getInstance().init();
      }
    }
  }
}

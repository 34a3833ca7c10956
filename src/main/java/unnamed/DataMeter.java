/*
 * Meters mobile and Wi-Fi data usage per SIM and per app, and answers usage queries as Json. init
 * recovers or seeds a stored snapshot of device counters. After that, subscribed events and two
 * interval timers take new snapshots and pass them to processNowSnapshot. It either updates
 * pending per-interface buckets or, when a half-hour slot ends, writes them into the current-day
 * accumulator, and on a date change moves that into a DayRecord row. On API 23 and above most
 * queries read NetworkStatsManager summaries directly; below that they read the accumulator, the
 * pending buckets and the DayRecord table, while slot0 and slot1 hold per-SIM balance state fed by
 * account markers.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.util.Pair;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import unnamed.TableSchema.Operator;

/**
 * Most public queries check enabled first and return an empty or error result when metering is
 * off.
 */
public class DataMeter implements DataStore {
 
  /**
   * Shared service hub for logging, dates, strings, the event and async buses and the account
   * directories; it is obtained once for the class.
   */
  private static final MuEnvironment services = MuEnvironment.get("DataMeter");
 
  /**
   * Network subtypes an account may list to count as metered; isMeteringAccount matches them
   * ignoring case, so any other subtype rejects the account.
   */
  private static List supportedNetworks = Arrays.asList("2g", "3g", "4g", "unlimited");
 
  /**
   * Created lazily by getDefault and null until the first call.
   */
  private static DataMeter instance = null;
 
  /**
   * Module settings passed to init; also holds the flag that marks the one-time backfill summary
   * as sent, and is written back through saveModuleSetting.
   */
  private Json settings;
  /**
   * True only after init finds the stats reader supported; while false, most queries return empty
   * or notSupported results.
   */
  private boolean enabled;
 
  /**
   * Last known connection type; null until init sees no internet (NO_DATA) or an internet event
   * sets it, and isLiveSim treats anything but MOBILE as not live.
   */
  private ConnectionType netType;

  /**
   * Reads device counters into UsageSnapshot objects and resets its baseline.
   */
  private DataStatsReader snapshotFactory;
 
  /**
   * Interface lists, diff reporting and retention values from generic client config; rebuilt when
   * that config syncs.
   */
  private DataGcConfig config;
 
  /**
   * Persisted state: the last snapshot, the slot base, the SIM base, the live serial and network
   * generation, and the pending per-interface buckets not yet written into a half-hour slot.
   */
  private DataSharedPrefs snapshotStore;
 
  /**
   * Balance and marker state for the SIMs in slots 0 and 1; either may be null, and lookups match
   * a serial against both.
   */
  private LiveSimStruct slot0, slot1;
 
  /**
   * Whether the hotspot is on; passed to SIM diffs, and only changed after usage from before a
   * toggle has been committed.
   */
  private boolean hotspotOn;
 
  /**
   * Ids returned by asyncBus for the refresh timer and the speed timer, used both to cancel them
   * and to tell their responses apart in onResponse; speedTicks counts speed responses since the
   * speed timer last started.
   */
  private int internetTimerId, speedTimerId, speedTicks;
  /**
   * Chooses the refresh period: 1 minute when true, 5 minutes when false.
   */
  private boolean screenOn;
 
  /**
   * True when the persistent notification pref is "speed"; gates the speed timer.
   */
  private boolean speedNotify;
 
  /**
   * Speed poll period in ms from config, defaulting to 1000, and the device byte total at the
   * previous poll, where -1 means there was no previous poll.
   */
  private long speedIntervalMs, lastSpeedTotal;
 
  /**
   * Returns the one shared instance, creating it on the first call; env on later calls has no
   * effect, and the instance holds no usable state until init runs.
   */
  public static DataMeter getDefault(MuEnvironment env) {
 
    if (instance == null)
      instance = new DataMeter(env);
    return instance;
 
  }
 
  /**
   * All state is set up in init.
   */
  private DataMeter(MuEnvironment env) {}
 
  @Override
  public void init(Json json, boolean allowClearText, boolean isDeviceUnlocked, boolean isBootRun) {
 
    services.log.info("DataMeter Init");
    // A null json becomes an empty Json so later settings reads and writes don't hit null.
    settings = (json != null) ? json : new Json();
    enabled = false;
 
    snapshotFactory = new DataStatsReader();
    // On an unsupported device the method ends here: enabled stays false, config and snapshotStore
    // stay null and no events are subscribed.
    if (!snapshotFactory.isSupported()) return;
 
    enabled = true;
    config = new DataGcConfig();
    snapshotStore = new DataSharedPrefs();
 
    // Persisted snapshots and buckets must be loaded before anything below reads them.
    snapshotStore.load();
 
    UsageSnapshot lastSnap = snapshotStore.getLastSnapshot();
    long time = services.date.getTime();
 
    if (lastSnap == null) {
 
      // First run, nothing stored yet.
      services.log.trace("First run, no last snapshot");
 
      // This will ensure that we record device counters at this point.
      snapshotFactory.resetCounters(null, isAppLevelSupported());
 
      // The first snapshot becomes the slot base that later snapshots are diffed against.
      UsageSnapshot curSnap = snapshotFactory.takeSnapshot(config, time);
      snapshotStore.commitSlotSnapshot(curSnap);
 
    } else {
 
      // Normal recovery case.
      services.log.trace("Recovery mode");
 
      // Totals from the stored snapshot, used to spot counters that went backwards.
      DataSnap lastTotal = lastSnap.getSimTotal(), lastWifiTotal = lastSnap.getWifiTotal();
 
      // Check if device was rebooted by comparing values.
      Map iSet = new HashMap();
      iSet.put(SourceType.MOBILE_TYPE, config.mobileIfaces);
      iSet.put(SourceType.WIFI_TYPE, config.wifiIfaces);
      iSet.put(SourceType.IGNORED_TYPE, config.ignoredIfaces);
 
      // Reads fresh counters split into mobile, Wi-Fi and ignored interfaces; first is compared
      // with the stored Wi-Fi total and second with the stored SIM total.
      Pair snaps = snapshotFactory.computeDiffs(iSet, new DataSnap(), new DataSnap(), config.ignorePrefixes);
      // A fresh total below the stored one is read as a reboot. For example, a stored SIM total of
      // 500 MB against a fresh 20 MB gives true; equal or higher readings on both sides mean only
      // the process restarted.
      boolean isReboot = (((DataSnap) snaps.second).getTotal() < lastTotal.getTotal()
              || ((DataSnap) snaps.first).getTotal() < lastWifiTotal.getTotal());
 
      services.log.trace("reboot: {}", isReboot);
      if (isReboot) {
 
        // Pending usage up to the last stored snapshot is committed and the store reset before the
        // counters are reset, so that usage is kept.
        rebootSnapshot(lastSnap);
 
        // After storing all previous data, reset the counters.
        snapshotFactory.resetCounters(null, isAppLevelSupported());
 
        // Commit snapshot to all buckets as it was done after boot.
        UsageSnapshot snapNow = snapshotFactory.takeSnapshot(config, time);
        // Processed like any other snapshot, so a reboot that crossed a slot or a day writes the
        // pending usage out here.
        processNowSnapshot(snapNow, false, "Reboot");
 
      } else {
 
        // With no reboot the stored snapshot is passed in, so the reader keeps that baseline
        // instead of starting from the current counters.
        snapshotFactory.resetCounters(lastSnap, isAppLevelSupported());
 
        UsageSnapshot snapNow = snapshotFactory.takeSnapshot(config, time);
        processNowSnapshot(snapNow, false, "Restart");
      }
    }
 
    // Otherwise netType stays null until the first internet event, and no SIM counts as live
    // before then.
    if (!services.android.isInternetActive())
      netType = ConnectionType.NO_DATA;
 
    // -1 makes the first speed post report 0 instead of the whole device total.
    lastSpeedTotal = -1;
    String pref = (String) services.app.getClientPref("ClientPref.notifyPersistent", "off");
    speedNotify = services.string.equals(pref, "speed");
 
    // A missing config value gives a 1000 ms poll.
    speedIntervalMs = services.ad.master.getGenericClientValue("DATA_METER_CONFIG", "DATA_SPEED_KEY")
            .optLong("speedTimerIntervalInMillis", 1000);
    // Subscribed last, after the store is loaded and recovered, so no handler runs against a
    // partly set up meter.
    services.eventBus.subscribe(this, "Doorsanchar.Internet.EventId", "Android.ShutDown", "Android.DayChange",
            "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId", "Vaaduka.AccountRemoved.eventId",
            "Vaaduka.SimInserted.eventId", "Android.ScreenOff", "Android.UserPresent", "Android.HalfHour",
            "HotspotConnectivity.EventId", "Master.SyncData.eventId", "UPDATE_CLIENT_PREF", "Android.ScreenOn");
 
  }
 
  @Override
  public List getSchemas() {
    List schemas = new ArrayList();
    schemas.add(DayRecord.getSchema());
    return schemas;
  }
 
  @Override
  public Map getModelCategories() {
    Map map = new HashMap();
    // These keys are the same strings used in the CurrentDayData.find and hardDelete calls below.
    map.put("DATA_METER_CUR_DAY", CurrentDayData.class);
    map.put("DATA_METER_MARKER", MarkerStore.class);
    return map;
  }
 
  /**
   * An account is metered only if metering is enabled, its type is DATA, it lists "unlimited" or
   * has a bestBalance, and every subtype is one of supportedNetworks. For example, subtypes ["4g"]
   * with a bestBalance pass, while ["4g", "roaming"] fail on the second entry.
   */
  public boolean isMeteringAccount(Json acc) {
 
    if (!enabled)
      return false;
 
    if (acc.opt("accountType") != AccountType.DATA)
      return false;
 
    JsonArray types = acc.optStringList("subtypes");
    if (!services.string.equalsAnyIgnoreCase("unlimited", types)
            && !acc.containsKey("bestBalance"))
      return false;
 
    // One unsupported subtype rejects the whole account.
    for (String type : (Iterable<String>) types) {
 
      if (!services.string.equalsAnyIgnoreCase(type, supportedNetworks))
        return false;
    }
 
    String src = acc.getString("source");
    Json jSim = services.ad.vaaduka.getActiveVaadukaSimJsonBySerial(acc.getString("simSerial"));
 
    // For SIMs whose op isn't "RJ", asserT checks that the account wasn't parsed from SMS; this
    // check does not feed the returned value.
    if (jSim != null) {
      if (services.string.notEquals(jSim.getString("op"), "RJ")) {
 
        services.asserT(services.string.notEquals(src, ParseSource.SMS.value),
 
                "Source is sms for metering data account");
      }
    }
    return true;
  }
 
  /**
   * Json keyed by date stamp with total bytes per completed day for the interface.
   */
  public Json getCompletedDayWiseTotalUsage(String iface, int days) {
 
    Json retJson = new Json();
    if (!enabled)
      return retJson;
 
    if (isAppLevelSupported()) {
 
      // Without usage-access permission the result is empty, not partial.
      if (!PermissionGroup.APPS_USAGE.hasPermission())
        return retJson;
 
      long dayTime = services.date.getTime();
 
      // i starts at 1, so the window runs from yesterday back; days = 3 gives three keys, for one,
      // two and three days back.
      for (int i = 1; i <= days; i++) {
 
        String dateStamp = services.date.getDateStamp(services.date.addDay(dayTime, -i));
        // Sums rx and tx of the SIM's mobile stats for that day's window.
        retJson.put(dateStamp, getUsageBytes(iface, dateStamp));
      }
 
    } else {
 
      // Below API 23 the stored DayRecord rows for the interface from that day on are used; days
      // without a row are absent.
      long time = services.date.getBeginningOfBackDay(days);
 
      TableSchema schema = DayRecord.getSchema();
      SelectCriteria sc = schema.getSelCrit("ifaceId", iface);
      sc.and("dateStamp", Operator.GTE, services.date.getDateStampInt(time));
 
      List<DayRecord> dayRecords = schema.list(sc, -1);
      for (DayRecord dr : dayRecords) {
        // Date stamps are written as strings, so both paths return the same key type.
        retJson.put(String.valueOf(dr.getDateStamp()), dr.getDayBucket().getTotalSlice().getTotal());
      }
    }
 
    return retJson;
  }
 
  /**
   * Per-day, per-app mobile usage for the interface, in the shape DataMeterUtils.toAppArray
   * produces; empty when app-level tracking is off.
   */
  public Json getCompletedDayWiseAppUsage(String iface, int days) {
    if (!isAppLevelTracking())
      return new Json();
 
    Json retJson = new Json();
    if (isAppLevelSupported()) {
 
      if (!PermissionGroup.APPS_USAGE.hasPermission())
        return retJson;
 
      long dayTime = services.date.getTime();
 
      for (int i = 1; i <= days; i++) {
 
        String dateStamp = services.date.getDateStamp(services.date.addDay(dayTime, -i));
 
        // Flag 0 asks for mobile stats limited to the SIM's subscriber id.
        retJson.put(dateStamp, DataMeterUtils.toAppArray(getUsageMap(0, iface, dateStamp)));
      }
    } else {
 
      long time = services.date.getBeginningOfBackDay(days);
 
      TableSchema schema = DayRecord.getSchema();
      SelectCriteria sc = schema.getSelCrit("ifaceId", iface);
      sc.and("dateStamp", Operator.GTE, services.date.getDateStampInt(time));
 
      List<DayRecord> dayRecords = schema.list(sc, -1);
      for (DayRecord dr : dayRecords) {
 
        DataBucket db = dr.getDayBucket();
        retJson.put(String.valueOf(dr.getDateStamp()), DataMeterUtils.toAppArray(db.getUsageMap()));
      }
    }
 
    return retJson;
  }
 
  /**
   * Per-uid summary of foreground and background bytes over today and the past days, for the given
   * uids only. Wi-Fi usage adds to fg but never to bg, so bg is mobile-only. For example, a uid
   * with 2 MB bg and 1 MB fg on a SIM plus 5 MB bg and 3 MB fg on Wi-Fi ends with bg 2 MB and fg 4
   * MB.
   */
  public Map getAppUsageForBgAlert(Collection uids, int days) {
    if (!isAppLevelTracking())
      return new HashMap();
 
    Map bucketList = new HashMap();
    if (isAppLevelSupported()) {
 
      if (!PermissionGroup.APPS_USAGE.hasPermission())
        return new HashMap();
 
      long dayTime = services.date.getTime();
      // i runs from 0 to days inclusive, so today is counted and days = 2 covers three days.
      for (int i = 0; i <= days; i++) {
 
        String dateStamp = services.date.getDateStamp(services.date.addDay(dayTime, -i));
        for (Json simJson : (List<Json>) services.ad.vaaduka.getActiveVaadukaSimsJson()) {
 
          String iface = simJson.getString("serial");
          // Each SIM's day is collapsed into one bucket; days with zero usage are skipped so no
          // empty bucket reaches the summary.
          DataBucket db = combineBuckets(getUsageMap(0, iface, dateStamp));
 
          if (db.getTotalSlice().getTotal() == 0)
            continue;
 
          if (!bucketList.containsKey(iface))
            bucketList.put(iface, new ArrayList());
          ((List) bucketList.get(iface)).add(db);
        }
 
        // Flag 1 with no serial reads Wi-Fi usage, kept under the fixed key "WIFI".
        DataBucket db = combineBuckets(getUsageMap(1, null, dateStamp));
        if (db.getTotalSlice().getTotal() != 0) {
          String iface = "WIFI";
          if (!bucketList.containsKey(iface)) bucketList.put(iface, new ArrayList());
          ((List) bucketList.get(iface)).add(db);
        }
      }
    } else {
 
      // Below API 23 stored rows give the past days and the current-day accumulator adds today's
      // committed slots; usage still pending in the current slot is not included.
      long time = services.date.getBeginningOfBackDay(days);
      int epoch = services.date.getDateStampInt(time);
 
      TableSchema schema = DayRecord.getSchema();
      SelectCriteria sc = schema.getSelCrit("dateStamp", Operator.GTE, epoch);
 
      List<DayRecord> dayRecords = schema.list(sc, -1);
      for (DayRecord dr : dayRecords) {
 
        String iface = dr.getInterfaceId();
        if (!bucketList.containsKey(iface))
          bucketList.put(iface, new ArrayList());
        ((List) bucketList.get(iface)).add(dr.getDayBucket());
      }
 
      CurrentDayData cdd = (CurrentDayData) CurrentDayData.find(CurrentDayData.class, "DATA_METER_CUR_DAY", "CUR_DAY");
      if (cdd != null) {
 
        Map.Entry<String, DataBucket[]> entry;
        // Each interface's half-hour array is merged into one day bucket.
        for (Map.Entry anIfacesInBucket1 : (Set<Map.Entry>) cdd.getIfaceIdBuckets().entrySet()) {
 
          entry = (Map.Entry<String, DataBucket[]>) anIfacesInBucket1;
          DataBucket db = DataBucket.combine(entry.getValue());
          if (!bucketList.containsKey(entry.getKey()))
            bucketList.put(entry.getKey(), new ArrayList());
 
          ((List) bucketList.get(entry.getKey())).add(db);
        }
      }
    }
 
    Map summaryMap = new HashMap();
    String iface;
    String pkg;
    boolean addToBg;
    Json summaryJson;
 
    Map uMap;
    // Every bucket of every interface is folded into one Json per uid; a uid found in no bucket
    // gets no entry.
    for (Object aKeySet : bucketList.keySet()) {
 
      iface = (String) aKeySet;
      addToBg = services.string.equals(iface, "WIFI");
      for (Object aSum : ((List) bucketList.get(iface))) {
 
        DataBucket sum = (DataBucket) aSum;
        uMap = sum.getUsageMap();
 
        // Only uids present in both the bucket and the requested collection are summed.
        for (Object anObj : services.collection.intersection(uMap.keySet(), uids)) {
 
          Integer uid = (Integer) anObj;
          pkg = (String) services.ad.appMonitor.getUidPackAndName(uid).first;
          DataSlice ds = (DataSlice) uMap.get(uid);
 
          // Running totals are read from the previous Json and written into a fresh one each time,
          // so sums carry over and pkg is set again.
          if (summaryMap.containsKey(uid))
            summaryJson = (Json) summaryMap.get(uid);
          else
            summaryJson = new Json();
 
          long incBg = summaryJson.optLong("bg", 0);
          long incFg = summaryJson.optLong("fg", 0);
 
          Json summary = new Json();
          summary.put("pkg", pkg);
          if (!addToBg) incBg += ds.getBackground();
          summary.put("bg", incBg);
          incFg += ds.getForeground();
          summary.put("fg", incFg);
          summaryMap.put(uid, summary);
        }
 
      }
    }
 
    return summaryMap;
  }
 
  /**
   * Lists apps that used mobile data only in the background on the day seven days back and stayed
   * background-only after. A uid qualifies with no mobile foreground that day, no foreground on
   * Wi-Fi or mobile since, and at least 3 entries in ifaceIds; each result carries the package and
   * the background bytes added over those days.
   */
  public JsonArray getAppUsageForBgAlertWeek() {
    if (!isAppLevelTracking())
      return new JsonArray();
 
    JsonArray rArray = new JsonArray();
    String pkg, iface;
    Map usage;
    if (isAppLevelSupported()) {
 
      if (!PermissionGroup.APPS_USAGE.hasPermission())
        return rArray;
 
      // The base day starts 7 days back; its stamp seeds the candidates and bounds the later
      // loops.
      long expTime = services.date.getBeginningOfBackDay(7);
      String expDateStamp = services.date.getDateStamp(expTime);
 
      Map expBgData = new HashMap();
 
      List<Json> simJsonForUsage = services.ad.vaaduka.getActiveVaadukaSimsJson();
 
      Map usageMap = new HashMap();
      // All active SIMs are merged for that day, so a uid is seeded only when its combined
      // foreground is zero.
      for (Json acc : simJsonForUsage) {
 
        iface = acc.getString("serial");
        usage = getUsageMap(0, iface, expDateStamp);
        usageMap = DataBucket.mergeUsage(usageMap, usage);
      }
      Map.Entry<Integer, DataSlice> entry;
      for (Map.Entry<Integer, DataSlice> drEntry : (Set<Map.Entry<Integer, DataSlice>>) usageMap.entrySet()) {
 
        entry = drEntry;
        // Any foreground use on the base day rules the app out.
        if (entry.getValue().getForeground() != 0) continue;
 
        // Each candidate starts with that day's background bytes and the base stamp.
        IfaceIdState ds = new IfaceIdState(this, entry.getValue().getBackground(), Integer.parseInt(expDateStamp));
        expBgData.put(entry.getKey(), ds);
      }
 
      // With no candidates nothing can qualify, so later queries are skipped; the same early
      // return follows each pruning step.
      if (expBgData.size() == 0) return rArray;
 
      long tempTime = services.date.getBeginningOfDay(services.date.getTime());
      int cMonth = Integer.parseInt(expDateStamp);
      // Walks Wi-Fi usage from today back to the base day inclusive; any foreground Wi-Fi use
      // removes the uid, and Wi-Fi background bytes are not added.
      while (cMonth <= services.date.getDateStampInt(tempTime)) {
 
        String cDateStamp = services.date.getDateStamp(tempTime);
        usage = getUsageMap(1, null, cDateStamp);
 
        for (Object anObj1 : services.collection.intersection(usage.keySet(), expBgData.keySet())) {
 
          Integer uid = (Integer) anObj1;
          DataSlice ds = (DataSlice) usage.get(uid);
          if (ds.getForeground() > 0) {
            expBgData.remove(uid);
          }
        }
        if (expBgData.size() == 0) return rArray;
 
        tempTime = services.date.addDay(tempTime, -1);
      }
 
      // Walks mobile usage from today back to the day after the base day; the base day itself was
      // counted while seeding.
      long time = services.date.getBeginningOfDay(services.date.getTime());
      while (cMonth < services.date.getDateStampInt(time)) {
 
        String cDateStamp = services.date.getDateStamp(time);
 
        for (Json acc : simJsonForUsage) {
 
          iface = acc.getString("serial");
          usage = getUsageMap(0, iface, cDateStamp);
 
          for (Object anObj2 : services.collection.intersection(usage.keySet(), expBgData.keySet())) {
 
            Integer uid = (Integer) anObj2;
            DataSlice ds = (DataSlice) usage.get(uid);
            // A foreground day drops the uid; otherwise its background bytes are added and the day
            // stamp recorded.
            if (ds.getForeground() > 0) {
              expBgData.remove(uid);
            } else {
              IfaceIdState state = (IfaceIdState) expBgData.get(uid);
              state.bytes += ds.getBackground();
              state.ifaceIds.add(services.date.getDateStampInt(time));
            }
          }
          if (expBgData.size() == 0) return rArray;
        }
 
        time = services.date.addDay(time, -1);
      }
 
      Map.Entry<Integer, IfaceIdState> ifaceIdStateEntry;
      for (Map.Entry<Integer, IfaceIdState> anIfaceIdStateSet : (Set<Map.Entry<Integer, IfaceIdState>>) expBgData.entrySet()) {
 
        ifaceIdStateEntry = anIfaceIdStateSet;
        // Candidates with fewer than 3 entries in ifaceIds are left out.
        if (ifaceIdStateEntry.getValue().ifaceIds.size() < 3) continue;
 
        int uid = ifaceIdStateEntry.getKey();
        // The two special uid values, and the package names checked below, are excluded from the
        // report.
        if (uid == -500 || uid == -5) continue;
 
        pkg = (String) services.ad.appMonitor.getUidPackAndName(uid).first;
        if (services.string.equalsAny(pkg, "android.removed", "android")) continue;
 
        Json json = new Json();
        json.put("pkg", pkg);
        json.put("bg", ifaceIdStateEntry.getValue().bytes);
        rArray.add(json);
      }
 
    } else {
 
      // Below API 23 the same rules run over stored DayRecord rows and the current-day
      // accumulator.
      long time = services.date.getBeginningOfBackDay(7);
      int expDate = services.date.getDateStampInt(time);
 
      TableSchema schema = DayRecord.getSchema();
 
      Map expBgData = new HashMap();
 
      DataBucket mobDb = new DataBucket();
      // Only non-Wi-Fi rows dated exactly on the base day seed the candidates.
      SelectCriteria sc = schema.getSelCrit("dateStamp", expDate);
      sc.and("ifaceId", Operator.NE, "WIFI");
      List<DayRecord> dayRecords = schema.list(sc, -1);
 
      for (DayRecord dr : dayRecords) {
        mobDb = DataBucket.merge(dr.getDayBucket(), mobDb);
      }
 
      Map.Entry<Integer, DataSlice> uidMapEntry;
      for (Map.Entry<Integer, DataSlice> iiStamp : (Set<Map.Entry<Integer, DataSlice>>) mobDb.getUsageMap().entrySet()) {
 
        uidMapEntry = iiStamp;
        if (uidMapEntry.getValue().getForeground() != 0) continue;
 
        IfaceIdState ds = new IfaceIdState(this, uidMapEntry.getValue().getBackground(), expDate);
        expBgData.put(uidMapEntry.getKey(), ds);
      }
 
      if (expBgData.size() == 0) return rArray;
 
      // Wi-Fi usage comes from today's accumulator plus every stored Wi-Fi row from the base day
      // on, and is used only to remove uids with foreground use.
      DataBucket wifiDay = null;
      CurrentDayData cdd = (CurrentDayData) CurrentDayData.find(CurrentDayData.class, "DATA_METER_CUR_DAY", "CUR_DAY");
      if (cdd != null) {
        wifiDay = DataBucket.combine(cdd.getIfaceIdBuckets("WIFI"));
      } else {
        wifiDay = new DataBucket();
      }
 
      sc = schema.getSelCrit("ifaceId", "WIFI");
      sc.and("dateStamp", Operator.GTE, expDate);
      dayRecords = schema.list(sc, -1);
 
      for (DayRecord dr : dayRecords) {
 
        wifiDay = DataBucket.merge(wifiDay, dr.getDayBucket());
      }
 
      for (Map.Entry<Integer, DataSlice> wifiEntry : (Set<Map.Entry<Integer, DataSlice>>) wifiDay.getUsageMap().entrySet()) {
 
        if (expBgData.containsKey(wifiEntry.getKey()) && wifiEntry.getValue().getForeground() > 0) {
 
          expBgData.remove(wifiEntry.getKey());
        }
      }
 
      if (expBgData.size() == 0) return rArray;
 
      // Today's committed mobile slots count as one more day under today's stamp, or remove a uid
      // that has foreground use.
      if (cdd != null) {
 
        String ifaceKey;
        DataSlice bucketSlice;
        for (Map.Entry anIfacesInBucket : (Set<Map.Entry>) cdd.getIfaceIdBuckets().entrySet()) {
 
          ifaceKey = (String) anIfacesInBucket.getKey();
          if (services.string.notEquals(ifaceKey, "WIFI")) {
 
            DataBucket db = DataBucket.combine((DataBucket[]) anIfacesInBucket.getValue());
            usage = db.getUsageMap();
 
            for (Object anObj : usage.entrySet()) {
 
              Map.Entry<Integer, DataSlice> entry = (Map.Entry<Integer, DataSlice>) anObj;
 
              if (expBgData.containsKey(entry.getKey())) {
 
                bucketSlice = entry.getValue();
                if (bucketSlice.getForeground() > 0) {
 
                  expBgData.remove(entry.getKey());
                } else {
 
                  IfaceIdState state = (IfaceIdState) expBgData.get(entry.getKey());
                  state.bytes += bucketSlice.getBackground();
                  state.ifaceIds.add(services.date.getDateStampIntToday());
                }
              }
            }
          }
        }
      }
 
      if (expBgData.size() == 0) return rArray;
      // Now loop over rest of the days to see if any package consumed data
      OrderClause oc = schema.getColOrd("dateStamp", SortOrder.DESC);
      sc = schema.getSelCrit("dateStamp", Operator.GT, expDate);
      sc.and("ifaceId", Operator.NE, "WIFI");
 
      dayRecords = schema.list(sc, -1, oc);
      for (DayRecord dr : dayRecords) {
        DataBucket db = dr.getDayBucket();
 
        Map.Entry<Integer, DataSlice> mobEntry;
        for (Object anObj : db.getUsageMap().entrySet()) {
 
          mobEntry = (Map.Entry<Integer, DataSlice>) anObj;
          if (expBgData.containsKey(mobEntry.getKey())) {
 
            DataSlice sl = mobEntry.getValue();
            if (sl.getForeground() > 0) {
 
              expBgData.remove(mobEntry.getKey());
            } else {
 
              IfaceIdState state = (IfaceIdState) expBgData.get(mobEntry.getKey());
              state.bytes += sl.getBackground();
              state.ifaceIds.add(dr.getDateStamp());
            }
          }
        }
      }
 
      Map.Entry<Integer, IfaceIdState> ifaceIdStateEntry;
      for (Map.Entry<Integer, IfaceIdState> stateEntry : (Set<Map.Entry<Integer, IfaceIdState>>) expBgData.entrySet()) {
 
        ifaceIdStateEntry = stateEntry;
        if (ifaceIdStateEntry.getValue().ifaceIds.size() < 3) continue;
 
        int uid = ifaceIdStateEntry.getKey();
        if (uid == -500 || uid == -5) continue;
 
        pkg = (String) services.ad.appMonitor.getUidPackAndName(uid).first;
        if (services.string.equalsAny(pkg, "android.removed", "android")) continue;
 
        Json j = new Json();
        j.put("pkg", pkg);
        j.put("bg", ifaceIdStateEntry.getValue().bytes);
        rArray.add(j);
      }
    }
 
    return rArray;
  }
 
  /**
   * Merged per-app usage for the interface from fromDate to toDate, both int date stamps; a blank
   * iface or tracking being off gives an empty array.
   */
  public JsonArray getAppUsageForPeriod(String iface, int fromDate, int toDate) {
    if (services.string.isBlank(iface) || !isAppLevelTracking())
      return new JsonArray();
 
    Map usageMap;
 
    if (isAppLevelSupported()) {
 
      if (!PermissionGroup.APPS_USAGE.hasPermission())
        return new JsonArray();
 
      usageMap = new HashMap();
      String endDateStamp = String.valueOf(toDate);
      long endTime = services.date.getBeginningOfDay(endDateStamp);
 
      // On API 23+ today is skipped, so a range ending today stops at yesterday.
      if (services.date.isToday(endTime))
        endTime = services.date.addDay(endTime, -1);
 
      // Steps back one day per pass and stops once the next day is before fromDate; the body
      // always runs once, so fromDate after toDate still merges one day. With toDate three days
      // after fromDate and not today, four days are merged.
      while (true) {
        String curDateStamp = services.date.getDateStamp(endTime);
 
        Map daMap = getUsageMap(0, iface, curDateStamp);
        usageMap = DataBucket.mergeUsage(usageMap, daMap);
 
        endTime = services.date.addDay(endTime, -1);
        if (fromDate > services.date.getDateStampInt(endTime)) break;
      }
    } else {
 
      TableSchema schema = DayRecord.getSchema();
 
      // Below API 23 both bounds are inclusive and all matching rows merge into one bucket.
      SelectCriteria sc = schema.getSelCrit("ifaceId", iface);
      sc.and("dateStamp", Operator.GTE, fromDate);
      sc.and("dateStamp", Operator.LTE, toDate);
 
      List<DayRecord> dayRecords = schema.list(sc, -1);
 
      DataBucket db = new DataBucket();
      for (DayRecord dr : dayRecords) {
 
        db = DataBucket.merge(db, dr.getDayBucket());
      }
 
      usageMap = db.getUsageMap();
    }
    return DataMeterUtils.toAppArray(usageMap);
  }
 
  /**
   * DataUsageSummary Json for one interface and day; notSupported when metering is off, and
   * appLevelNotAvailable added when per-app data can't be tracked.
   */
  public Json getDataUsageForDay(String iface, String dateStamp) {
 
    if (!enabled) {
 
      Json json = new Json();
      json.put("dataMeterError", "notSupported");
      return json;
    }
 
    Json json;
    if (isAppLevelSupported()) {
 
      if (!PermissionGroup.APPS_USAGE.hasPermission())
        return new Json();
 
      Map usageMap;
      usageMap = getUsageMap(0, iface, dateStamp);
      DataBucket db = combineBuckets(usageMap);
      json = new DataUsageSummary(this, db).toJson();
    } else {
 
      // Below API 23 today has no stored row, so it comes from the accumulator plus pending usage;
      // other days read their row, and a missing row gives an empty Json.
      if (services.date.isToday(dateStamp)) {
 
        DataBucket db = (DataBucket) getUsageAndBucket(iface, "getDataUsageForDay").first;
        json = new DataUsageSummary(this, db).toJson();
      } else {
 
        TableSchema schema = DayRecord.getSchema();
 
        DayRecord dr = (DayRecord) schema.select(services.date.getDateStampInt(dateStamp), iface);
        if (dr != null) {
          json = new DataUsageSummary(this, dr.getDayBucket()).toJson();
        } else {
          json = new Json();
        }
      }
    }
 
    if (!isAppLevelTracking())
      json.put("dataMeterError", "appLevelNotAvailable");
 
    return json;
  }
 
  /**
   * Per-day deduction entries with the DataMeterUtils.getAutoPercent share; on API 23+ covers
   * today and the 30 days before it and skips days with zero usage.
   */
  public Json getDayWiseData(String iface) {
 
    if (!enabled) {
 
      Json json = new Json();
      json.put("dataMeterError", "notSupported");
      return json;
    }
 
    Json retJson = new Json();
    JsonArray dataDaysArr = new JsonArray();
    if (isAppLevelSupported()) {
 
      if (!PermissionGroup.APPS_USAGE.hasPermission())
        return retJson;
 
      Map usageMap;
      int i;
      for (i = 0; i < 31; i++) {
 
        // The current time is read again each pass and moved back i days, so i = 0 is today.
        long curTime = services.date.getTime();
        curTime = services.date.addDay(curTime, -i);
        String curDateStamp = services.date.getDateStamp(curTime);
        usageMap = getUsageMap(0, iface, curDateStamp);
 
        long totalUsage = 0;
        for (Object anIt : usageMap.values()) {
 
          totalUsage += ((DataSlice) anIt).getTotal();
        }
        if (totalUsage == 0) continue;
 
        double autoPerc = DataMeterUtils.getAutoPercent(usageMap);
        Json dataJson = buildDeductionJson(iface, curDateStamp, totalUsage, autoPerc);
        dataDaysArr.add(dataJson);
      }
    } else {
 
      // Below API 23 today's entry always comes first, even at zero, then stored rows newest
      // first.
      TableSchema schema = DayRecord.getSchema();
      SelectCriteria sc = schema.getSelCrit("ifaceId", Operator.EQ, iface);
      OrderClause oc = schema.getColOrd("dateStamp", SortOrder.DESC);
 
      DataBucket db = (DataBucket) getUsageAndBucket(iface, "getDayWiseData").first;
      long deduction = db.getTotalSlice().getTotal();
      double autoPerc = DataMeterUtils.getAutoPercent(db.getUsageMap());
      dataDaysArr.add(buildDeductionJson(iface, services.date.getDateStampToday(), deduction, autoPerc));
 
      List<DayRecord> dayRecords = schema.list(sc, -1, oc);
      for (DayRecord dr : dayRecords) {
 
        DataBucket nextDb = dr.getDayBucket();
        deduction = nextDb.getTotalSlice().getTotal();
        autoPerc = DataMeterUtils.getAutoPercent(nextDb.getUsageMap());
        dataDaysArr.add(buildDeductionJson(iface, String.valueOf(dr.getDateStamp()), deduction, autoPerc));
      }
    }
 
    retJson.put("simSerial", iface);
    retJson.put("dataDays", dataDaysArr);
    if (!isAppLevelTracking())
      retJson.put("dataMeterError", "appLevelNotAvailable");
    return retJson;
  }
 
  /**
   * Per-app usage, total deduction and auto share for one interface and day; dateStamp must not be
   * blank.
   */
  public Json getAppWiseUsageForDay(String iface, String dateStamp) {
    services.asserT(services.string.isNotBlank(dateStamp), "dateStamp cannot be null");
 
    if (!enabled) {
 
      Json json = new Json();
      json.put("dataMeterError", "notSupported");
      return json;
    }
 
    Json retJson = new Json();
    JsonArray dataArr = new JsonArray();
    double deduction = 0, autoPerc = 0;
 
    if (isAppLevelSupported()) {
 
      if (!PermissionGroup.APPS_USAGE.hasPermission())
        return retJson;
 
      Map usageMap = getUsageMap(0, iface, dateStamp);
      dataArr = DataMeterUtils.toAppArray(usageMap);
 
      for (Object anIt : usageMap.values()) {
        // The deduction is summed as a double over every uid's total.
        deduction += (double) ((DataSlice) anIt).getTotal();
      }
      autoPerc = DataMeterUtils.getAutoPercent(usageMap);
    } else {
 
      if (services.date.isToday(dateStamp)) {
 
        DataBucket db = (DataBucket) getUsageAndBucket(iface, "getAppWiseUsageForDay").first;
 
        dataArr = DataMeterUtils.toAppArray(db.getUsageMap());
        deduction = db.getTotalSlice().getTotal();
        autoPerc = DataMeterUtils.getAutoPercent(db.getUsageMap());
      } else {
 
        TableSchema schema = DayRecord.getSchema();
        // Rows are keyed by int date stamp plus interface; a missing row leaves the zero defaults
        // and an empty array.
        DayRecord dr = (DayRecord) schema.select(services.string.toInt(dateStamp), iface);
        if (dr != null) {
          DataBucket db = dr.getDayBucket();
          dataArr = DataMeterUtils.toAppArray(db.getUsageMap());
          deduction = db.getTotalSlice().getTotal();
          autoPerc = DataMeterUtils.getAutoPercent(db.getUsageMap());
        }
      }
    }
    retJson.put("dayAppData", dataArr);
    retJson.put("deduction", deduction);
    retJson.put("autoPerc", autoPerc);
 
    if (!isAppLevelTracking())
      retJson.put("dataMeterError", "appLevelNotAvailable");
 
    return retJson;
  }
 
  /**
   * Live view of one SIM: marker-based balance, expiry, subtypes, liveness and today's usage; null
   * when metering is off or the serial is blank.
   */
  public Json getLiveData(String serialNum, String caller) {
    if (!enabled || services.string.isBlank(serialNum))
      return null;
 
    String methodName = caller != null ? caller : "getLiveData";
 
    // first is the whole current day, committed slots plus pending; second is only the pending
    // part, the stored bucket plus, for the live SIM, counters since the last snapshot.
    Pair<DataBucket, DataBucket> res = getUsageAndBucket(serialNum, methodName);
    DataBucket db = (DataBucket) res.first;
    DataBucket todayBucket = (DataBucket) res.second;
    DataSlice todayDeduction = todayBucket.getTotalSlice();
 
    String accountKey = "";
    Collection subtypes = new ArrayList();
    long bestBalance = -1;
    long expTime = -1;
    long accCreateTs = -1;
 
    LiveSimStruct liveSim = getInterfaceForSerial(serialNum);
    // Balance fields are filled only if the SIM sits in a slot with a marker whose account is
    // still active; otherwise bal, exp and accCreateTs stay -1 and accKey stays empty.
    if (liveSim != null && liveSim.getMarker() != null) {
      String markerAccKey = liveSim.getMarker().getAccKey();
      Json json = services.ad.vaaduka.getActiveAccount(serialNum, markerAccKey);
      if (json != null) {
        accountKey = markerAccKey;
        expTime = json.optLong("expiry", -1);
        accCreateTs = json.optLong("createTs", -1);
        subtypes = json.optStringList("subtypes");
        // Unlimited accounts report their own bestBalance; others report the slot balance minus
        // the pending usage, so a 1,000 MB balance with 150 MB pending gives 850 MB.
        if (json.optBoolean("isUnlimited", false)) {
          bestBalance = Double.valueOf(json.optDouble("bestBalance", -Double.MAX_VALUE)).longValue();
        } else {
          bestBalance = liveSim.getBalance() - todayDeduction.getTotal();
        }
        // Any negative result, including the default for a missing bestBalance, is reported as -1.
        if (bestBalance < 0) {
          bestBalance = -1;
        }
      }
    }
 
    // On API 23+ today's usage comes from NetworkStats and stays 0 without permission; below that
    // it is the whole-day bucket.
    long liveTdyUsg = 0L;
    if (isAppLevelSupported()) {
 
      if (PermissionGroup.APPS_USAGE.hasPermission()) {
        liveTdyUsg = getUsageBytes(serialNum, services.date.getDateStampToday());
      }
    } else {
      liveTdyUsg = db.getTotalSlice().getTotal();
    }
 
    Json retJson = new Json();
    retJson.put("simSerial", serialNum);
    retJson.put("accKey", accountKey);
    retJson.put("bal", bestBalance);
    retJson.put("exp", expTime);
    retJson.put("accCreateTs", accCreateTs);
    retJson.put("accType", AccountType.DATA);
    retJson.put("subtypes", subtypes);
    retJson.put("refreshTs", services.date.getTime());
    retJson.put("live", isLiveSim(serialNum));
    retJson.put("tdyUsg", liveTdyUsg);
 
    return retJson;
  }
 
  /**
   * Returns the live serial and its mobile bytes since the start of today, or null when metering
   * is off, there is no live SIM, or on API 23+ without permission.
   */
  public Pair getLastMobileUsage() {
    if (!enabled || DataMeter.services.string.isBlank(snapshotStore.getLiveSerial()))
      return null;
 
    String iface = snapshotStore.getLiveSerial();
 
    long totalFromMRefresh = 0L;
    if (isAppLevelSupported()) {
 
      if (PermissionGroup.APPS_USAGE.hasPermission()) {
        totalFromMRefresh = getUsageBytes(iface, DataMeter.services.date.getDateStampToday());
      } else {
        return null;
      }
    }
    else {
 
      // The start is today's midnight plus 1 ms, so its slot index is today's first slot.
      Calendar calendar = DataMeter.services.date.getCalendarInstance();
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 1);
      long startTime = calendar.getTimeInMillis();
      long endTime = DataMeter.services.date.getTime();
      int fromStamp = DataMeter.services.date.getDateStampInt(startTime);
      int toStamp = DataMeter.services.date.getDateStampInt(endTime);
      int tdyStamp = DataMeter.services.date.getDateStampIntToday();
      int beginSlot = DataMeterUtils.getSlotIndex(startTime);
      int endSlot = DataMeterUtils.getSlotIndex(endTime);
      // A start on today sums the current day's slots from beginSlot to endSlot, or to slot 47
      // when the end stamp is a different day.
      if (tdyStamp == fromStamp) {
 
        totalFromMRefresh = sumUsageRange(iface, beginSlot, (tdyStamp == toStamp) ? endSlot : 47);
      } else if (fromStamp == toStamp) {
 
        // A start and end on the same earlier day read that day's stored half-hour buckets over
        // the slot range.
        DayRecord dr = (DayRecord) DayRecord.getSchema().select(fromStamp, iface);
        DataBucket[] dbs = dr.getHalfHourBuckets();
 
        for (int i = beginSlot; i <= endSlot; i++)
          totalFromMRefresh += dbs[i].getTotalSlice().getTotal();
      } else {
 
        // Across several days the first row counts from beginSlot, the last row up to endSlot
        // unless it is today, middle rows count whole, and today's part comes from the
        // accumulator.
        TableSchema schema = DayRecord.getSchema();
        SelectCriteria sc = schema.getSelCrit("ifaceId", iface);
        sc.and("dateStamp", Operator.GTE, fromStamp);
        sc.and("dateStamp", Operator.LTE, toStamp);
        OrderClause oc = schema.getColOrd("dateStamp", SortOrder.ASC);
        List dayRecords = schema.list(sc, -1, oc);
 
        DataBucket[] dbs;
        for (Object aDayRecords : dayRecords) {
 
          DayRecord dr = (DayRecord) aDayRecords;
          // indexOf gives the row's position in the ascending list, which decides which case
          // applies.
          int index = dayRecords.indexOf(dr);
          if (index == 0) {
 
            dbs = dr.getHalfHourBuckets();
            for (int i = beginSlot; i < 48; i++)
              totalFromMRefresh += dbs[i].getTotalSlice().getTotal();
          } else if (index == dayRecords.size() - 1 && toStamp != tdyStamp) {
 
            dbs = dr.getHalfHourBuckets();
            for (int i = 0; i <= endSlot; i++)
              totalFromMRefresh += dbs[i].getTotalSlice().getTotal();
          } else
            totalFromMRefresh += dr.getDayBucket().getTotalSlice().getTotal();
        }
        if (toStamp == tdyStamp)
          totalFromMRefresh += sumUsageRange(iface, 0, endSlot);
      }
    }
    return Pair.create(iface, totalFromMRefresh);
  }
 
  /**
   * Per-package foreground and background usage over a date range, keyed by package name with the
   * app name under "app".
   */
  public Map getAppWiseDataSummary(String iface, String fromDate, int fromInt, int toInt, int tdyInt) {
    Map<Integer, DataSlice> uidSlices = new HashMap<>();
 
    if (isAppLevelSupported()) {
 
      Map dayUsageMap;
 
      // fromDate moves one day per pass until its stamp passes toInt, and each day's map is folded
      // into uidSlices.
      while (services.date.getDateStampInt(fromDate) <= toInt) {
 
        dayUsageMap = getUsageMap(0, iface, fromDate);
        if (uidSlices.isEmpty()) {
          // The first non-empty day's map is taken as is and later days are summed into it.
          uidSlices = dayUsageMap;
        } else {
 
          for (Object anObj : dayUsageMap.entrySet()) {
 
            Map.Entry<Integer, DataSlice> uidSlice1 = (Map.Entry<Integer, DataSlice>) anObj;
            Integer uid = uidSlice1.getKey();
            DataSlice dataSlice1 = uidSlice1.getValue();
            if (uidSlices.containsKey(uid)) {
              uidSlices.put(uid, DataSlice.sum(uidSlices.get(uid), dataSlice1));
            } else {
              uidSlices.put(uid, dataSlice1);
            }
          }
        }
        long tempT = services.date.getBeginningOfDay(fromDate);
        tempT = services.date.addDay(tempT, +1);
        fromDate = services.date.getDateStamp(tempT);
      }
    } else {
 
      // Below API 23 today's usage comes from the accumulator and pending buckets when the range
      // starts or ends today; stored rows fill the rest unless the range is today alone.
      if (tdyInt == fromInt || tdyInt == toInt) {
 
        DataBucket db = (DataBucket) getUsageAndBucket(iface, "getAppWiseSummary").first;
        uidSlices = db.getUsageMap();
      }
 
      if (!(tdyInt == fromInt && tdyInt == toInt)) {
 
        TableSchema schema = DayRecord.getSchema();
        SelectCriteria sc = schema.getSelCrit("ifaceId", iface);
        sc.and("dateStamp", Operator.GTE, fromInt);
        sc.and("dateStamp", Operator.LTE, toInt);
 
        List<DayRecord> dayRecords = schema.list(sc, -1);
        for (DayRecord dr : dayRecords) {
 
          Map dayMap = dr.getDayBucket().getUsageMap();
          if (uidSlices.isEmpty()) {
 
            uidSlices = dayMap;
          } else {
 
            for (Object anO : dayMap.entrySet()) {
 
              Map.Entry<Integer, DataSlice> uidSlice = (Map.Entry<Integer, DataSlice>) anO;
 
              Integer uid = uidSlice.getKey();
              DataSlice dataSlice = uidSlice.getValue();
 
              if (uidSlices.containsKey(uid)) {
 
                uidSlices.put(uid, DataSlice.sum(uidSlices.get(uid), dataSlice));
              } else {
 
                uidSlices.put(uid, dataSlice);
              }
            }
          }
        }
      }
    }
 
    if (uidSlices.isEmpty())
      return new HashMap();
 
    String packName;
    Map<String, Pair<Object, DataSlice>> map = new HashMap();
    for (Object anO : uidSlices.keySet()) {
 
      int key = (int) anO;
      DataSlice value = uidSlices.get(key);
      // getUidPackAndName gives the package as first and the app name as second.
      Pair entry = services.ad.appMonitor.getUidPackAndName(key);
 
      packName = (String) entry.first;
      // Summing by package means uids that resolve to one package give one entry.
      Pair<Object, DataSlice> updatedEntry = map.get(packName);
      if (updatedEntry != null)
        value = DataSlice.sum(updatedEntry.second, value);
 
      updatedEntry = Pair.create(entry.second, value);
      map.put(packName, updatedEntry);
    }
 
    Map endMap = new HashMap();
    for (Object anObj : map.entrySet()) {
      Map.Entry<String, Pair<Object, DataSlice>> entry = (Map.Entry<String, Pair<Object, DataSlice>>) anObj;
      String pack = entry.getKey();
      DataSlice slice = entry.getValue().second;
 
      Json json = new Json();
      json.put("app", entry.getValue().first);
      json.put("fg", slice.getForeground());
      json.put("bg", slice.getBackground());
 
      endMap.put(pack, json);
    }
 
    return endMap;
  }
  /**
   * Sums committed current-day slots beginSlot to endSlot inclusive for the interface. When
   * endSlot is the slot in progress it also adds the pending stored bucket and, for the live
   * mobile SIM, counters since the last snapshot; begin 0 and end 20 during slot 20 gives slots 0
   * to 20 plus what is pending.
   */
  private long sumUsageRange(String iface, int beginSlot, int endSlot) {
 
    long totalFromMRefresh = 0;
    CurrentDayData cdd = (CurrentDayData) CurrentDayData.find(CurrentDayData.class, "DATA_METER_CUR_DAY", "CUR_DAY");
 
    if (cdd != null) {
      DataBucket[] dbs = cdd.getIfaceIdBuckets(iface);
      if (dbs != null) {
        for (int i = beginSlot; i <= endSlot; i++)
          totalFromMRefresh += dbs[i].getTotalSlice().getTotal();
      }
    }
 
    // Pending usage belongs only to the slot in progress, so it is added only when the range ends
    // there.
    if (DataMeterUtils.getSlotIndex(services.date.getTime()) == endSlot) {
 
      DataBucket ldb = snapshotStore.getStoredBucket(iface);
      if (ldb != null)
        totalFromMRefresh += ldb.getTotalSlice().getTotal();
 
      if (netType == ConnectionType.MOBILE && services.string.equals(snapshotStore.getLiveSerial(), iface)) {
 
        UsageSnapshot esn = snapshotStore.getSimSnapshot(iface);
        DataBucket ddb = UsageSnapshot.diffSim(snapshotStore.getLastSnapshot(), esn,
                config.reportDiffInBytes, hotspotOn,
                snapshotStore.getLiveNetGen(), "getLastMobileUsage", isAppLevelTracking());
        totalFromMRefresh += ddb.getTotalSlice().getTotal();
      }
    }
 
    return totalFromMRefresh;
  }
 
  public boolean isDataMeteringSupported() {
    return enabled;
  }
 
  /**
   * Removes DayRecord rows older than config.normalDataLimit days and does nothing while config is
   * null; a limit of 90 passes the stamp of the day 90 days back as the cutoff.
   */
  @Override
  public void deleteStaleData() {
    if (config == null)
      return;
 
    int delDays = config.normalDataLimit;
    long bTime = services.date.getTime();
    bTime = services.date.addDay(bTime, delDays * -1);
    int dateStamp = services.date.getDateStampInt(bTime);
 
    DayRecord.deleteStaleDayRecords(dateStamp);
  }
 
  /**
   * Daily report for one date stamp, per interface and per network generation. Level "NONE"
   * returns null and "DETAILED" adds per-slot app detail under dataDetail.
   */
  @Override
  public Json getSummary(String dateS) {
 
    String summaryLevel = services.app.getFirebaseConfig().getString("AppSummary_SubmitStatsLevel");
    boolean detailed = services.string.equals(summaryLevel, "DETAILED"),
            toSend = !services.string.equals(summaryLevel, "NONE");
    if (!toSend)
      return null;
 
    JsonArray arr = new JsonArray();
    JsonArray arrDetailed = new JsonArray();
 
    Json json;
    JsonArray generationArr;
    Map halfHourJsonMap;
    Json gen;
 
    TableSchema schema = DayRecord.getSchema();
    // Rows for exactly that date stamp, one per interface.
    SelectCriteria sc = schema.getSelCrit("dateStamp", services.string.toInt(dateS));
    List<DayRecord> dayRecords = schema.list(sc, -1);
 
    for (DayRecord dr : dayRecords) {
 
      DataBucket[] halfHours = dr.getHalfHourBuckets();
      Pair<Map<String, Json>, Json> pair = summarizeHalfHours(Arrays.asList(halfHours), detailed);
      halfHourJsonMap = pair.first;
 
      json = new Json();
      generationArr = new JsonArray();
      DataSlice daySlice = dr.getDayBucket().getTotalSlice();
 
      for (String cGen : (Set<String>) halfHourJsonMap.keySet()) {
 
        gen = (Json) halfHourJsonMap.get(cGen);
        // Generations with a zero total are left out.
        if (gen.optDouble("total", 0.0) == 0.0) continue;
        // Any negative figure in a generation or in an app makes the whole summary null.
        if (gen.optDouble("total", 0.0) < 0 || gen.optDouble("screen", 0.0) < 0 || gen.optDouble("upload", 0.0) < 0) {
          return null;
        }
        Map appMap = (Map) gen.opt("apps");
        JsonArray genArr = new JsonArray();
 
        for (Object anO : appMap.keySet()) {
 
          Integer uid = (Integer) anO;
          Json appJson = (Json) appMap.get(uid);
          if (appJson.optDouble("total", 0) == 0) continue;
 
          if ((appJson.optDouble("total", 0) < 0) || appJson.optDouble("screen", 0) < 0 || appJson.optDouble("upload", 0) < 0) {
            return null;
          }
 
          String pack = (String) services.ad.appMonitor.getUidPackAndName(uid).first;
          // Each app is sent under its client app id, not its uid.
          appJson.put("code", services.ad.master.getClientAppId(pack));
 
          genArr.add(appJson);
        }
 
        gen.put("generation", cGen);
        gen.put("apps", genArr);
        generationArr.add(gen);
      }
 
      Json ifaceJson = new Json();
      ifaceJson.put("serial", dr.getInterfaceId());
      ifaceJson.put("screen", DataMeterUtils.scaleBytes((double) daySlice.getForeground()));
      ifaceJson.put("upload", DataMeterUtils.scaleBytes((double) daySlice.getUpload()));
      ifaceJson.put("total", DataMeterUtils.scaleBytes((double) daySlice.getTotal()));
      ifaceJson.put("generations", generationArr);
      arr.add(ifaceJson);
 
      if (detailed && pair.second.size() > 0) {
 
        Json detailJson = new Json();
        detailJson.put("serial", dr.getInterfaceId());
        detailJson.put("apps", pair.second);
        arrDetailed.add(detailJson);
      }
    }
 
    json = new Json();
    json.put("data", arr);
    if (detailed)
      json.put("dataDetail", arrDetailed);
 
    // The 30-day backfill is attached at most once: the flag is saved before the data is built, so
    // an install older than 30 days sets it without sending any.
    boolean backfillFlow = settings.optBoolean("DATA_OLD_SUMMARY_SENT", false);
    if (backfillFlow || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
            || !PermissionGroup.APPS_USAGE.hasPermission())
      return json;
 
    settings.put("DATA_OLD_SUMMARY_SENT", true);
    services.app.saveModuleSetting("DATA_METER", settings);
 
    long installTime = services.android.getAppInstallTime();
    // Integer division floors the install age, so 29.9 days counts as 29 and still adds the
    // backfill.
    int days = (int) ((services.date.getTime() - installTime) / (24 * 3600 * 1000));
    if (days < 30)
      json.put("oldData", getBackfillDays(installTime));
 
    return json;
  }
 
  /**
   * Per-day summaries keyed by date stamp from the start of fromInMillis's day to toInMillis; rows
   * are loaded once and filtered per day, so a day with no rows gets an empty data array.
   */
  public Json getSuggestionSummary(long fromInMillis, long toInMillis) {
 
    Json responseJson = new Json();
    List<DayRecord> list = getDayRecords(services.date.getDateStamp(fromInMillis), services.date.getDateStamp(toInMillis));
 
    String dateStamp;
    Json dataJson;
    List floatingList;
 
    // Steps one day at a time from the start of the first day.
    for (long currentTime = services.date.getBeginningOfDay(fromInMillis); currentTime <= toInMillis; currentTime = services.date.addDay(currentTime, +1)) {
 
      dateStamp = services.date.getDateStamp(currentTime);
      floatingList = new ArrayList();
      for (DayRecord dr : list) {
        if (dr.getDateStamp() == services.string.toInt(dateStamp))
          floatingList.add(dr);
      }
      dataJson = summarizeDayRecords(floatingList);
      responseJson.put(dateStamp, dataJson);
    }
    return responseJson;
  }
 
  /**
   * Same per-interface, per-generation shape as getSummary, without the negative check or per-slot
   * detail.
   */
  private Json summarizeDayRecords(List list) {
 
    JsonArray arr = new JsonArray();
 
    Map halfHourJsonMap;
 
    Json json, gen;
    JsonArray generationArr;
 
    for (DayRecord dr : (List<DayRecord>) list) {
      DataBucket[] halfHours = dr.getHalfHourBuckets();
 
      Pair<Map<String, Json>, Json> pair = summarizeHalfHours(Arrays.asList(halfHours), false);
      halfHourJsonMap = pair.first;
      json = new Json();
      generationArr = new JsonArray();
      DataSlice daySlice = dr.getDayBucket().getTotalSlice();
 
      for (String cGen : (Set<String>) halfHourJsonMap.keySet()) {
        gen = (Json) halfHourJsonMap.get(cGen);
        if (gen.optDouble("total", 0) == 0) continue;
 
        Map appMap = (Map) gen.opt("apps");
        JsonArray genArr = new JsonArray();
 
        for (Object anO : appMap.keySet()) {
 
          Integer uid = (Integer) anO;
          Json appJson = (Json) appMap.get(uid);
          if (appJson.optDouble("total", 0) == 0) continue;
 
          String pack = (String) services.ad.appMonitor.getUidPackAndName(uid).first;
          appJson.put("code", services.ad.master.getClientAppId(pack));
 
          genArr.add(appJson);
        }
 
        gen.put("generation", cGen);
        gen.put("apps", genArr);
        generationArr.add(gen);
      }
      Json ifaceJson = new Json();
      ifaceJson.put("serial", dr.getInterfaceId());
      ifaceJson.put("screen", DataMeterUtils.scaleBytes((double) daySlice.getForeground()));
      ifaceJson.put("upload", DataMeterUtils.scaleBytes((double) daySlice.getUpload()));
      ifaceJson.put("total", DataMeterUtils.scaleBytes((double) daySlice.getTotal()));
      ifaceJson.put("generations", generationArr);
      arr.add(ifaceJson);
    }
 
    json = new Json();
    json.put("data", arr);
    return json;
  }
 
  /**
   * Both bounds are inclusive.
   */
  private List getDayRecords(String fromDatestamp, String toDateStamp) {
 
    TableSchema schema = DayRecord.getSchema();
    SelectCriteria sc = schema.getSelCrit("dateStamp", Operator.GTE, services.string.toInt(fromDatestamp));
    sc.and("dateStamp", Operator.LTE, services.string.toInt(toDateStamp));
 
    return schema.list(sc, -1);
  }
 
  /**
   * Groups a day's half-hour buckets by each bucket's dominant generation type and returns the
   * generation map and the detail Json. Each generation holds scaled screen, upload and total plus
   * per-uid totals summed over its slots; in detailed mode the detail Json maps each slot index to
   * its allowed apps.
   */
  private Pair summarizeHalfHours(List dbList, boolean detailed) {
 
    String allowedPackagesStr = DataMeter.services.app.getFirebaseConfig().getString("AppSummary_Packages");
    // The allowed-package list comes from remote config; "ALL_APPS" admits every package.
    JsonArray allowedPackageNamesArr = new JsonArray(allowedPackagesStr);
 
    Json json = new Json();
    Map map = new HashMap();
 
    Map appMap = new HashMap();
 
    Map usageMap;
    Json objJson, appJson;
    Map objMap;
    JsonArray arr;
 
    for (Object anDbList : dbList) {
 
      DataBucket db = (DataBucket) anDbList;
      usageMap = db.getUsageMap();
      DataSlice slice = db.getTotalSlice();
      String type = db.getDomNetGen().type;
      arr = new JsonArray();
 
      // The per-uid map is shared by all slots of one generation, so totals accumulate across
      // them.
      if (appMap.containsKey(type))
        objMap = (Map) appMap.get(type);
      else
        objMap = new HashMap();
 
      for (Object aKeySet : usageMap.keySet()) {
 
        int keySet = (int) aKeySet;
        Integer key = keySet;
        DataSlice cSlice = (DataSlice) usageMap.get(key);
 
        double dataUsed = DataMeterUtils.scaleBytes((double) cSlice.getTotal()),
                screenUsed = DataMeterUtils.scaleBytes((double) cSlice.getForeground()),
                uploadUsed = DataMeterUtils.scaleBytes((double) cSlice.getUpload());
 
        if (objMap.containsKey(key))
          appJson = (Json) objMap.get(key);
        else
          appJson = new Json();
 
        appJson.put("screen", screenUsed + appJson.optDouble("screen", 0));
        appJson.put("upload", uploadUsed + appJson.optDouble("upload", 0));
        appJson.put("total", dataUsed + appJson.optDouble("total", 0));
 
        objMap.put(key, appJson);
 
        // Detail entries need detailed mode and positive usage.
        if (!detailed || dataUsed <= 0)
          continue;
 
        String pack = (String) services.ad.appMonitor.getUidPackAndName(key).first;
 
        if (allowedPackageNamesArr.contains("ALL_APPS")
                || allowedPackageNamesArr.contains(pack)) {
 
          objJson = new Json();
          objJson.put("screen", screenUsed);
          objJson.put("upload", uploadUsed);
          objJson.put("total", dataUsed);
          objJson.put("code", services.ad.master.getClientAppId(pack));
          arr.add(objJson);
        }
      }
 
      appMap.put(type, objMap);
 
      if (map.containsKey(type))
        objJson = (Json) map.get(type);
      else
        objJson = new Json();
 
      objJson.put("screen", DataMeterUtils.scaleBytes((double) slice.getForeground()) + objJson.optDouble("screen", 0));
      objJson.put("upload", DataMeterUtils.scaleBytes((double) slice.getUpload()) + objJson.optDouble("upload", 0));
      objJson.put("total", DataMeterUtils.scaleBytes((double) slice.getTotal()) + objJson.optDouble("total", 0));
      // apps is the same per-uid map object that later slots of this generation keep adding to.
      objJson.put("apps", objMap);
 
      map.put(type, objJson);
 
      if (detailed && arr.size() > 0)
        json.put(String.valueOf(dbList.indexOf(db)), arr);
    }
 
    return Pair.create(map, json);
  }
 
  /**
   * Handles both interval timers and ignores failed responses. The refresh timer is re-created
   * first so its period follows the current screen state, then a snapshot is processed and live
   * data posted.
   */
  private void onResponse(int taskId, ResponseCode code, Json jResp) {
 
    services.log.trace("onResponse asyncId:{} code:{} res:{}", taskId, code, jResp);
    if (code != ResponseCode._SUCCESS_)
      return;
 
    if (taskId == internetTimerId) {
      restartTimer();
      processNowSnapshot(snapshotFactory.takeSnapshot(config, services.date.getTime()), false, "Timer");
      postLiveData(snapshotStore.getLiveSerial());
    } else if (taskId == speedTimerId) {
      // The check uses the count before the increment, so on the 302nd tick the speed timer is
      // re-created, which sets speedTicks back to 0.
      if (speedTicks++ > 300) restartSpeedTimer();
      postSpeed();
    }
  }
 
  /**
   * Order matters: handleAccountEvent records marker and slot state and may take the snapshot that
   * commitAccountEvent then processes, and commitAccountEvent sets netType before
   * handleEventTimers reads it.
   */
  private void onEvent(String eventId, Json jMsg) {
    services.log.trace("onEvent - {}", eventId);
 
    long now = services.date.getTime();
    UsageSnapshot snap = handleAccountEvent(eventId, jMsg, now);
    commitAccountEvent(eventId, jMsg, now, snap);
 
    handleEventTimers(eventId, jMsg);
  }
 
  /**
   * Returns the snapshot taken for a new or updated metered account, or null when there is nothing
   * to commit; SIM insertion and account removal update slot and marker state here.
   */
  private UsageSnapshot handleAccountEvent(String eventId, Json jMsg, long now) {
    UsageSnapshot snap;
 
    switch (eventId) {
 
      case "Vaaduka.AccountNew.eventId":
 
        Json acc = jMsg.optJson("acc");
        if (!isMeteringAccount(acc))
          return null;
 
        String serialNum = acc.getString("simSerial");
        snap = snapshotFactory.takeSnapshot(config, now);
 
        recordAccountState(serialNum, acc, snap, now);
        return snap;
 
      case "Vaaduka.AccountUpdated.eventId":
 
        acc = jMsg.optJson("acc");
        serialNum = acc.getString("simSerial");
        // Estimated values are ignored, so only non-estimated readings set a new marker.
        if (ValueSource.get(acc.getString("valueType")) == ValueSource.ESTIMATED)
          return null;
 
        if (!isMeteringAccount(acc))
          return null;
 
        snap = snapshotFactory.takeSnapshot(config, now);
 
        recordAccountState(serialNum, acc, snap, now);
        return snap;
 
      case "Vaaduka.AccountRemoved.eventId":
 
        acc = jMsg.optJson("acc");
        if (!isMeteringAccount(acc))
          return null;
 
        serialNum = acc.getString("simSerial");
        MarkerStore markerStore = MarkerStore.getInstance();
 
        // With no marker store there is nothing to remove.
        if (markerStore != null)
          markerStore.removeMarker(serialNum,
                  acc.getString("key"));
        return null;
 
      case "Vaaduka.SimInserted.eventId":
 
        handleSimInserted(jMsg, now);
        return null;
    }
    return null;
  }
 
  /**
   * Second step of event handling: folds snapshots into buckets through processNowSnapshot and
   * posts live data for the affected SIM.
   */
  private void commitAccountEvent(String eventId, Json jMsg, long now, UsageSnapshot snap) {
    UsageSnapshot curSnap;
    Json acc;
    String serialNum;
 
    switch (eventId) {
 
      case "Vaaduka.AccountNew.eventId":
        if (snap == null)
          return;
 
        serialNum = jMsg.optJson("acc").getString("simSerial");
        processNowSnapshot(snap, false, eventId);
        postLiveData(serialNum);
        // The processed snapshot is also stored as the latest one.
        snapshotStore.updateSnapshot(snap);
        break;
 
      case "Vaaduka.AccountUpdated.eventId":
        if (snap == null)
          return;
 
        serialNum = jMsg.optJson("acc").getString("simSerial");
        processNowSnapshot(snap, false, eventId);
        postLiveData(serialNum);
        snapshotStore.updateSnapshot(snap);
        break;
 
      case "Vaaduka.AccountRemoved.eventId":
        acc = jMsg.optJson("acc");
        if (!isMeteringAccount(acc))
          return;
 
        serialNum = acc.getString("simSerial");
        curSnap = snapshotFactory.takeSnapshot(config, now);
 
        processNowSnapshot(curSnap, false, eventId);
        postLiveData(serialNum);
        snapshotStore.updateSnapshot(curSnap);
        break;
 
      // netType is set first because handleInternetEvent and isLiveSim read the new value.
      case "Doorsanchar.Internet.EventId":
        netType = (ConnectionType) jMsg.opt("netType");
        handleInternetEvent(eventId, jMsg, now);
        break;
 
      case "Vaaduka.SimInserted.eventId":
 
        acc = jMsg.optNewJson("vaadukaSim");
        serialNum = acc.getString("serial");
        // Case 1 - Serial is present and is live currently.
        if (isLiveSim(serialNum)) {
 
          // A live SIM still has counters running, so its usage is processed before posting.
          curSnap = snapshotFactory.takeSnapshot(config, now);
          processNowSnapshot(curSnap, false, "SimInserted");
          postLiveData(serialNum);
 
        } else if (slot0 != null && slot0.getMarker() != null
                && services.string.equals(slot0.getSimSerial(), serialNum)) {
          // Case 2 - SIM exists in a slot already.
          postLiveData(serialNum);
 
        } else if (slot1 != null && slot1.getMarker() != null
                && services.string.equals(slot1.getSimSerial(), serialNum)) {
 
          postLiveData(serialNum);
        } else {
          // Case 3 - Otherwise, live sim might not be set yet.
 
          // a) Check buckets in shared pref.
          DataBucket bDb = snapshotStore.getStoredBucket(serialNum);
          // For a SIM neither live nor in a slot with a marker, live data is posted only if some
          // usage exists for it: pending, today's, or in stored rows.
          if (bDb != null && bDb.getTotalSlice().getTotal() > 0) {
 
            postLiveData(serialNum);
            return;
          }
 
          // b) Check buckets in current day.
          DataBucket[] cdb = null;
          CurrentDayData cdd = (CurrentDayData) CurrentDayData.find(CurrentDayData.class, "DATA_METER_CUR_DAY", "CUR_DAY");
          if (cdd != null)
            cdb = cdd.getIfaceIdBuckets(serialNum);
          DataBucket db = (cdb != null) ? DataBucket.combine(cdb) : null;
          if (db != null && db.getTotalSlice().getTotal() > 0) {
 
            postLiveData(serialNum);
            return;
          }
 
          // c) Check buckets in historical data.
          TableSchema schema = DayRecord.getSchema();
          List dayRecords = schema.list(schema.getSelCrit("ifaceId", serialNum), -1);
          if (dayRecords.size() > 0)
            postLiveData(serialNum);
        }
        break;
 
      case "Android.HalfHour":
      case "Android.DayChange":
 
        // Half-hour and day ticks drive slot and day commits even when no other event arrives.
        processNowSnapshot(snapshotFactory.takeSnapshot(config, now), false, eventId);
        postLiveData(snapshotStore.getLiveSerial());
        break;
 
      case "HotspotConnectivity.EventId":
        boolean hotspotOn = jMsg.optBoolean("isActive", false);
        services.log.trace("Hotspot event: turned on - {}", hotspotOn);
 
        // Only a real change is handled; the snapshot is forced into the SIM bucket while
        // hotspotOn still holds the old value, so usage before the toggle is diffed under the old
        // state.
        if (this.hotspotOn != hotspotOn) {
 
          processNowSnapshot(snapshotFactory.takeSnapshot(config, now), true, eventId);
          this.hotspotOn = hotspotOn;
          postLiveData(snapshotStore.getLiveSerial());
        }
        break;
 
      case "Android.ScreenOff":
      case "Android.UserPresent":
 
        // Skipped when offline or when the last snapshot is under 5 s old, so quick screen toggles
        // don't take a snapshot each time.
        if ((netType != ConnectionType.NO_DATA) && isSnapshotStale(now)) {
          processNowSnapshot(snapshotFactory.takeSnapshot(config, now), false, eventId);
          postLiveData(snapshotStore.getLiveSerial());
        }
        break;
 
      case "Android.ShutDown":
        UsageSnapshot lastSnap = snapshotStore.getLastSnapshot();
 
        // Usage is force-committed at shutdown only when the last snapshot lies in today's current
        // slot.
        if (lastSnap.getDateStamp() == services.date.getDateStampInt(now)
                && lastSnap.getSlot() == DataMeterUtils.getSlotIndex(now)) {
 
          processNowSnapshot(snapshotFactory.takeSnapshot(config, now), true, eventId);
        }
        break;
 
      case "Master.SyncData.eventId":
      case "UPDATE_CLIENT_PREF":
      case "Android.ScreenOn":
      default:
        break;
    }
  }
 
  /**
   * Starts, stops and re-paces the timers, and reloads the config and prefs they depend on.
   */
  private void handleEventTimers(String eventId, Json jMsg) {
 
    switch (eventId) {
      case "Doorsanchar.Internet.EventId":
 
        // Going offline cancels both timers; polling waits for the next internet event.
        if (netType == ConnectionType.NO_DATA) {
          services.asyncBus.cancel(services, internetTimerId);
          stopSpeedTimer();
          return;
        }
 
        // Screen state is read so the refresh period matches it.
        screenOn = services.android.isScreenOn();
        internetTimerId = services.asyncBus.setInterval(services, this, "dataCenterTimerTask", getRefreshInterval(), getRefreshInterval());
 
        if (screenOn && speedNotify) startSpeedTimer();
        break;
 
      case "Android.ScreenOff":
        screenOn = false;
        // The re-created timer uses the 5-minute period, and the speed baseline is cleared so the
        // next reading starts from 0.
        restartTimer();
 
        stopSpeedTimer();
        lastSpeedTotal = -1;
        break;
 
      case "Android.UserPresent":
 
        screenOn = true;
        restartTimer();
        break;
 
      case "Android.ScreenOn":
        if ((netType != ConnectionType.NO_DATA) && speedNotify) {
          postSpeed();
          startSpeedTimer();
        }
        break;
 
      case "Master.SyncData.eventId":
 
        Collection collections = jMsg.optStringList("Coll");
 
        // config and the speed interval are rebuilt only when generic client data changed.
        if (collections.contains("genericclient") || collections.contains("gcversion")) {
 
          config = new DataGcConfig();
          speedIntervalMs = services.ad.master.getGenericClientValue("DATA_METER_CONFIG", "DATA_SPEED_KEY")
                  .optLong("speedTimerIntervalInMillis", 1000);
        }
        break;
 
      case "UPDATE_CLIENT_PREF":
 
        String notifPersistent = jMsg.optString("ClientPref.notifyPersistent", "off");
 
        boolean speed = services.string.equals(notifPersistent, "speed");
        // Only a change in the pref starts or stops the speed timer.
        if (speed != speedNotify) {
          speedNotify = speed;
          if (speedNotify)
            startSpeedTimer();
          else
            stopSpeedTimer();
        }
        break;
 
      case "Android.ShutDown":
      case "Android.DayChange":
      case "Android.HalfHour":
      case "HotspotConnectivity.EventId":
      case "Vaaduka.AccountRemoved.eventId":
      case "Vaaduka.AccountNew.eventId":
      case "Vaaduka.AccountUpdated.eventId":
      case "Vaaduka.SimInserted.eventId":
      default:
        break;
    }
  }
 
  /**
   * Resets the tick count that onResponse uses to decide when to re-create this timer.
   */
  private void startSpeedTimer() {
    speedTicks = 0;
    speedTimerId = services.asyncBus.setInterval(services, this, "speedTimerTask", speedIntervalMs, speedIntervalMs * 320);
  }
 
  private void stopSpeedTimer() {
    services.asyncBus.cancel(services, speedTimerId);
  }
 
  private void restartSpeedTimer() {
    services.log.trace("Restarting speed timer");
    stopSpeedTimer();
    startSpeedTimer();
  }
 
  /**
   * Posts device-wide throughput in bytes per second: the byte delta since the last poll times
   * 1000 over the poll period. For example, 500,000 bytes over a 2000 ms period gives 250,000, and
   * the first poll after a reset reports 0.
   */
  private void postSpeed() {
    long total = getTotalRxBytes() + getTotalTxBytes();
    long speed = (lastSpeedTotal == -1) ? 0 : ((total - lastSpeedTotal) * 1000 / speedIntervalMs);
 
    Json json = new Json();
    json.put("bps", speed);
    services.eventBus.post(services, "DataMeter.Speed.EventId", json);
 
    lastSpeedTotal = total;
  }
 
  private long getTotalRxBytes() {
    // TrafficStats returns -1 when counters are unsupported; that becomes 0 so sums stay
    // non-negative.
    long recBytes = TrafficStats.getTotalRxBytes();
    return recBytes <= -1 ? 0 : recBytes;
  }
 
  private long getTotalTxBytes() {
    long transByte = TrafficStats.getTotalTxBytes();
    return transByte <= -1 ? 0 : transByte;
  }
 
  /**
   * Applies a connection change: commits usage under the previous live SIM, then makes the new SIM
   * live. A mismatch between the event's last serial and the stored live serial is reported
   * through codeBug but does not stop processing.
   */
  private void handleInternetEvent(String eventId, Json json, long now) {
    String lastSerial = json.optString("lastSerial", null);
    String curSerial = json.optString("serial", null);
    NetworkType curNetGen = (NetworkType) json.opt("netGen");
    NetworkType lastNetGen = (NetworkType) json.opt("lastNetGen");
 
    services.log.trace("Internet Event Info: lastSerial - {}, lastNetGen - {}," +
            " curSerial - {}, curNetGen - {}", lastSerial, lastNetGen, curSerial, curNetGen);
 
    String rememberedSerial = snapshotStore.getLiveSerial();
 
    if ((rememberedSerial != null) && (lastSerial != null) && !lastSerial.equals(rememberedSerial)) {
 
      services.codeBug(new ResponseBugException("last & remembered " +
              "serial not equal, last - " + lastSerial + ", remembered - " +
              rememberedSerial + ", current - " + curSerial));
    }
 
    UsageSnapshot snap = snapshotFactory.takeSnapshot(config, now);
 
    // With a new SIM, a lastSerial makes the snapshot count as a switch so the old SIM's usage is
    // committed before setLiveSim makes this snapshot the new SIM's base; both SIMs get fresh live
    // data.
    if (curSerial != null) {
 
      boolean isSwitch = lastSerial != null;
      processNowSnapshot(snap, isSwitch, eventId);
      if (lastSerial != null) {
 
        postLiveData(lastSerial);
      }
 
      snapshotStore.setLiveSim(curSerial, curNetGen, snap);
 
      postLiveData(curSerial);
    } else {
 
      // Mobile dropped with no new SIM: the last SIM's usage is committed as a switch.
      if (lastSerial != null) {
 
        processNowSnapshot(snap, true, eventId);
        postLiveData(lastSerial);
      } else {
 
        ConnectionType lastNetType = (ConnectionType) json.opt("lastNetType");
        // With no SIM on either side only Wi-Fi transitions are processed; others leave the
        // snapshot unprocessed.
        if (netType == ConnectionType.WIFI || lastNetType == ConnectionType.WIFI) {
 
          processNowSnapshot(snap, false, eventId);
        }
      }
    }
  }
 
  /**
   * Records a new account reading as a marker and refreshes the SIM's slot state. slice is usage
   * already counted since the last slot commit: the stored bucket plus, when live, SIM counters
   * since the SIM base.
   */
  private void recordAccountState(String serialNum, Json acc, UsageSnapshot snap, long now) {
 
    DataSlice slice = null;
    DataBucket diskBucket = snapshotStore.getStoredBucket(serialNum);
    boolean isLiveSim = isLiveSim(serialNum);
    DataSlice liveSlice = null;
 
    if (isLiveSim) {
 
      UsageSnapshot lastSnap = snapshotStore.getSimBaseSnapshot();
      // Live usage not yet in the stored bucket: SIM totals since the SIM base snapshot.
      liveSlice = DataSlice.subtractSnaps(snap.getSimTotal(), lastSnap.getSimTotal());
    }
 
    slice = DataSlice.sum(diskBucket != null ? diskBucket.getTotalSlice() : slice, liveSlice);
 
    String src = acc.getString("source");
    String accKey = acc.getString("key");
    // A missing bestBalance defaults to -Double.MAX_VALUE.
    Double payload = acc.optDouble("bestBalance", -Double.MAX_VALUE);
    long balance = 0;
 
    // Unlimited accounts keep bestBalance as is; others add the pending usage back, so 800 MB
    // reported with 50 MB pending gives a slot balance of 850 MB.
    if (acc.optBoolean("isUnlimited", false))
      balance = payload.longValue();
    else
      balance = payload.longValue() + slice.getTotal();
 
    // The marker keeps the reported balance and the usage offset at that moment; handleSimInserted
    // later rebuilds the balance from them.
    MarkerEntry markerEntry = new MarkerEntry(now, src, accKey, payload.longValue(), slice.getTotal());
 
    MarkerStore markerStore = MarkerStore.getInstance();
    if (markerStore == null)
      markerStore = new MarkerStore();
 
    markerStore.saveMarker(serialNum, markerEntry);
 
    LiveSimStruct lbg = new LiveSimStruct(serialNum, markerEntry,
            balance, slice);
    // A serial found in neither slot still gets its marker saved, but no slot changes.
    if (slot0 != null && serialNum.equals(slot0.getSimSerial())) {
 
      slot0 = lbg;
    } else if (slot1 != null && serialNum.equals(slot1.getSimSerial())) {
 
      slot1 = lbg;
    }
  }
 
 
  /**
   * Writes pending usage up to the pre-reboot snapshot into the live buckets, then resets the
   * store with a snapshot created for that time as both bases while keeping the live buckets.
   */
  private void rebootSnapshot(UsageSnapshot snap) {
    commitInterfacesInLiveBuckets(snap, false, "Reboot");
 
    Map liveInterfaces = snapshotStore.getLiveBuckets();
    UsageSnapshot initSnap = UsageSnapshot.create(snap.getTime());
    snapshotStore.reset(initSnap, liveInterfaces, initSnap);
  }
 
  /**
   * Adds usage since the base snapshots to the pending buckets: Wi-Fi always, measured from the
   * slot base, and the live SIM, if any, from the SIM base.
   */
  private void commitInterfacesInLiveBuckets(UsageSnapshot snap, boolean isSwitch, String caller) {
 
    DataBucket wifiBucket = DataBucket.merge(snapshotStore.getInterfaceBucket("WIFI"),
            UsageSnapshot.diffWifi(snap, snapshotStore.getSlotBaseSnapshot(),
                    config.reportDiffInBytes,
                    "commitInterfacesInLiveBuckets_" + caller, isAppLevelTracking()));
    snapshotStore.putInterfaceBucket("WIFI", wifiBucket);
 
    String serial = snapshotStore.getLiveSerial();
    if (serial != null) {
 
      DataBucket simBucket = DataBucket.merge(snapshotStore.getInterfaceBucket(serial),
              UsageSnapshot.diffSim(snap,
                      snapshotStore.getSimBaseSnapshot(),
                      config.reportDiffInBytes,
                      isSwitch, snapshotStore.getLiveNetGen(),
                      "commitInterfacesInLiveBuckets_" + caller,
                      isAppLevelTracking()));
      snapshotStore.putInterfaceBucket(serial, simBucket);
      // An offset of 0 passes the slot balance unchanged with the refreshed live slice.
      updateInterfaceUsage(serial, 0L, simBucket.getTotalSlice());
    }
  }
 
  /**
   * Central step for every new snapshot. Within the same slot it only stores the snapshot, or on a
   * switch forces the live SIM's usage into its bucket; across slots it writes pending usage into
   * the day accumulator, rolls that into a DayRecord on a date change, and makes the snapshot the
   * new slot base.
   */
  private void processNowSnapshot(UsageSnapshot curSnap, boolean isSwitch, String cause) {
 
    UsageSnapshot lastSnap = snapshotStore.getLastSnapshot();
    services.asserT(lastSnap != null, "processNowSnapshot cannot work when there is no lastSnapshot");
    services.log.trace("Processing Now Snapshot due to - {}", cause);
 
    boolean isSameSlot = curSnap.isSameSlot(lastSnap);
    if (isSameSlot) {
      if (isSwitch) {
        forceCommitLiveSimBucket(curSnap);
        snapshotStore.commitSwitchSnapshot(curSnap);
      } else {
        snapshotStore.updateSnapshot(curSnap);
      }
    } else {
 
      CurrentDayData cdd = saveDayAccumulator(curSnap, cause);
      // The day record is saved before the accumulator is deleted, so the day's slots are kept.
      if (curSnap.getDateStamp() != lastSnap.getDateStamp()) {
 
        DayRecord.saveDayRecord(cdd, cause);
        CurrentDayData.hardDelete("DATA_METER_CUR_DAY", "CUR_DAY");
      }
      snapshotStore.commitSlotSnapshot(curSnap);
    }
  }
 
  /**
   * Writes each pending interface bucket into the slot where it accrued, taken from the slot base
   * snapshot rather than the current time; a base in slot 13 with a current snapshot in slot 15
   * puts all pending usage into slot 13.
   */
  private CurrentDayData saveDayAccumulator(UsageSnapshot curSnap, String reason) {
 
    UsageSnapshot lastSnap = snapshotStore.getSlotBaseSnapshot();
    commitInterfacesInLiveBuckets(curSnap, hotspotOn, reason);
 
    CurrentDayData cdd = (CurrentDayData) CurrentDayData.find(CurrentDayData.class, "DATA_METER_CUR_DAY", "CUR_DAY");
 
    if (cdd == null) {
      // A new accumulator takes the base snapshot's date, which differs from the current one when
      // the snapshot crosses midnight.
      cdd = new CurrentDayData(lastSnap.getDateStamp());
    }
    Map dailyBuckets = cdd.getIfaceIdBuckets();
 
    Map liveInterfaces = snapshotStore.getLiveBuckets();
    String iface;
    DataBucket db;
    DataBucket[] slots;
 
    for (Object anIt : liveInterfaces.entrySet()) {
      Map.Entry<String, DataBucket> iEntry = (Map.Entry<String, DataBucket>) anIt;
      iface = iEntry.getKey();
      db = iEntry.getValue();
 
      slots = (DataBucket[]) dailyBuckets.get(iface);
      if (slots == null) {
 
        slots = CurrentDayData.getEmptyBuckets();
        dailyBuckets.put(iface, slots);
      }
      // The slot is replaced, not added to, since the pending bucket already holds everything
      // since the slot base.
      slots[lastSnap.getSlot()] = db;
 
      long bal = db.getTotalSlice().getTotal();
      // Passes the slot balance minus the committed total, with an empty live slice.
      updateInterfaceUsage(iface, bal, new DataSlice());
    }
    cdd.save();
    return cdd;
  }
 
  private void forceCommitLiveSimBucket(UsageSnapshot curSnap) {
 
    String serialNum = snapshotStore.getLiveSerial();
 
    if (serialNum != null) {
 
      DataBucket db = DataBucket.merge(snapshotStore.getInterfaceBucket(serialNum),
              UsageSnapshot.diffSim(curSnap, snapshotStore.getSimBaseSnapshot(),
                      config.reportDiffInBytes, hotspotOn, snapshotStore.getLiveNetGen(),
                      "forceCommitLiveSimBucket", isAppLevelTracking()));
      snapshotStore.putInterfaceBucket(serialNum, db);
      snapshotStore.setSimBaseSnapshot(curSnap);
      updateInterfaceUsage(serialNum, 0L, db.getTotalSlice());
    }
  }
 
  /**
   * Passes the slot balance minus accUsedBytes and the live slice to the matching slot; Wi-Fi and
   * serials in neither slot are ignored. A 900 MB balance with 100 MB passes 800 MB.
   */
  private void updateInterfaceUsage(String iface, long accUsedBytes, DataSlice liveDS) {
    if (iface.equals("WIFI"))
      return;
 
    LiveSimStruct lSim = getInterfaceForSerial(iface);
    if (lSim == null) {
      return;
    }
    accUsedBytes = lSim.getBalance() - accUsedBytes;
 
    // getInterfaceForSerial has already matched one slot, so the else branch is slot1.
    if (slot0 != null && iface.equals(slot0.getSimSerial())) {
 
      slot0.update(accUsedBytes, liveDS);
    } else {
 
      slot1.update(accUsedBytes, liveDS);
    }
  }
 
  private LiveSimStruct getInterfaceForSerial(String iface) {
 
    if (slot0 != null && iface.equals(slot0.getSimSerial())) {
      return slot0;
    } else if (slot1 != null && iface.equals(slot1.getSimSerial())) {
      return slot1;
    } else {
      return null;
    }
  }
 
  private long getRefreshInterval() {
    return screenOn ? (60 * 1000) : (5 * 60 * 1000);
  }
 
  /**
   * Cancelling first leaves one refresh timer, re-created with the current screen-based period.
   */
  private void restartTimer() {
    services.log.trace("Restarting the timer");
    services.asyncBus.cancel(services, internetTimerId);
    internetTimerId = services.asyncBus.setInterval(services, this, "dataCenterTimerTask", getRefreshInterval(), getRefreshInterval());
  }
 
  /**
   * A missing last snapshot counts as stale; otherwise stale means older than 5 s.
   */
  private boolean isSnapshotStale(long now) {
 
    UsageSnapshot lastSnap = snapshotStore.getLastSnapshot();
    if (lastSnap == null)
      return true;
 
    long diff = now - lastSnap.getTime();
    return diff > 5000;
  }
 
  /**
   * Returns the whole current-day bucket and the pending bucket for a serial. The whole day sums
   * committed slots before the current one, then adds pending usage: the stored bucket plus, when
   * live, counters since the last snapshot; the generation is the dominant one of today's slots,
   * or the live one if there is none.
   */
  private Pair getUsageAndBucket(String serial, String caller) {
 
    Map calUsage;
    DataSlice calSlice;
    NetworkType calNetGen;
    DataBucket[] slots = null;
 
    int curSlot = DataMeterUtils.getSlotIndex(DataMeter.services.date.getTime());
    CurrentDayData cdd = (CurrentDayData) CurrentDayData.find(CurrentDayData.class, "DATA_METER_CUR_DAY", "CUR_DAY");
    if (cdd != null) {
      slots = cdd.getIfaceIdBuckets(serial);
    }
 
    calUsage = new HashMap();
    calSlice = new DataSlice();
    calNetGen = NetworkType.NO_DATA;
 
    if (slots != null) {
 
      // The current slot is skipped here because its usage is still pending and comes from
      // chgBlkDb.
      for (int i = 0; i < curSlot; i++) {
 
        DataBucket dSlot = slots[i];
        calUsage = DataBucket.mergeUsage(calUsage, dSlot.getUsageMap());
        calSlice = DataSlice.sum(calSlice, dSlot.getTotalSlice());
      }
 
      calNetGen = DataMeterUtils.dominantType(slots);
    }
 
    DataBucket chgBlkDb = new DataBucket();
    DataBucket savedBucket = snapshotStore.getStoredBucket(serial);
    if (savedBucket != null) {
      chgBlkDb = DataBucket.merge(chgBlkDb, savedBucket);
    }
 
    if (isLiveSim(serial)) {
 
      // Counters at this SIM's last update, diffed against the last snapshot.
      UsageSnapshot lastUpdatedCounters = snapshotStore.getSimSnapshot(serial);
      DataBucket now = UsageSnapshot.diffSim(snapshotStore.getLastSnapshot(),
              lastUpdatedCounters, config.reportDiffInBytes,
              hotspotOn, snapshotStore.getLiveNetGen(), caller, isAppLevelTracking());
      chgBlkDb = DataBucket.merge(chgBlkDb, now);
 
      if (calNetGen == NetworkType.NO_DATA)
        calNetGen = snapshotStore.getLiveNetGen();
    }
 
    calUsage = DataBucket.mergeUsage(calUsage, chgBlkDb.getUsageMap());
    calSlice = DataSlice.sum(calSlice, chgBlkDb.getTotalSlice());
 
    return Pair.create(new DataBucket(calUsage, calNetGen, calSlice), chgBlkDb);
  }
 
  /**
   * A SIM is live only while on mobile data and matching the stored live serial.
   */
  private boolean isLiveSim(String serialNum) {
    return (netType == ConnectionType.MOBILE)
            && services.string.equals(serialNum, snapshotStore.getLiveSerial());
  }
 
  /**
   * Builds and posts the SIM's live Json; blank serials are skipped.
   */
  private void postLiveData(String serialNum) {
    if (services.string.isBlank(serialNum))
      return;
 
    Json jLive = getLiveData(serialNum, "postLiveDataEvent");
    services.eventBus.post(services, "DataMeter.LiveData.EventId", jLive);
  }
 
  /**
   * Rebuilds a slot's balance state when a SIM appears. A SIM that moved to the other slot keeps
   * its state; otherwise the balance comes from its saved marker, from an unlimited data account
   * when it has no marker, or starts at zero.
   */
  private void handleSimInserted(Json jMsg, long now) {
 
    MarkerEntry markerEntry;
    DataBucket bucket;
    long balance, bucketOffset, lastBalance;
    Json jSim = jMsg.optNewJson("vaadukaSim");
    Json jAcc;
 
    MarkerStore markerStore = MarkerStore.getInstance();
 
    String serialNum = jSim.getString("serial");
    int slot = jSim.getInt("slot");
    LiveSimStruct lss = null;
 
    // Same SIM now in the other slot: its struct moves and the old slot is cleared.
    if ((slot == 0) && slot1 != null && DataMeter.services.string.equals(slot1.getSimSerial(), serialNum)) {
      slot0 = slot1;
      slot1 = null;
      return;
    } else if (slot == 1 && slot0 != null && DataMeter.services.string.equals(slot0.getSimSerial(), serialNum)) {
      slot1 = slot0;
      slot0 = null;
      return;
    }
 
    if (markerStore != null && markerStore.getMarkerMap().containsKey(serialNum)) {
 
      markerEntry = (MarkerEntry) markerStore.getMarkerMap().get(serialNum);
      String accKey = markerEntry.getAccKey();
 
      jAcc = DataMeter.services.ad.vaaduka.getActiveAccount(serialNum, accKey);
      if (jAcc != null) {
 
        DataBucket[] cdb = null;
        CurrentDayData cdd = (CurrentDayData) CurrentDayData.find(CurrentDayData.class, "DATA_METER_CUR_DAY", "CUR_DAY");
        if (cdd != null) {
          cdb = cdd.getIfaceIdBuckets(serialNum);
        }
        // Total of today's committed slots for the SIM, or 0 without an accumulator.
        long curMonDate = cdb != null ? DataBucket.sumSlices(cdb).getTotal() : 0L;
 
        long markerTime = markerEntry.getTimeStamp();
        // For a marker from an earlier day, usage since it is today's slots, the marker day from
        // the marker slot on, and whole days between. Balance is marker balance plus offset minus
        // that usage: 1,000 MB + 100 MB - 300 MB gives 800 MB.
        if (!DataMeter.services.date.isToday(markerTime)) {
 
          TableSchema schema = DayRecord.getSchema();
          SelectCriteria sc = schema.getSelCrit("ifaceId", serialNum);
          sc.and("dateStamp", Operator.GTE, DataMeter.services.date.getDateStampInt(markerTime));
          OrderClause oc = schema.getColOrd("dateStamp", SortOrder.ASC);
          List drList = schema.list(sc, -1, oc);
 
          long savedDate = 0;
          if (drList.size() > 0) {
            // The first row is the marker's day, counted only from the marker's slot.
            DayRecord dr = (DayRecord) drList.remove(0);
            DataBucket[] savedBuckets = dr.getHalfHourBuckets();
            int startSlot = DataMeterUtils.getSlotIndex(markerTime);
            for (int i = startSlot; i < savedBuckets.length; i++)
              savedDate += savedBuckets[i].getTotalSlice().getTotal();
 
            for (Object aDrList : drList)
              savedDate += ((DayRecord) aDrList).getDayBucket().getTotalSlice().getTotal();
          }
          balance = curMonDate + savedDate;
 
          bucketOffset = markerEntry.getBucketOffset();
          lastBalance = markerEntry.getAccBal();
          balance = lastBalance + bucketOffset - balance;
          lss = new LiveSimStruct(serialNum, markerEntry, balance, new DataSlice());
        } else {
          // Marker from today: committed slots from the marker's slot up to, not including, the
          // current one are subtracted, and pending usage becomes the live slice.
          int startSlot = DataMeterUtils.getSlotIndex(markerTime);
          int endSlot = DataMeterUtils.getSlotIndex(now);
 
          long lastBal = markerEntry.getAccBal();
          lastBal += markerEntry.getBucketOffset();
 
          if (startSlot != endSlot && cdb != null) {
            for (int i = startSlot; i < endSlot; i++) {
              lastBal -= cdb[i].getTotalSlice().getTotal();
            }
          }
 
          bucket = snapshotStore.getStoredBucket(serialNum);
          if (bucket == null) {
            bucket = new DataBucket();
          }
          lss = new LiveSimStruct(serialNum, markerEntry, lastBal, bucket.getTotalSlice());
        }
      }
    } else {
 
      // With no marker, each unlimited data account saves a marker; when several qualify, the last
      // one sets the slot.
      for (Object anOptNewJsonArray : jMsg.optNewJsonArray("acc")) {
 
        jAcc = (Json) anOptNewJsonArray;
        String type = jAcc.optString("accountType", null);
        if (AccountType.getType(type) != AccountType.DATA
                || !jAcc.optBoolean("isUnlimited", false)) continue;
 
        String src = jAcc.optString("source", null);
        String accKey = jAcc.getString("key");
        Double payload = jAcc.optDouble("bestBalance", -Double.MAX_VALUE);
        balance = payload.longValue();
 
        bucket = snapshotStore.getStoredBucket(serialNum);
        if (bucket == null) {
          bucket = new DataBucket();
        }
        markerEntry = new MarkerEntry(now, src, accKey, payload.longValue(), bucket.getTotalSlice().getTotal());
        if (markerStore == null) {
          markerStore = new MarkerStore();
        }
 
        markerStore.saveMarker(serialNum, markerEntry);
        lss = new LiveSimStruct(serialNum, markerEntry, balance, bucket.getTotalSlice());
      }
    }
    // Fallback with no marker and a zero balance.
    if (lss == null) lss = new LiveSimStruct(serialNum, null, 0, new DataSlice());
 
    if (slot == 0)
      slot0 = lss;
    else
      slot1 = lss;
  }
 
  /* -- Utility Methods -- */
 
  private Json buildDeductionJson(String serialNum, String dateStamp, long deduction, double autoPerc) {
 
    Json json = new Json();
    json.put("simSerial", serialNum);
    json.put("ds", dateStamp);
    json.put("deduction", deduction);
    json.put("autoPerc", autoPerc);
    return json;
  }
 
  /**
   * Needs the remote flag on, plus either API 23+ or per-uid stats from the reader.
   */
  private boolean isAppLevelTracking() {
    boolean isDataMeterPermitted = services.app.getFirebaseConfig()
            .getBoolean("DataMeter_AppLevelTrackingOn");
    return isDataMeterPermitted && (isAppLevelSupported() || snapshotFactory.hasUidStats());
  }
 
  /**
   * Fills DayRecord rows for the past days with random usage for up to 30 system apps and one
   * generation per day. With 100 system apps and a random index of 57, apps 27 to 56 are used.
   */
  public void makeDummyDataEntries(String iface, int days) {
 
    List appList = new ArrayList();
    PackageManager pm = services.app.getContext().getPackageManager();
    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
 
    for (ApplicationInfo packageInfo : packages) {
 
      if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
        appList.add(packageInfo.uid);
      }
    }
 
    int appSize = appList.size();
 
    List netList = new ArrayList();
    netList.add(NetworkType._2G);
    netList.add(NetworkType._3G);
    netList.add(NetworkType._4G);
 
    long timeStamp = services.date.getTime();
    for (int i = 0; i < days; i++) {
 
      int gen = services.number.getRandomInt(0, 2);
      int dateStamp = services.date.getDateStampInt(services.date.addDay(timeStamp, -(i + 1)));
      // With 30 or fewer apps all of them are used.
      int index = appSize > 30 ? services.number.getRandomInt(30, appSize) : appSize;
      generateDummyEntry(iface, dateStamp, appList.subList(index >= 30 ? index - 30 : 0, index), (NetworkType) netList.get(gen));
    }
  }
 
  /**
   * Saves the same random bucket into all 48 slots, so the day total is 48 times the bucket.
   */
  private void generateDummyEntry(String iface, int dateStamp, List appList, NetworkType netType) {
 
    Map map = new HashMap();
    DataSlice slice = null;
    for (Object anAppList : appList) {
 
      long rise = services.number.getRandomInt(10, 15000);
      long fall = services.number.getRandomInt(10, 15000);
      // Values under 6000 become 0, so those apps get no foreground usage.
      rise = (rise < 6000) ? 0 : rise;
 
      // Foreground tx and rx both equal rise and background tx and rx both equal fall, matching
      // the field order used in aggregateStats.
      DataSlice dataSlice = new DataSlice(rise, rise, fall, fall);
      map.put((Integer) anAppList, dataSlice);
      slice = DataSlice.sum(slice, dataSlice);
    }
 
    DataBucket db = new DataBucket(map, netType, slice);
    DataBucket[] dbs = new DataBucket[48];
 
    for (int i = 0; i < 48; i++)
      dbs[i] = db;
    DayRecord.saveDayRecordForIfaceId(dateStamp, iface, dbs, DataBucket.combine(dbs));
  }
 
  /**
   * Sums rx and tx over all mobile buckets for the SIM's day; a blank serial or a failed query
   * gives 0.
   */
  private long getUsageBytes(String serial, String daySTamp) {
 
    if (services.string.isBlank(serial))
      return 0;
 
    // One Bucket object is reused for every read.
    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
    NetworkStats summary = queryNetworkStats(0, serial, daySTamp);
    if (summary == null) return 0;
 
    long resBytes = 0;
    while (summary.hasNextBucket()) {
 
      summary.getNextBucket(bucket);
      resBytes += (bucket.getRxBytes() + bucket.getTxBytes());
    }
    summary.close();
    return resBytes;
  }
 
  /**
   * flag is the network type passed to querySummary, 0 for mobile and 1 for Wi-Fi as in
   * ConnectivityManager; a failed query gives an empty map.
   */
  private Map getUsageMap(int flag, String serial, String daySTamp) {
 
    TaskTimer tt = new TaskTimer("getUsageMapForAboveM");
    NetworkStats summary = queryNetworkStats(flag, serial, daySTamp);
    if (summary == null) return new HashMap();
 
    tt.finish();
 
    Map uidSlices = aggregateStats(summary);
    summary.close();
    return uidSlices;
  }
 
  /**
   * Folds the stats into one DataSlice per uid: foreground-state buckets fill the first two
   * fields, every other state the last two.
   */
  private Map aggregateStats(NetworkStats summary) {
 
    NetworkStats.Bucket bucket = new NetworkStats.Bucket();
    Map uidSlices = new HashMap();
 
    while (summary.hasNextBucket()) {
 
      summary.getNextBucket(bucket);
      int uid = bucket.getUid();
      DataSlice dataSlice = (DataSlice) uidSlices.get(uid);
 
      if (bucket.getState() == NetworkStats.Bucket.STATE_FOREGROUND) {
        dataSlice = DataSlice.sum(new DataSlice(bucket.getTxBytes(), bucket.getRxBytes(), 0, 0), dataSlice);
      } else {
        dataSlice = DataSlice.sum(new DataSlice(0, 0, bucket.getTxBytes(), bucket.getRxBytes()), dataSlice);
      }
      uidSlices.put(uid, dataSlice);
    }
    return uidSlices;
  }
 
  /**
   * Queries per-uid summary stats for a window from 23:30 of the day before to 23:30 of the given
   * day. Any exception, such as a missing SIM entry or no usage-access permission, is reported
   * through dataBug and gives null.
   */
  private NetworkStats queryNetworkStats(int state, String serial, String daySTamp) {
 
    NetworkStats stats;
    try {
 
      String subId = null;
      // The SIM's imsi is the subscriber id; a blank serial leaves it null, as Wi-Fi queries use.
      if (services.string.isNotBlank(serial))
        subId = services.ad.vaaduka.getVaadukaSimJsonBySerial(serial).getString("imsi");
 
      long startTime = services.date.getBeginningOfDay(daySTamp),
              endTime = services.date.addDay(startTime, -1);
 
      Calendar calendar = services.date.getCalendarInstance(startTime);
      calendar.set(Calendar.HOUR_OF_DAY, 23);
      calendar.set(Calendar.MINUTE, 30);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
 
      Calendar calUntil = services.date.getCalendarInstance(endTime);
      calUntil.set(Calendar.HOUR_OF_DAY, 23);
      calUntil.set(Calendar.MINUTE, 30);
      calUntil.set(Calendar.SECOND, 0);
      calUntil.set(Calendar.MILLISECOND, 0);
 
      // The earlier day's 23:30 becomes the start and the given day's 23:30 the end.
      startTime = calUntil.getTimeInMillis();
      endTime = calendar.getTimeInMillis();
      NetworkStatsManager networkStatsManager =
              (NetworkStatsManager) services.app.getContext().getSystemService("netstats");
 
      stats = networkStatsManager.querySummary(state, subId, startTime, endTime);
    } catch (Exception e) {
      services.dataBug("EXCEPTION_IN_QUERYING_SUMMARY", "{}", e);
      stats = null;
    }
    return stats;
  }
 
  /**
   * Per-app stats through NetworkStatsManager need API 23 (M).
   */
  private boolean isAppLevelSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }
 
  /**
   * Wraps a per-uid map in a bucket whose total is the sum of its slices, with generation NO_DATA.
   */
  private DataBucket combineBuckets(Map usageMap) {
 
    DataSlice totalSlice = new DataSlice();
    for (DataSlice ds : (Collection<DataSlice>) usageMap.values()) {
      totalSlice = DataSlice.sum(totalSlice, ds);
    }
 
    return new DataBucket(usageMap, NetworkType.NO_DATA, totalSlice);
  }
 
  /**
   * Per-day usage for the 30 days before install, for Wi-Fi and each known SIM; days with no usage
   * are left out.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private JsonArray getBackfillDays(long installTime) {
 
    // toTime is the last millisecond before the install day and fromTime 29 days earlier, so 30
    // days are covered inclusive.
    long toTime = services.date.getBeginningOfDay(installTime) - 1;
    long fromTime = services.date.addDay(toTime, -29);
 
    String toStamp = services.date.getDateStamp(toTime);
    String fromStamp = services.date.getDateStamp(fromTime);
 
    JsonArray data = new JsonArray();
 
    List vaadukaSims = services.ad.vaaduka.getAllVaadukaSims();
    while (fromTime <= toTime) {
 
      JsonArray arr = new JsonArray();
 
      Map wifiMap = getUsageMap(1, null, fromStamp);
      appendSummaryDay(wifiMap, NetworkType.WIFI.type, "WIFI", arr);
 
      for (Json vaadukaSim : (List<Json>) vaadukaSims) {
 
        String serial = vaadukaSim.getString("serial");
 
        Map smUsageMap = getUsageMap(0, serial, fromStamp);
        appendSummaryDay(smUsageMap, "Mobile", serial, arr);
      }
 
      if (!arr.isEmpty()) {
 
        Json json = new Json();
        json.put("ds", fromStamp);
        json.put("data", arr);
        data.add(json);
      }
 
      fromTime = services.date.addDay(fromTime, 1);
      fromStamp = services.date.getDateStamp(fromTime);
    }
    return data;
  }
 
  /**
   * Appends one interface's day to dayArr with scaled screen, upload and total plus a per-app
   * list; apps with a zero scaled total are skipped, and nothing is appended when the day total is
   * zero.
   */
  private void appendSummaryDay(Map usageMap, String type, String serial, JsonArray dayArr) {
 
    JsonArray appDataArr = new JsonArray();
    double dayTotal = 0, drn = 0.0, upld = 0.0;
 
    for (Object anKeySet : usageMap.keySet()) {
      int aKeySet = (int) anKeySet;
      Integer key = aKeySet;
      DataSlice slice = (DataSlice) usageMap.get(key);
 
      // Bytes pass through DataMeterUtils.scaleBytes before being summed.
      double total = DataMeterUtils.scaleBytes((double) slice.getTotal());
      if (total == 0.0) continue;
 
      double down = DataMeterUtils.scaleBytes((double) slice.getForeground());
      double upload = DataMeterUtils.scaleBytes((double) slice.getUpload());
      String pack = (String) DataMeter.services.ad.appMonitor.getUidPackAndName(key).first;
 
      dayTotal += total;
      drn += down;
      upld += upload;
 
      Json app = new Json();
      app.put("screen", down);
      app.put("upload", upload);
      app.put("total", total);
      app.put("code", DataMeter.services.ad.master.getClientAppId(pack));
      appDataArr.add(app);
    }
 
    if (dayTotal == 0.0) return;
 
    Json dataJson = new Json();
    dataJson.put("screen", drn);
    dataJson.put("upload", upld);
    dataJson.put("total", dayTotal);
    dataJson.put("generation", type);
    dataJson.put("apps", appDataArr);
 
    Json dayJson = new Json();
    dayJson.put("serial", serial);
    dayJson.put("screen", drn);
    dayJson.put("upload", upld);
    dayJson.put("total", dayTotal);
    // Here "generations" holds a single generation object.
    dayJson.put("generations", dataJson);
 
    dayArr.add(dayJson);
  }
}

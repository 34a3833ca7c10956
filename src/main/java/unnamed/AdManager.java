/*
 * Starts a fixed, ordered list of modules in two phases and reports readiness through a static
 * flag. muInit fetches each module's shared instance and calls init. init first runs a
 * once-per-process step that sets up data schemas, migrates stored data when the saved data
 * version differs, and detects fresh installs, app upgrades and device upgrades. init then runs
 * the flagged modules once; only when device info is settled, the version is supported, no
 * necessary permission is missing and time is working does it run the rest and queue an InitTask.
 * Handshake requests wait on a pending flag, and a subscribed day-change event queues a
 * DayChangeTask.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import in.zalridor.bi.app.GApp;
import in.zalridor.bi.app.BridgeServer;
import in.zalridor.bi.app.Global;
import in.zalridor.bi.app.WakeJobService;
import in.zalridor.bi.core.receiver.EventReceiver;
import in.zalridor.mu.ds.Json;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdManager implements MuComponent {

  /**
   * Current stored-data version. runOnceEveryBoot compares it with the value saved under
   * DATA_VERSION_KEY in init_state_pref to decide whether migrateDB must run.
   */
  public static final int DATA_VERSION = 38;
  public static final String DATA_VERSION_KEY = "DATA_VERSION_KEY";
  private static MuEnvironment core = MuEnvironment.get("AD");
  private static AdManager instance;
  /**
   * Set only at the end of initBeforeUser. Once it is true, init returns at once and
   * requestHandshakePayload queues the handshake directly.
   */
  private static boolean ready;
  /**
   * Raw list of ReflectiveDefaultLoader entries. Every loop casts each element back, so only
   * loaders may be added, and this order is the init order in both phases.
   */
  static final List modules = new ArrayList();
  private static boolean schemasInitDone;
  private static boolean postInitDone;
  private static boolean beforeAppInitDone;
  /**
   * True while either init phase runs its loop. init reads it so it neither starts initBeforeApp
   * again nor starts initBeforeUser while a phase is running.
   */
  private static boolean initInProgress;

  // Modules in init order; the flag marks those inited before the app checks
  static {
    modules.add(new ReflectiveDefaultLoader(DbSchemaProvider.class, "DATABASE", true));
    modules.add(new ReflectiveDefaultLoader(Global.class, "APP", true));
    modules.add(new ReflectiveDefaultLoader(DataManager.class, "BEAM_SYNC", true));
    modules.add(new ReflectiveDefaultLoader(NotificationCenter.class, "NOTIFICATION_CENTER", true));
    modules.add(new ReflectiveDefaultLoader(MasterManager.class, "MASTER", true));
    modules.add(new ReflectiveDefaultLoader(ReceiverModule.class, "RECEIVER", false));
    modules.add(new ReflectiveDefaultLoader(VaadukaManager.class, "VAADUKA", false));
    modules.add(new ReflectiveDefaultLoader(AlertManager.class, "ALERT_CENTER", false));
    modules.add(new ReflectiveDefaultLoader(DataMeter.class, "DATA_METER", false));
    modules.add(new ReflectiveDefaultLoader(ClientModelManager.class, "CLIENT_MODEL", false));
    modules.add(new ReflectiveDefaultLoader(SimManager2.class, "DOORSANCHAR", false));
    modules.add(new ReflectiveDefaultLoader(UssdController.class, "USSD_MANAGER", false));
    modules.add(new ReflectiveDefaultLoader(RechargeMonitor.class, "RECHARGE_MONITOR", false));
    modules.add(new ReflectiveDefaultLoader(AwarenessManager.class, "AWARENESS_MANAGER", false));
    modules.add(new ReflectiveDefaultLoader(AppMonitor.class, "APP_MONITOR", false));
    modules.add(new ReflectiveDefaultLoader(PeopleManager.class, "PEOPLE", false));
    modules.add(new ReflectiveDefaultLoader(RechargePaymentMonitorDefault.class, "MRECHARGE_MONITOR", false));
    modules.add(new ReflectiveDefaultLoader(ContactManager.class, "CONTACT_MANAGER", false));
    modules.add(new ReflectiveDefaultLoader(SummaryEntityManager.class, "SUMMARY_ENTITY_MANAGER", false));
  }

  /**
   * Lazily creates the single instance. The constructor ignores its argument, so all wiring
   * happens in muInit through the static core.
   */
  public static AdManager getDefault(final MuEnvironment core) {
    if (instance == null)
      instance = new AdManager(core);
    return instance;
  }

  public static boolean isReady() {
    return ready;
  }

  public ClientModelManager clientModel;
  public UssdController ussdManager;
  public AlertManager alertManager;
  public DataManager beamSync;
  public DataMeter dataMeter;
  public SimManager2 doorsanchar;
  public Global global;
  public MasterManager master;
  public ReceiverModule receiver;
  public MessageBridge bridge;
  public VaadukaManager vaaduka;
  public RechargeMonitor rechargeMonitor;
  public AwarenessManager awareness;
  public AppMonitor appMonitor;
  public FirebaseEventLogger analytics;
  public PeopleManager people;
  public RechargePaymentMonitorDefault rechargePaymentMonitor;
  public NotificationCenter notification;
  public ContactManager contactManager;
  public SummaryEntityManager summaryEntityManager;

  /**
   * Set in runOnceEveryBoot and passed to every module's init in both phases.
   */
  private boolean appUpgraded;
  private boolean deviceUpgraded;
  private boolean freshInstall;
  /**
   * Set by requestHandshakePayload and cleared only once sendHandshakePayload has sent, so a
   * request made before ready stays pending.
   */
  private boolean handshakePending;
  private boolean bootInitDone;

  private AdManager(final MuEnvironment core) {
  }

  @Override
  public void muInit() {
    core.log.info("AD: Came to muInit");

    // These fields must be filled before init runs, because init calls global right after the boot
    // step.
    global = Global.getDefault(core);
    master = MasterManager.getDefault(core);
    vaaduka = VaadukaManager.getDefault(core);
    clientModel = ClientModelManager.getDefault(core);
    doorsanchar = SimManager2.getDefault(core);
    beamSync = DataManager.getDefault(core);
    dataMeter = DataMeter.getDefault(core);
    bridge = BridgeServer.getServer();
    ussdManager = UssdController.getDefault(core);
    alertManager = AlertManager.getDefault(core);
    rechargeMonitor = RechargeMonitor.getDefault(core);
    receiver = ReceiverModule.getDefault(core);
    notification = NotificationCenter.getDefault(core);
    awareness = AwarenessManager.getDefault(core);
    appMonitor = AppMonitor.getDefault(core);
    analytics = FirebaseEventLogger.getDefault(core);
    people = PeopleManager.getDefault(core);
    rechargePaymentMonitor = RechargePaymentMonitorDefault.getDefault(core);
    contactManager = ContactManager.getDefault(core);
    summaryEntityManager = SummaryEntityManager.getDefault(core);

    // Names the caller and process id. init hands this json to ensureDeviceInfoHealthy and to the
    // queued InitTask.
    final Json json = new Json();
    final Json extraInfo = new Json();
    extraInfo.put("pId", android.os.Process.myPid());
    json.put("className", "AD");
    json.put("methodName", "muInit");
    json.put("extraInfo", extraInfo);
    init(json);
  }

  /**
   * When ready, a HandshakeTask is queued. Otherwise init is attempted with a json naming this
   * caller, and the pending flag stays set for a later sendHandshakePayload.
   */
  void requestHandshakePayload(final Json extraInfo) {

    handshakePending = true;

    if (ready) {
      core.todo.add(core, new HandshakeTask(this));
    } else {
      final Json json = new Json();
      json.put("className", "AD");
      json.put("methodName", "requestHandshakePayload");
      json.put("extraInfo", extraInfo);
      init(json);
    }
  }

  public boolean isAccessibilityOn() {
    return true;
  }

  /**
   * Returns true at once when ready. Otherwise the result is whether the first phase is done or
   * running, replaced by initBeforeUser's result when the second phase runs.
   */
  public boolean init(final Json json) {

    if (AdManager.ready)
      return true;

    runOnceEveryBoot();

    global.ensureDeviceInfoHealthy(json);

    // A value of notDone or updateReq blocks the second phase. runOnceEveryBoot writes updateReq
    // on upgrades or when the clock is not working.
    String appState = (String) core.app.getInitState("deviceInfo", "notDone");

    // Skips initBeforeApp when it has finished or a phase is running. In the running case
    // canProceed is true, but the in-progress check below still blocks the second phase.
    boolean canProceed = beforeAppInitDone || initInProgress;
    if (false == canProceed)
      canProceed = initBeforeApp();

    final boolean stateNotOK = core.string.equalsAny(appState, "notDone", "updateReq");
    final boolean unsupportedVersion = core.app.isUnsupportedVersion();
    core.log.info("AD: Came to init infoState:{}", appState);

    // Every gate must pass. For example, while deviceInfo is still notDone only the flagged
    // modules (DATABASE through MASTER) have run, init returns true and ready stays false.
    if (canProceed && false == initInProgress && false == stateNotOK && false == unsupportedVersion
        && PermissionGroup.getMissingNecessaryPerms().isEmpty() && core.date.isTimeWorking()) {

      canProceed = initBeforeUser();
      core.todo.add(core, new InitTask(this, json));
    }
    return canProceed;
  }


  /**
   * Wipes the listed preference files and the database and schedules a wake-up about 20 seconds
   * later. It then kills the matching app processes and finally its own, so it does not return
   * normally.
   */
  @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
  public void resetApp() {

    String sharedPrefList[] = {"data_prefs", "time_prefs", "init_state_pref", "InstallReferrer", "master_prefs", "AdrishyaPrefz", "UiPrefz"};

    // commit writes synchronously, which matters because the process is killed right after.
    for (String name : sharedPrefList)
      GApp.getContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();


    GApp.getContext().deleteDatabase("zalridor.db");

    ActivityManager manager = (ActivityManager) core.app.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    // The process list is captured here and used only after the wake-up has been scheduled.
    List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Context context = core.app.getContext();
      JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

      // Job id 1 with a 20000 ms minimum latency. setPersisted keeps the job across reboots and
      // needs the boot-completed permission.
      JobInfo scheduledTask = new JobInfo.Builder(1,
          new ComponentName(context, WakeJobService.class))
          .setMinimumLatency(20000L)
          .setPersisted(true).build();

      scheduler.schedule(scheduledTask);

    } else {

      Context context = core.app.getContext();
      AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

      Intent alarmIntent = new Intent("action_scheduled_task", null, context,
          EventReceiver.class);
      // Request code 0 and no flags. The alarm fires once at wall-clock now plus 20000 ms, and
      // because RTC is used it does not wake the device.
      PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
      long time = System.currentTimeMillis() + 20000L;
      alarmMgr.set(AlarmManager.RTC, time, alarmPendingIntent);
    }

    // Kills other processes whose names match either listed name. The own process is killed last
    // so that this loop finishes.
    for (int i = 0; i < procInfos.size(); i++) {

      if (procInfos.get(i).processName.equalsIgnoreCase("in.zalridor.bi")
          || procInfos.get(i).processName.equalsIgnoreCase("in.zalridor.bi:Exception")) {

        android.os.Process.killProcess(procInfos.get(i).pid);
      }
    }

    int pid = android.os.Process.myPid();
    android.os.Process.killProcess(pid);

  }

  /**
   * Runs once per process: data migration, data init and upgrade detection.
   */
  private void runOnceEveryBoot() {

    if (bootInitDone)
      return;

    core.log.info("Running onceEveryBoot task");

    final SharedPreferences prefs = core.app.getContext()
        .getSharedPreferences("init_state_pref", Context.MODE_PRIVATE);

    // With a stored version, migration runs only if it differs from DATA_VERSION. Without one, an
    // existing database file means migration is needed, while a missing file marks a fresh
    // install.
    int dbVersion = DATA_VERSION;
    boolean databaseUpgrade = false;
    if (prefs.contains(DATA_VERSION_KEY)) {
      dbVersion = prefs.getInt(DATA_VERSION_KEY, DATA_VERSION);
      databaseUpgrade = (dbVersion != DATA_VERSION);
      core.log.debug("version key found previousVer:{}", dbVersion);
    } else {

      File file = core.app.getContext().getDatabasePath("zalridor.db");
      if (file.exists())
        databaseUpgrade = true;
      else
        this.freshInstall = true;

      dbVersion = 0;
    }

    // Schemas are set up before migrateDB and before any module's dataInit runs.
    initDataSchemas();

    if (databaseUpgrade) {
      core.log.info("Data Migration is Required so running migration");
      // A version of 0 (no key, database present) is migrated as if from 23. For example, stored
      // 37 migrates 37 to 38, and no key migrates 23 to 38.
      dbVersion = (dbVersion == 0) ? 23 : dbVersion;
      MigrationManager.getInstance().migrateDB(prefs, dbVersion, DATA_VERSION);
    }

    // loadFromStorage and the logger's postInit run after any migration has finished.
    postInitModules();

    final AppStateManager appState = (AppStateManager) core.app;
    appState.dataInit();
    core.ad.master.dataInit();
    core.ad.beamSync.dataInit();

    // Previous values kept in init state are compared below with the current build id and app
    // version to detect upgrades.
    String oldDeviceCode = (String) core.app.getInitState("deviceInfo", "notDone");
    String oldBuildId = (String) core.app.getInitState("buildId", null);
    // -1 marks no stored version. The cast expects the stored value to be an Integer.
    int oldVersion = (Integer) core.app.getInitState("appVersion", -1);
    final int curVersion = core.android.appVersionCode();

    boolean updateReq = false;

    final boolean notDone = core.string.equals(oldDeviceCode, "notDone");
    if (!core.date.isTimeWorking())
      updateReq = true;

    // A different stored build id counts as a device upgrade: the device code is regenerated and
    // its timestamp reset.
    if (core.string.notEquals(oldBuildId, Build.ID)) {

      core.log.info("BuildId mismatch means deviceUpgrade oldBuildId:{} newBuildId:{}",
          oldBuildId, Build.ID);

      deviceUpgraded = true;
      core.app.setInitState("deviceCode", core.android.genDeviceCode());
      core.app.setInitState("deviceCodeTs", 0);
      core.app.setInitState("buildId", Build.ID);
      updateReq = true;
    }

    if (oldVersion != curVersion) {

      core.log.info("AppVersion mismatch means AppUpgrade oldVersion:{} newVersion:{}",
          oldVersion, curVersion);

      // appUpgraded is set only when a version had been stored; a first run with -1 just records
      // the current one. For example, stored 120 against current 121 gives appUpgraded true.
      appUpgraded = (oldVersion != -1);
      core.app.setInitState("appVersion", core.android.appVersionCode());
      updateReq = true;
    }

    // Only a device whose info was already done is moved to updateReq, which keeps init from
    // running the second phase until device info is refreshed.
    if (notDone == false && updateReq) {
      core.log.debug("UpdateReq clearing exception models deviceUpgraded:{} appUpgraded:{}",
          deviceUpgraded, appUpgraded);

      CodeBugReporter.clearPrefs();
      core.app.setInitState("deviceInfo", "updateReq");
    }


    // bootInitDone is set last, so an exception earlier leaves this step to run again on the next
    // init. The schema and post-init parts are guarded by their own flags.
    DbHelper.getInstance().dataCleanup(freshInstall);
    bootInitDone = true;
  }

  /**
   * Does nothing unless a handshake was requested. It gathers UI state, stored UI json, boot time,
   * an app config snapshot, referrer data and two master config values, sends them as one
   * HandshakePayload, then clears the flag. showOffers defaults to true when the offer config
   * lacks it.
   */
  final void sendHandshakePayload() {

    if (!handshakePending)
      return;

    final Json json = new Json();

    final Json jsonPayload = new Json();

    final AppStateManager appState = (AppStateManager) core.app;
    jsonPayload.put("uiState", core.ad.vaaduka.getUiStateData());
    jsonPayload.put("UI", JsonStore.getJson("UI"));
    jsonPayload.put("bootTime", core.date.getBootTime());
    jsonPayload.put("muApp", appState.snapshotConfigs());
    jsonPayload.put("analytics", buildReferrerJson());


    final Json gcJson = core.ad.master.getGenericClientValue("ZALRIDOR_ADS", "AD_GENERAL_CONFIG");
    jsonPayload.put("adGcConfig", gcJson);

    final Json offerJson = core.ad.master.getGenericClientValue("OFFERS", "OFFER_CONFIG");
    jsonPayload.put("showOffers", offerJson.optBoolean("showOffers", true));

    json.put("handshakePayload", jsonPayload);

    bridge.sendMessage(MessageType.HandshakePayload.what, json);
    handshakePending = false;
    core.log.info("HandshakePayload sent");
  }

  /**
   * acqMode is the stored Campaign string, or null when there is none. userId passes
   * Long.MIN_VALUE as the default for getGlobalSetting.
   */
  private Json buildReferrerJson() {

    SharedPreferences sharedpreferences = core.app.getContext().getSharedPreferences("InstallReferrer", Context.MODE_PRIVATE);
    String campaignKey = "Campaign";
    String campaign = null;

    if (sharedpreferences.contains(campaignKey)) {
      campaign = sharedpreferences.getString(campaignKey, null);
    }

    Number userId = (Number) core.app.getGlobalSetting("userId", Long.MIN_VALUE);

    Json json = new Json();
    json.put("userId", userId.longValue());
    json.put("acqMode", campaign);
    return json;
  }

  /**
   * The first loop calls loadDefault on every module, so all shared instances exist before any
   * schema is gathered. The second collects schemas and model categories from each DataStore
   * module and hands them to DbHelper in one call. On duplicate category keys the later module
   * wins, since HashMap.putAll overwrites.
   */
  private void initDataSchemas() {

    if (schemasInitDone)
      return;

    final List schemas = new ArrayList();
    final Map categories = new HashMap();

    for (Object object : modules) {
      ReflectiveDefaultLoader def = (ReflectiveDefaultLoader) object;
      def.loadDefault();
    }


    for (Object object : modules) {
      ReflectiveDefaultLoader def = (ReflectiveDefaultLoader) object;
      if (DataStore.class.isAssignableFrom(def.targetClass)) {

        final DataStore dataStore = (DataStore) def.loadDefault();

        List storeSchemas = dataStore.getSchemas();
        if (null != storeSchemas)
          schemas.addAll(storeSchemas);

        Map storeCategories = dataStore.getModelCategories();
        if (null != storeCategories)
          categories.putAll(storeCategories);
      }
    }
    DbHelper.getInstance().init(schemas, categories);
    schemasInitDone = true;
  }


  /**
   * Runs its two loads at most once per process, guarded by the static flag.
   */
  private void postInitModules() {

    if (postInitDone)
      return;

    ((AppStateManager) core.app).loadFromStorage();
    ((AppLogger) core.log).postInit();
    postInitDone = true;
  }

  /**
   * Inits each flagged module with its JsonStore config under def.name and the upgrade flags. An
   * exception in one module, including a failed cast, is reported and the loop goes on, so this
   * always returns true.
   */
  private boolean initBeforeApp() {

    initInProgress = true;

    for (Object object : modules) {
      ReflectiveDefaultLoader def = (ReflectiveDefaultLoader) object;
      if (def.flag) {
        try {
          SummaryProvider module = (SummaryProvider) def.loadDefault();
          core.log.debug("Initing {} freshInstall:{} appUpgraded:{}, deviceUpgraded:{}",
              def.name, freshInstall, appUpgraded, deviceUpgraded);

          module.init(JsonStore.getJson(def.name), freshInstall, appUpgraded, deviceUpgraded);
        } catch (Exception e) {
          core.codeBug(e, "Error while module init {}", def.name);
        }
      }
    }

    // Subscribed once after the first phase; onEvent turns this event into a queued DayChangeTask.
    core.eventBus.subscribe(this, "Android.DayChange");
    initInProgress = false;
    core.log.trace("beforeAppInit done");

    beforeAppInitDone = true;
    return true;
  }

  /**
   * Same loop for the unflagged modules. Setting ready at the end makes later init calls return
   * immediately.
   */
  private boolean initBeforeUser() {
    core.log.info("Came to beforeUserInit");

    initInProgress = true;
    for (Object object : modules) {
      ReflectiveDefaultLoader def = (ReflectiveDefaultLoader) object;

      if (false == def.flag) {
        try {
          SummaryProvider module = (SummaryProvider) def.loadDefault();
          core.log.debug("Initing {} freshInstall:{} appUpgraded:{}, deviceUpgraded:{}",
              def.name, freshInstall, appUpgraded, deviceUpgraded);

          module.init(JsonStore.getJson(def.name), freshInstall, appUpgraded, deviceUpgraded);
        } catch (Exception e) {
          core.codeBug(e, "Error while module init {}", def.name);
        }
      }
    }
    initInProgress = false;
    core.log.trace("beforeUserInit done");

    ready = true;
    return true;
  }

  private void onEvent(final String event, final Json json) {

    switch (event) {
      case "Android.DayChange":
        core.todo.add(core, new DayChangeTask(this));
        break;
    }
  }

  /**
   * Asks each DataStore module, in list order, to delete its stale data.
   */
  final void deleteStaleData2() {
    core.log.info("Deleting stale data");

    for (Object object : modules) {
      ReflectiveDefaultLoader def = (ReflectiveDefaultLoader) object;
      if (DataStore.class.isAssignableFrom(def.targetClass)) {
        final DataStore dataStore = (DataStore) def.loadDefault();
        dataStore.deleteStaleData();
      }
    }
  }
}

/*
 * Keeps the identifiers of the single SIM read from TelephonyManager and turns changes in them
 * into SIM inserted, removed or updated events. init stores a context and refreshes the
 * identifiers once. handleSimStateChange refreshes them again and compares the old and new hashed
 * serial. buildSimInfo produces the SimInfo that SimManager2 returns for every lookup on
 * single-slot devices.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import in.zalridor.mu.ds.Json;

final class MainTelephony {
  private static final MuEnvironment logger = MuEnvironment.get("MainTelePhony");

  private String serial;
  private String operator;
  private String subscriberId;
  /**
   * Static so that getTelephonyManager can reach it. When init has not run, the app context is
   * used instead.
   */
  private static Context context;
  /**
   * When true, SIM state changes during the first five minutes of uptime are not compared here but
   * passed to TelephonySpotter instead.
   */
  private boolean fallbackEnabled;


  static MainTelephony getInstance() {
    if (null == instance) instance = new MainTelephony();
    return instance;

  }

  private static MainTelephony instance;

  private MainTelephony(){

  }
  /**
   * At start, SimInserted is posted only when serial, subscriber id and raw serial are all
   * present.
   */
  void init(Context ctx, boolean fallbackEnabled, boolean codeBug) {
    MainTelephony.context = ctx;
    this.fallbackEnabled = fallbackEnabled;
    logger.log.trace("initing mainTelephony with fallback "+this.fallbackEnabled +" with codeBug "+ codeBug);
    refreshSimIdentifiers();
    SimInfo simInfo = buildSimInfo();
    if(null == simInfo)
      return;
    if (logger.string.isNotBlank(simInfo.serialNumber) && logger.string.isNotBlank(simInfo.subscriberId) && logger.string.isNotBlank(simInfo.rawSerial)) {
      Json event = new Json();
      event.put("sancharSim", simInfo.toJson());
      logger.eventBus.post(logger, "Doorsanchar.SimInserted.EventId", event);
    }
  }

  // builds sim info from the telephony
  SimInfo buildSimInfo() {
    // Returns null while serial or subscriber id is blank. The SimInfo is built from the cached
    // fields, and only the network operator is read fresh.
    if(logger.string.isBlank(this.serial) || logger.string.isBlank(this.subscriberId))
      return null;
    SimInfo sim = new SimInfo(this.operator, this.serial, 0, -1, null, subscriberId, -1);
    sim.setNetworkOperator(getNetworkOperator2());
    return sim;
  }

  void handleSimStateChange() {
    // Comparison happens only when a SIM with a serial is already cached and, with fallback on,
    // uptime is at least 300000 ms (5 * 60000). Otherwise the change goes to TelephonySpotter.init
    // below.
    if (null != buildSimInfo() && !logger.string.isBlank(buildSimInfo().serialNumber) && (!fallbackEnabled || SystemClock.elapsedRealtime() >= 5 * 60000L)) {
      // oldSerial must be captured before refreshSimIdentifiers overwrites serial.
      String oldSerial = this.serial;
      refreshSimIdentifiers();
      String newSerial = this.serial;
      // Removal is reported with the old serial and slot 0, because buildSimInfo returns null once
      // the serial is blank.
      boolean simRemoved = logger.string.isBlank(newSerial) && logger.string.isNotBlank(oldSerial);
      if (simRemoved) {
        Json event = new Json();
        Json sim = new Json();
        sim.put("SerialNumber", oldSerial);
        sim.put("SlotInt", 0);
        event.put("sancharSim", sim);
        logger.eventBus.post(logger, "Doorsanchar.SimRemoved.EventId", event);
        return;
      }
      if (logger.string.isBlank(oldSerial) && logger.string.isBlank(newSerial)) {
        logger.log.trace("sim is not set yet");
        return;
      }
      // A different serial counts as a new SIM. The same serial posts an update, so a changed
      // subscriber id or operator still reaches subscribers.
      if (logger.string.notEquals(oldSerial, newSerial)) {
        SimInfo simInfo = buildSimInfo();
        if (null != simInfo && logger.string.isNotBlank(simInfo.subscriberId)) {
          Json event = new Json();
          event.put("sancharSim", simInfo.toJson());
          logger.eventBus.post(logger, "Doorsanchar.SimInserted.EventId", event);
        }
      } else {
        SimInfo simInfo = buildSimInfo();
        if (null != simInfo && logger.string.isNotBlank(simInfo.subscriberId)) {
          Json event = new Json();
          event.put("sancharSim", buildSimInfo().toJson());
          logger.eventBus.post(logger, "Doorsanchar.SimUpdated.EventId", event);
        }
      }
      return;
    }
    logger.log.trace("simState change in mainTelephony");
    TelephonySpotter.getInstance().init();
  }
  private TelephonyManager getTelephonyManager() {
    return  (TelephonyManager) (null == context ? logger.app.getContext() : context).getSystemService(Context.TELEPHONY_SERVICE);
  }


  private String getNetworkOperator2() {
    return getTelephonyManager().getNetworkOperator();
  }

  private String getSubscriberId2() {
    return getTelephonyManager().getSubscriberId();
  }

  private void refreshSimIdentifiers() {
    String raw = getTelephonyManager().getSimSerialNumber();
    this.subscriberId = getSubscriberId2();
    // operator holds the digits of the raw serial and serial holds its hash, both taken from one
    // read of the raw value.
    this.operator = SimIdHelper.stripNonDigits(raw);
    this.serial = SimIdHelper.hashSerial(raw);
  }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MasterSeeds.seedGenericClient;
import static unnamed.MasterSeeds.seedMaster;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * What raises each alert that the phone's records can trigger: a SIM's data balance, as a USSD
 * reply gives it to the accounts module, falling under the user's threshold; the live data balance
 * under the critical limit; an outgoing call at a high rate. Each raised alert shows its
 * notification. The class has a sandbox of its own (its graphics mode): the background modules it
 * starts stay apart from those that the other test classes start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RechargeSmsRecordTest.BackgroundApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertRulesTest {

  private static final String SERIAL = "AlertRulesTestSim==";
  private static final long MB = 1024 * 1024;
  private static final String DATA = "stubs/in/zalridor/bi/stub/server/data";

  private MuEnvironment env;
  private NotificationManager notifications;

  /** The master data that the replacement server serves: its generic client values, operators, circles and strings. */
  private static void seedServerData() throws Exception {
    Json generic = new Json(new String(Files.readAllBytes(Paths.get(DATA, "genericclient.json")), StandardCharsets.UTF_8));
    for (String category : (Set<String>) generic.keySet()) {
      Json values = generic.optJson(category);
      for (String key : (Set<String>) values.keySet()) seedGenericClient(category, key, values.opt(key));
    }
    Json master = new Json(new String(Files.readAllBytes(Paths.get(DATA, "master.json")), StandardCharsets.UTF_8));
    for (String category : new String[] {"operator", "circle", "mnc", "gccode", "clientstring"})
      for (Json record : (Iterable<Json>) master.optNewJsonArray(category)) seedMaster(category, record.getString("_id"), record);
  }

  @Before
  public void setUp() throws Exception {
    env = MuEnvironment.get("AlertRulesTest");
    AdManager ad = AdManager.getDefault(env);
    env.ad = ad;
    if (ad.rechargeMonitor == null) ad.muInit();

    seedServerData();
    ad.master.dataInit();

    // The accounts module and the alerts, as the background half starts them; the SIM (in the second
    // slot, apart from the other tests' SIM) registered.
    ad.vaaduka.init(new Json(), false, false, false);
    ad.notification.init(new Json(), false, false, false);
    ad.alertManager.init(new Json(), false, false, false);
    Json sancharSim = new Json();
    sancharSim.put("SerialNumber", SERIAL);
    sancharSim.put("SerialNumberRaw", "89914509009202411116");
    sancharSim.put("SimOperator", "40445");
    sancharSim.put("NetworkOperator", "40445");
    sancharSim.put("Imsi", "404450920241111");
    sancharSim.put("SlotInt", 1);
    Json inserted = new Json();
    inserted.put("sancharSim", sancharSim);
    env.eventBus.post(env, "Doorsanchar.SimInserted.EventId", inserted);
    shadowOf(Looper.getMainLooper()).idle();
    SimModel.createNewInstance(new SancharSim(sancharSim));

    notifications = (NotificationManager) env.app.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
  }

  /** A USSD reply telling the SIM's data balance, as the USSD controller hands its parse on. */
  private void dataBalance(long bytes) {
    Json account = new Json();
    account.put("type", "data");
    account.put("balance", bytes);
    JsonArray accounts = new JsonArray();
    accounts.add(account);
    Json parseRes = new Json();
    parseRes.put("accounts", accounts);
    Json unit = new Json();
    unit.put("ussd", "Data bal " + bytes / MB + " MB");
    unit.put("parseRes", parseRes);
    JsonArray units = new JsonArray();
    units.add(unit);
    Json result = new Json();
    result.put("serial", SERIAL);
    result.put("parseUnits", units);
    env.eventBus.post(env, "Vaaduka.UssdPullResult.EventId", result);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private int raised(String alertId) {
    return env.ad.alertManager.settings.getAlertJson(alertId).optNewJsonArray("alerts").size();
  }

  private Notification shown(NotiType type) {
    return shadowOf(notifications).getNotification(type.notiId);
  }

  @Test
  public void dataBalanceUnderTheThresholdAlertsOnceWithItsNotification() {
    dataBalance(100 * MB);
    assertEquals(0, raised("DATA_THRESHOLD"));

    dataBalance(10 * MB);
    assertEquals(1, raised("DATA_THRESHOLD"));
    Notification notification = shown(NotiType.DATA_THRESHOLD);
    assertNotNull(notification);

    // Lower still, but the same threshold: no second alert.
    dataBalance(8 * MB);
    assertEquals(1, raised("DATA_THRESHOLD"));
  }

  @Test
  public void dataBalanceUnderTheCriticalLimitIsNoThresholdAlert() {
    dataBalance(100 * MB);
    dataBalance(3 * MB);
    assertEquals(0, raised("DATA_THRESHOLD"));
    assertNull(shown(NotiType.DATA_THRESHOLD));
  }

  @Test
  public void liveDataUnderTheCriticalLimitAlertsDataCritical() {
    dataBalance(100 * MB);
    Json live = new Json();
    live.put("simSerial", SERIAL);
    live.put("accKey", env.ad.vaaduka.getActiveAccountByType(SERIAL, AccountType.DATA).getString("key"));
    live.put("bal", (double) (3 * MB));
    live.put("live", false);
    env.eventBus.post(env, "DataMeter.LiveData.EventId", live);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, raised("DATA_CRITICAL"));

    live.put("live", true);
    env.eventBus.post(env, "DataMeter.LiveData.EventId", live);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, raised("DATA_CRITICAL"));
    assertNotNull(shown(NotiType.DATA_CRITICAL));
  }

  @Test
  public void liveDataUnderTheCriticalLimitAlertsAtMostThreeTimesADay() {
    // Yesterday's alerts are still counted under yesterday's date.
    Json dayCount = new Json();
    dayCount.put(env.date.getDateStamp(env.date.getTime() - 86400000L), 3);
    Json alertJson = new Json();
    alertJson.put("dayCount", dayCount);
    env.ad.alertManager.settings.saveAlertJson("DATA_CRITICAL", alertJson);

    // Four data accounts of the SIM run under the critical limit today.
    for (int i = 1; i <= 4; i++) {
      Json live = new Json();
      live.put("simSerial", SERIAL);
      live.put("accKey", "data" + i);
      live.put("bal", (double) (3 * MB));
      live.put("live", true);
      env.eventBus.post(env, "DataMeter.LiveData.EventId", live);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals(3, raised("DATA_CRITICAL"));
  }

  private void callFinished(boolean incoming, long seconds, double paisePerSec) {
    Json usage = new Json();
    usage.put("serial", SERIAL);
    usage.put("subType", ServiceType.CALL);
    usage.put("incoming", incoming);
    usage.put("durBest", seconds);
    usage.put("rateVal", paisePerSec);
    usage.put("ratePulse", RatePulse.PER_SEC);
    Json finished = new Json();
    finished.put("usage", usage);
    env.eventBus.post(env, "Vaaduka.UsageProcessingFinished.eventId", finished);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void longOutgoingCallAtAHighRateAlertsOnce() {
    callFinished(true, 300, 2);
    callFinished(false, 30, 2);
    callFinished(false, 300, 0.5);
    assertEquals(0, raised("HIGH_RATE_JIT"));

    callFinished(false, 300, 2);
    assertEquals(1, raised("HIGH_RATE_JIT"));
    assertNotNull(shown(NotiType.HIGH_RATE_JIT));

    // One a week.
    callFinished(false, 300, 2);
    assertEquals(1, raised("HIGH_RATE_JIT"));
  }
}

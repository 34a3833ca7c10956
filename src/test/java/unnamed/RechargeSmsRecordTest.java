package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MasterSeeds.seedGenericClient;
import static unnamed.MasterSeeds.seedMaster;

import android.os.Looper;

import in.zalridor.bi.app.GApp;
import in.zalridor.mu.ds.Json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * An operator's recharge SMS, as the SMS parser reads it, becomes a recharge of its SIM and a
 * SUBMIT_RECHARGE_RECORD request (RechargeManager.handleRechargeSms).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RechargeSmsRecordTest.BackgroundApp.class)
public class RechargeSmsRecordTest {

  private static final String SERIAL = "pldWN+FdgFPQnQkzeDAjnA==";
  private static final String SMS = "Recharge of Rs 149 is successful. Talktime Rs 0, validity 28 days.";
  private static final String SENDER = "AD-AIRTEL";

  /** Keeps what the recharge manager sends to the server. */
  static final class Sent implements RequestSender {
    final List<String> apis = new ArrayList<>();
    final List<Json> requests = new ArrayList<>();

    @Override
    public void sendOfflineRequest(String apiTail, Json json) {
      apis.add(apiTail);
      requests.add(json);
    }

    @Override
    public int sendOfflineRequestWithAck(Object caller, String apiTail, Json json) {
      sendOfflineRequest(apiTail, json);
      return 0;
    }

    @Override
    public void sendOfflineRequestWithAck(int internalId, String apiTail, Json json) {
      sendOfflineRequest(apiTail, json);
    }

    @Override
    public int sendOnlineRequest(Object caller, String apiTail, Json json) {
      sendOfflineRequest(apiTail, json);
      return 0;
    }

    @Override
    public void sendOnlineRequest(int internalId, String apiTail, Json json) {
      sendOfflineRequest(apiTail, json);
    }
  }

  /**
   * The application of the background process. The app's classes take their environment when
   * they load, some while the app starts, so the process is the background one from the start.
   */
  public static class BackgroundApp extends GApp {
    @Override
    public boolean isAdrishya() {
      return true;
    }
  }

  private MuEnvironment env;
  private Sent sent;

  @Before
  public void setUp() throws Exception {
    // The background half ("Adrishya") owns the recharge modules; its environment sets up the
    // modules and the database as the app does.
    env = MuEnvironment.get("RechargeSmsRecordTest");
    AdManager ad = AdManager.getDefault(env);
    env.ad = ad;
    // Set up already when this process's environment was first made; otherwise made now.
    if (ad.rechargeMonitor == null) ad.muInit();
    ad.rechargeMonitor.setting = new RechargeSetting(new Json());
    UModel.hardDelete(SimRechargeModel.CATEGORY, SERIAL);

    // Master data: the SIM's network (Airtel, Karnataka) and an empty partner list.
    Json mnc = new Json();
    mnc.put("operator", "AT");
    mnc.put("circle", "KA");
    seedMaster("mnc", "404-45", mnc);
    Json operator = new Json();
    operator.put("name", "Airtel");
    seedMaster("operator", "AT", operator);
    Json circle = new Json();
    circle.put("name", "Karnataka");
    seedMaster("circle", "KA", circle);
    Json partners = new Json();
    partners.put("partners", new ArrayList());
    seedGenericClient("RECHARGE", "PARTNER", partners);
    seedGenericClient("RATE_CONFIG", "RATE_PARAM", new Json());
    ad.master.dataInit();

    // The SIM is inserted (Doorsanchar) and registered (Vaaduka).
    SimManager.getInstance().subscribeEvents();
    Json sancharSim = new Json();
    sancharSim.put("SerialNumber", SERIAL);
    sancharSim.put("SerialNumberRaw", "89914509009202488782");
    sancharSim.put("SimOperator", "40445");
    sancharSim.put("NetworkOperator", "40445");
    sancharSim.put("Imsi", "404450920248878");
    sancharSim.put("SlotInt", 0);
    Json inserted = new Json();
    inserted.put("sancharSim", sancharSim);
    env.eventBus.post(env, "Doorsanchar.SimInserted.EventId", inserted);
    shadowOf(Looper.getMainLooper()).idle();
    SimModel.createNewInstance(new SancharSim(sancharSim));

    // What the recharge manager sends to the server is kept here.
    sent = new Sent();
    Field helper = RechargeManager.class.getDeclaredField("helper");
    helper.setAccessible(true);
    ((MuEnvironment) helper.get(null)).beam = sent;
  }

  private static Json smsEvent(long ts) {
    Json event = new Json();
    event.put("sancharSerial", SERIAL);
    event.put("text", SMS);
    event.put("senderId", SENDER);
    event.put("eventTs", ts);
    return event;
  }

  /** The parser's reading of an operator's recharge SMS. */
  private static Json parsedRecharge(int rc, String subtype) {
    Json result = new Json();
    result.put("value", rc);
    Json parsed = new Json();
    parsed.put("source", "OPERATOR");
    parsed.put("type", "RECHARGE");
    if (subtype != null) parsed.put("subtype", subtype);
    parsed.put("parseResult", result);
    return parsed;
  }

  private static SimRechargeModel storedRecharges() {
    return (SimRechargeModel) UModel.find(SimRechargeModel.class, SimRechargeModel.CATEGORY, SERIAL);
  }

  @Test
  public void rechargeSmsBecomesTheSimsRechargeAndItsRecord() {
    long ts = env.date.getTime();
    new RechargeManager().handleRechargeSms(smsEvent(ts), parsedRecharge(149, null));

    SimRechargeModel model = storedRecharges();
    assertNotNull("no recharge stored for the SIM", model);
    assertEquals(1, model.getRecharges().size());
    RechargeInfo recharge = (RechargeInfo) model.getRecharges().get(0);
    assertEquals(149, recharge.getRechargeCode());
    assertEquals(ts, recharge.getSmsTs());
    assertEquals(SMS, recharge.getSmsInfo().optString("oprSms", null));

    assertEquals(1, sent.apis.size());
    assertEquals("SUBMIT_RECHARGE_RECORD", sent.apis.get(0));
    Json record = sent.requests.get(0);
    assertEquals(SERIAL, record.optString("simSerial", null));
    assertEquals(149, record.optInt("rc", 0));
    assertEquals("AT", record.optString("operator", null));
    assertEquals("KA", record.optString("circle", null));
    assertEquals(ts, record.optLong("smsTs", 0));
    assertEquals("sms", record.optString("rcMode", null));
    assertEquals(SENDER, record.optJson("oprSms").optString("senderId", null));
  }

  @Test
  public void secondSmsOfTheSameRechargeIsMergedIntoIt() {
    long ts = env.date.getTime();
    RechargeManager manager = new RechargeManager();
    manager.handleRechargeSms(smsEvent(ts), parsedRecharge(149, null));
    manager.handleRechargeSms(smsEvent(ts + 60000), parsedRecharge(149, null));

    SimRechargeModel model = storedRecharges();
    assertEquals(1, model.getRecharges().size());
    assertEquals(ts + 60000, ((RechargeInfo) model.getRecharges().get(0)).getSmsTs());
    assertEquals(2, sent.apis.size());
  }

  @Test
  public void sameRechargeDaysLaterIsANewRecharge() {
    long ts = env.date.getTime();
    Json earlier = new Json();
    earlier.put("rc", 149);
    earlier.put("eventTs", ts - 10 * 86400000L);
    SimRechargeModel.createNewOrAddRecharge(SERIAL, earlier);

    new RechargeManager().handleRechargeSms(smsEvent(ts), parsedRecharge(149, null));

    SimRechargeModel model = storedRecharges();
    assertEquals(2, model.getRecharges().size());
    assertEquals(ts, ((RechargeInfo) model.getRecharges().get(1)).getSmsTs());
  }

  @Test
  public void failedRechargeSmsIsOnlyCounted() {
    new RechargeManager().handleRechargeSms(smsEvent(env.date.getTime()), parsedRecharge(149, "FAILURE"));

    assertEquals(1, env.ad.rechargeMonitor.setting.getFailedTxnCount());
    assertTrue(storedRecharges() == null);
    assertTrue(sent.apis.isEmpty());
  }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MasterSeeds.seedGenericClient;
import static unnamed.MasterSeeds.seedMaster;

import android.os.Looper;

import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rules the usage trackers rest on, in the background half: a call's deduction worked out
 * from the SIM's balances (the balance message after a call, or a balance pulled by USSD, against
 * the balance known before it), and a period's statement totals. Amounts are in paise; the
 * estimation limits are those the server hands out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RechargeSmsRecordTest.BackgroundApp.class)
public class UsageRuleTest {

  private static final double UNKNOWN = -Double.MAX_VALUE;
  private static final String NUMBER = "+919845001122";
  private static int sims;

  private MuEnvironment env;
  private String serial;
  private SimModel sim;
  private long now;

  @Before
  public void setUp() throws Exception {
    env = MuEnvironment.get("UsageRuleTest");
    AdManager ad = AdManager.getDefault(env);
    env.ad = ad;
    if (ad.rechargeMonitor == null) ad.muInit();
    // A new database with the tables of all the modules, opened as the background half opens it
    // (a test before may have left one open without the call entries' table).
    if (DbHelper.instance != null) DbHelper.instance.close();
    DbHelper.instance = null;
    env.app.getContext().deleteDatabase(DbHelper.DATABASE_NAME);
    Field opened = AdManager.class.getDeclaredField("schemasInitDone");
    opened.setAccessible(true);
    opened.set(null, false);
    Method open = AdManager.class.getDeclaredMethod("initDataSchemas");
    open.setAccessible(true);
    open.invoke(ad);

    Json mnc = new Json();
    mnc.put("operator", "AT");
    mnc.put("circle", "KA");
    seedMaster("mnc", "404-45", mnc);
    seedGenericClient("RATE_CONFIG", "RATE_PARAM", new Json());
    Json limits = new Json();
    limits.put("roundingError", 1);
    limits.put("maxPaisaError", 10);
    limits.put("maxRate", 4);
    limits.put("maxContinuousEst", 3);
    seedGenericClient("ESTIMATION_CONFIG", "ESTIMATION_PARAM", limits);
    seedGenericClient("VAADUKA_CONFIG", "DATA_BM", new Json());
    ad.master.dataInit();

    // A SIM of its own for each test, with Rs 44.30 on its main account.
    serial = "airtel-" + (++sims);
    Json sancharSim = new Json();
    sancharSim.put("SerialNumber", serial);
    sancharSim.put("SimOperator", "40445");
    sancharSim.put("Imsi", "404450920248878");
    sancharSim.put("SlotInt", 0);
    sim = SimModel.createNewInstance(new SancharSim(sancharSim));
    sim.setAccounts(balance(4430, null).getAccounts().values(), false);
    shadowOf(Looper.getMainLooper()).idle();
    now = env.date.getTime();
  }

  /** The parser's reading of a balance message: the main account's balance and deduction. */
  private ParseResult balance(Integer paise, Integer deduction) {
    Json main = new Json();
    main.put("type", "main");
    if (paise != null) main.put("balance", paise);
    if (deduction != null) main.put("deduction", deduction);
    JsonArray accounts = new JsonArray();
    accounts.add(main);
    Json result = new Json();
    result.put("accounts", accounts);
    return ParseResult.fromSim(serial, result, ParseSource.USSD_MSG, null);
  }

  /** An outgoing local call of SECONDS made MINUTES_AGO, as the call log gives it. */
  private VaadukaEvent call(int minutesAgo, int seconds) {
    long ts = now - minutesAgo * 60000L;
    VaadukaEvent call = new VaadukaEvent(serial, ts, true, VaadukaType.USAGE, ServiceType.CALL, ts,
        NUMBER, CallSmsType.IN_NET_LOCAL, false, false, seconds, 0, 1);
    call.insert();
    return call;
  }

  /** The balance message shown after the call. */
  private static void message(VaadukaEvent call, ParseResult result) {
    call.setParseResultUsage("balance message", null, null, result, call.getEventTs() + 1000);
  }

  /** The SIM's entries, oldest first. */
  private List<VaadukaEvent> entries() {
    TableSchema schema = VaadukaEvent.getSchema();
    return schema.list(schema.getSelCrit("simSerial", serial), -1, schema.getColOrd("eventTs", SortOrder.ASC));
  }

  @Test
  public void theDropBetweenTwoBalancesIsTheCallsDeduction() {
    message(call(10, 60), balance(4430, 120));
    // Rs 44.30 before, Rs 43.50 after a 30 s call: at most 4 paise a second would be Rs 1.20,
    // more than the balance fell, so the deduction is the fall.
    VaadukaEvent next = call(5, 30);
    message(next, balance(4350, null));

    List<VaadukaEvent> entries = entries();
    assertEquals(2, entries.size());
    VaadukaEvent estimated = entries.get(1);
    assertEquals(80, estimated.getValue(), 0.001);
    assertEquals(ValueSource.ESTIMATED, estimated.getValueType());
    assertEquals(4350, estimated.getBalance(), 0.001);
  }

  @Test
  public void aFallTheCallDoesNotExplainIsAMiscEntryJustBeforeIt() {
    message(call(10, 60), balance(4430, 120));
    // Rs 10 gone in a 30 s call: the call is charged the most it can cost (Rs 1.20), the other
    // Rs 8.80 is a deduction of its own, a moment before the call, after which Rs 35.50 was left.
    VaadukaEvent next = call(5, 30);
    message(next, balance(3430, null));

    List<VaadukaEvent> entries = entries();
    assertEquals(3, entries.size());
    VaadukaEvent misc = entries.get(1);
    assertEquals(VaadukaType.MISC, misc.getVaadukaType());
    assertEquals(next.getEventTs() - 1, misc.getEventTs());
    assertEquals(880, misc.getValue(), 0.001);
    assertEquals(3550, misc.getBalance(), 0.001);
    assertEquals(120, entries.get(2).getValue(), 0.001);
  }

  @Test
  public void aDeductionWithoutABalanceGivesTheBalanceLeft() {
    message(call(10, 60), balance(4430, 120));
    VaadukaEvent next = call(5, 60);
    message(next, balance(null, 120));

    VaadukaEvent estimated = entries().get(1);
    assertEquals(120, estimated.getValue(), 0.001);
    assertEquals(4310, estimated.getBalance(), 0.001);
    assertEquals(ValueSource.ESTIMATED, estimated.getValueType());
    assertEquals(4310, sim.getAccount(AccountType.MAIN.value).getBestBalance(), 0.001);
  }

  @Test
  public void noDeductionIsEstimatedWithoutAParsedOneAmongTheLastCalls() {
    VaadukaEvent first = call(5, 30);
    message(first, balance(4350, null));

    VaadukaEvent entry = entries().get(0);
    assertEquals(UNKNOWN, entry.getValue(), 0);
    assertEquals(4350, entry.getBalance(), 0.001);
  }

  @Test
  public void aPulledBalanceLowerThanTheLastWithNoCallIsAMiscDeduction() {
    sim.getEstimationEngine().applyPullResult("Main Bal Rs 43.10", balance(4310, null));

    List<VaadukaEvent> entries = entries();
    assertEquals(1, entries.size());
    assertEquals(VaadukaType.MISC, entries.get(0).getVaadukaType());
    assertEquals(120, entries.get(0).getValue(), 0.001);
    assertEquals(4310, entries.get(0).getBalance(), 0.001);
  }

  @Test
  public void aPulledBalanceAfterACallGivesTheCallItsBalance() {
    VaadukaEvent last = call(5, 60);
    sim.getEstimationEngine().applyPullResult("Main Bal Rs 43.10", balance(4310, null));

    List<VaadukaEvent> entries = entries();
    assertEquals(1, entries.size());
    assertEquals(last.getEventTs(), entries.get(0).getEventTs());
    assertEquals(4310, entries.get(0).getBalance(), 0.001);
    assertEquals(ValueSource.PARSED, entries.get(0).getValueType());
  }

  @Test
  public void aPulledAccountWhoseBalanceDidNotParseIsSkipped() {
    call(5, 60);
    sim.getEstimationEngine().applyPullResult("Main Bal Rs ?", balance(null, 120));

    List<VaadukaEvent> entries = entries();
    assertEquals(1, entries.size());
    assertEquals(VaadukaType.USAGE, entries.get(0).getVaadukaType());
  }

  /** An SMS sent MINUTES_AGO, charged PAISE. */
  private VaadukaEvent sms(int minutesAgo, double paise) {
    long ts = now - minutesAgo * 60000L;
    VaadukaEvent sms = new VaadukaEvent(serial, ts, true, VaadukaType.USAGE, ServiceType.SMS, ts, NUMBER,
        CallSmsType.IN_NET_LOCAL, false, false, 0, 1, 1);
    sms.setValue(paise, ValueSource.PARSED, AccountType.MAIN.value, AccountType.MAIN);
    sms.insert();
    return sms;
  }

  @Test
  public void theStatementTotalsThePeriodsCallsAndSmsByKindAndRanksContacts() {
    message(call(300, 60), balance(4430, 120));
    message(call(200, 30), balance(4350, 80));
    VaadukaEvent incoming = new VaadukaEvent(serial, now - 100 * 60000L, false, VaadukaType.USAGE, ServiceType.CALL,
        2, "+919900112233", CallSmsType.IN_NET_LOCAL, true, false, 240, 0, 1);
    incoming.insert();
    sms(50, 100);
    // A call before the period is left out.
    message(call(24 * 60 * 2, 600), balance(4000, 400));

    Json summary = SummaryManager.getInstance().summarize(serial, now - 24 * 60 * 60000L, true);

    String kind = CallSmsType.getType(serial, NUMBER).billCallKey;
    assertEquals(200, summary.optJson(kind).optDouble("value", 0), 0.001);
    assertEquals(90, summary.optJson(kind).optInt("durationSec", 0));
    assertEquals(0, summary.optJson("incomingCalls").optDouble("value", -1), 0.001);
    assertEquals(240, summary.optJson("incomingCalls").optInt("durationSec", 0));
    Json sms = summary.optJson(CallSmsType.getType(serial, NUMBER).billSmsKey);
    assertEquals(100, sms.optDouble("value", 0), 0.001);
    assertEquals(1, sms.optInt("totalCountSms", 0));
    // Contacts rank by what their calls cost and by the minutes called; the incoming caller has neither.
    Json top = summary.optJson("topContacts");
    assertEquals(1, top.optJson("value").size());
    assertEquals(200, top.optJson("value").optDouble(NUMBER, 0), 0.001);
    assertEquals(90, top.optJson("durationSec").optDouble(NUMBER, 0), 0.001);
  }

  /** The talktime screen's daily history: a day without usage still has a row with its date. */
  @Test
  public void theDailyHistoryHasADatedRowForADayWithoutUsage() {
    message(call(10, 60), balance(4430, 120));

    JsonArray days = env.ad.vaaduka.getVaadukaSummaryAndTodaysEntries(serial).getJsonArray("summary");
    assertTrue(days.toString(), days.size() > 1);
    for (Object day : days) assertTrue(day.toString(), ((Json) day).has("ds"));
  }
}

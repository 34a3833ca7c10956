package in.zalridor.bi.stub.host;

import static in.zalridor.bi.stub.host.Starts.after;
import static in.zalridor.bi.stub.host.Starts.screenAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The background process's jobs, run through the start on events made as the phone makes them: a
 * push from the messaging service, the persistent notification, an operator's SMS read with the
 * parser that the server hands out, and the day's summary at the day change. A first start goes through onboarding, then the events
 * come; the next start on that phone tracks a SIM, whose balance after a call shows in the
 * persistent notification, and asks the operator for the Jio SIM's balance by SMS.
 */
public class BackgroundStartTest {

  @ClassRule
  public static TemporaryFolder phone = new TemporaryFolder();

  private static final String PUSH = "push {\"msgType\":\"NOTIFY_USER\",\"msgId\":\"41\",\"msg\":{\"noti\":{"
      + "\"target\":\"in.zalridor.bi.ui.screen.about.AboutAppActivity\",\"title\":{\"en\":\"What is new\"},"
      + "\"text\":{\"en\":\"See what changed\"},\"params\":{}}}}";
  private static final String PLAIN_PUSH = "push {\"msgType\":\"NOTIFY_USER\",\"msgId\":\"43\",\"msg\":{\"noti\":{"
      + "\"target\":\"in.zalridor.bi.ui.screen.about.AboutAppActivity\",\"title\":{\"en\":\"Hi\"},"
      + "\"text\":{\"en\":\"There\"}}}}";
  private static final String USSD = "ussd Last call cost Rs 1.20. Main Bal Rs 44.30";
  private static final String SMS = "sms AD-AIRTEL Recharge of Rs 199 is successful. Main balance Rs 245.50";
  private static final String JIO_REPLY = "sms 1 JM-JIOCOM Data bal 1.5 GB valid till 25-01-2027";

  private static String first, next;

  private static String start(String commands) throws Exception {
    return Starts.start(phone.getRoot(), commands);
  }

  @BeforeClass
  public static void startTwice() throws Exception {
    first = start("tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 3; " + PUSH + "; wait 2;"
        + " notification What is new; wait 1; back; " + SMS + "; wait 5; am start -n in.zalridor.bi/.ui.screen.TestActivity"
        + " --es from start; scroll; tap ty_day_change_button; wait 3; " + PLAIN_PUSH + "; wait 2");
    next = start("tap Airtel; tap Turn on; accessibility on; wait 3; call 0 +919845012345 60; wait 3; " + USSD
        + "; wait 3; notification How much; wait 2; notification 111; wait 2; tap Reliance Jio; wait 2; tap Refresh;"
        + " wait 2; " + JIO_REPLY + "; wait 3");
  }

  @Test
  public void pushBecomesANotificationThatOpensItsScreen() {
    String pushed = after(first, PUSH);
    assertTrue(pushed, pushed.contains(": What is new | See what changed"));
    assertEquals("AboutAppActivity", screenAfter(first, "notification What is new"));
  }

  @Test
  public void pushWithoutParamsBecomesANotification() {
    String pushed = after(first, PLAIN_PUSH);
    assertTrue(pushed, pushed.contains(": Hi | There"));
  }

  @Test
  public void persistentNotificationShowsAndOpensItsScreen() {
    assertTrue(next, untilTapped().contains("\n  notification 111: BI | Rs 44 | .3 | "));
    assertEquals("LandingActivity", screenAfter(next, "notification 111"));
  }

  @Test
  public void firstParsedCallCostIsANotificationThatOpensTheSimsBalance() {
    assertTrue(next, untilTapped().contains(": Currently Rs 1.2, will be expiring soon: Rs 44.3 | How much free balance"));
    assertEquals("TalktimeActivity", screenAfter(next, "notification How much"));
    assertTrue(next, after(next, "notification How much").contains("#txt_notification_title \"Your free balance\""));
  }

  @Test
  public void jioBalanceAskedBySmsIsReadFromTheOperatorsReply() {
    assertTrue(next, after(next, "tap Refresh").contains("#jio_pull_description \"What is your Data balance?\""));
    String read = next.substring(next.indexOf("\n> " + JIO_REPLY + "\n"));
    assertTrue(read, read.contains("#landing_accounts_main_info_amount \"1536 MB\"") && read.contains("\"Expires Jan 25 2027\""));
  }

  /** What the next start printed from the USSD reply (and the wait after it) to the first notification tapped. */
  private static String untilTapped() {
    return next.substring(next.indexOf("\n> " + USSD + "\n"), next.indexOf("\n> notification How much\n"));
  }

  @Test
  public void operatorSmsIsReadAsTheSimsRecharge() throws Exception {
    JSONArray recharges = records().getJSONArray("SUBMIT_RECHARGE_RECORD");
    JSONObject recharge = recharges.getJSONObject(0);
    assertEquals(199, recharge.getInt("rc"));
    assertEquals("AT", recharge.getString("operator"));
    assertEquals("AD-AIRTEL", recharge.getJSONObject("oprSms").getString("senderId"));
  }

  /** The day change (run from the app's test screen) sends the past day's summary of both SIMs to the server. */
  @Test
  public void dayChangeSendsTheDaysSummaryToTheServer() throws Exception {
    JSONObject day = records().getJSONArray("DAY_ANALYTICS").getJSONObject(0);
    assertEquals(2, day.getJSONObject("VAADUKA").getJSONArray("summary").length());
  }

  /** What the server received from this phone, by API. */
  private static JSONObject records() throws Exception {
    JSONObject server = new JSONObject(new String(Files.readAllBytes(new File(phone.getRoot(), "server.json").toPath()),
        StandardCharsets.UTF_8));
    return server.getJSONArray("clients").getJSONObject(0).getJSONObject("records");
  }
}

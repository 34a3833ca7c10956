package in.zalridor.bi.stub.host;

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
 * The usage tracker jobs, run through the start on the host's phone: after onboarding, each screen
 * is opened for a SIM and shows what the phone recorded (PhoneRecords): the calls in its call log
 * before the app was installed and each app's data on the SIM, and a call made on the Jio SIM while
 * the app runs.
 */
public class UsageStartTest {

  @ClassRule
  public static TemporaryFolder phone = new TemporaryFolder();

  /** The SIMs' serials, as the app keys them (their ICCIDs, hashed). */
  private static final String AIRTEL = "VdjTEKPA0PK+i4r5LArs0A==", JIO = "+DZJc/qAQJjtg8v06irmjQ==";

  private static String out;

  @BeforeClass
  public static void start() throws Exception {
    String open = "am start -n in.zalridor.bi/.ui.screen.";
    String commands = "tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 2; call 1 +917021099887 95; wait 3;"
        + open + "tracker.TalktimeActivity --es simSerial " + JIO + "; wait 2; tap +917021099887; wait 2; back; back;"
        + open + "tracker.TalktimeActivity --es simSerial " + AIRTEL + "; wait 2; back;"
        + open + "tracker.BillActivity --es simSerial " + AIRTEL + "; wait 2; tap Email me this bill;"
        + " tap bill_dialog_positive; wait 2; back; back;"
        + open + "dataline.AppDataDetailActivity --es simSerial " + AIRTEL + " --es timePeriodMode 7days; wait 2;"
        + " tap top_apps_button; tap Today; wait 2; back;"
        + open + "tracker.DataActivity --es simSerial " + AIRTEL + "; wait 2; back;"
        + open + "tracker.UsagePermissionOverlayActivity; tap okGotIt";
    out = Starts.start(phone.getRoot(), commands);
  }

  /** What was printed after the command (its first match starting with it), up to the next command. */
  private static String after(String command) {
    int at = out.indexOf("\n> " + command);
    assertTrue("no " + command + " in:\n" + out, at >= 0);
    int end = out.indexOf("\n> ", at + 1);
    return out.substring(at, end < 0 ? out.length() : end);
  }

  @Test
  public void talktimeListsTheSimsLastOutgoingCallsFromTheCallLog() {
    String talktime = after("am start -n in.zalridor.bi/.ui.screen.tracker.TalktimeActivity --es simSerial " + AIRTEL);
    assertTrue(talktime, talktime.contains("#basic_toolbar_title \"Airtel balance\""));
    int last = talktime.indexOf("#contactNameTxtView \"+919880011223\"");
    int before = talktime.indexOf("#contactNameTxtView \"+919845098450\"");
    assertTrue(talktime, last > 0 && before > last && talktime.contains("#usedAmountTxtView \"5 minutes\""));
    // The incoming call and the other SIM's call are not listed.
    assertTrue(talktime, !talktime.contains("+919900112233") && !talktime.contains("+917021099887"));
  }

  @Test
  public void aCallMadeWhileTheAppRunsIsTodaysDeductionAndOpensInDetail() {
    String talktime = after("am start -n in.zalridor.bi/.ui.screen.tracker.TalktimeActivity --es simSerial " + JIO);
    assertTrue(talktime, talktime.contains("#date_text \"Today\"") && talktime.contains("#name_text \"+917021099887\"")
        && talktime.contains("#usage_amount_text \"1 m, 35 s\""));
    String detail = after("tap +917021099887");
    assertTrue(detail, detail.contains("== DeductionDetailActivity ==") && detail.contains("#date_cardtitle \"Today, "));
    assertTrue(detail, detail.contains("#contact_no \"+917021099887\"") && detail.contains("#usage_info \"1 m, 35 s\""));
  }

  @Test
  public void billTotalsThePeriodsCallsByDirectionAndContact() {
    String bill = after("am start -n in.zalridor.bi/.ui.screen.tracker.BillActivity");
    assertTrue(bill, bill.contains("#bill_row_total_value \"15 mins\""));
    assertTrue(bill, bill.contains("\"Outgoing calls\"\n  AppCompatTextView #bill_row_main_value \"11 mins\""));
    assertTrue(bill, bill.contains("\"Incoming calls\"\n  AppCompatTextView #bill_row_main_value \"4 mins\""));
    assertTrue(bill, bill.contains("#bill_contact_name \"+919845098450\"\n  AppCompatTextView #bill_contact_value \"8 mins\""));
  }

  @Test
  public void billByEmailGoesToTheServerWithTheStatement() throws Exception {
    assertTrue(after("tap Email me this bill").contains("#bill_dialog_body \"Tap SEND to send your bill to asha.rao@gmail.com\""));
    assertTrue(after("tap bill_dialog_positive").contains("toast: \"Bill sent to your email\""));
    JSONObject server = new JSONObject(new String(Files.readAllBytes(new File(phone.getRoot(), "server.json").toPath()),
        StandardCharsets.UTF_8));
    JSONArray bills = server.getJSONArray("clients").getJSONObject(0).getJSONObject("records").getJSONArray("SEND_BILL");
    JSONObject bill = bills.getJSONObject(0);
    assertEquals("asha.rao@gmail.com", bill.getString("emailId"));
    assertEquals(AIRTEL, bill.getString("simSerial"));
    assertEquals(240, bill.getJSONObject("summary").getJSONObject("incomingCalls").getInt("durationSec"));
  }

  @Test
  public void appDataDetailShowsEachAppsDataOnTheSimForThePeriodChosen() {
    String week = after("am start -n in.zalridor.bi/.ui.screen.dataline.AppDataDetailActivity");
    // 215 MB (10^6 bytes) in the last week: 205.04 MB as the app counts them.
    assertTrue(week, week.contains("#total_usage_text \"205.04 MB\""));
    assertTrue(week, week.contains("#app_total_amount \"152.59 MB\"") && week.contains("\"com.google.android.youtube\""));
    assertTrue(week, week.contains("#app_bg_amount \"9.54 MB used in the background\""));
    assertTrue(week, week.contains("#app_time \"Total time:  45 minutes\"") && week.contains("\"Last used Yesterday\""));
    String today = after("tap Today");
    assertTrue(today, today.contains("#top_apps_text \"Today\"") && today.contains("#total_usage_text \"0.0 MB\""));
  }

  @Test
  public void dataScreenTellsThatThisPhoneHasNoDataMeter() {
    String data = after("am start -n in.zalridor.bi/.ui.screen.tracker.DataActivity");
    assertTrue(data, data.contains("#basic_toolbar_title \"Airtel data\"") && data.contains("#entryHeading \"Not supported\""));
  }

  @Test
  public void usagePermissionOverlayExplainsTheSettingAndCloses() {
    assertTrue(after("am start -n in.zalridor.bi/.ui.screen.tracker.UsagePermissionOverlayActivity")
        .contains("#overDesc \"Find this app in your phone settings and turn on usage access.\""));
    assertTrue(after("tap okGotIt").contains("== LandingActivity =="));
  }
}

package in.zalridor.bi.stub.host;

import static in.zalridor.bi.stub.host.Starts.after;
import static in.zalridor.bi.stub.host.Starts.screenAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An alert raised from the start: the SIM's balance check is recorded (main and data balances from
 * the USSD reply), then checked again, and the data balance that fell under the user's threshold
 * raises the data threshold alert, whose notification opens the plans; mobile data turned on with
 * 4 MB left raises the start alert; at the app's hourly alarm at 8 a.m. the data pack and the SMS
 * pack that end within the day raise their expiry alerts. The same start hands the push token that
 * Firebase issues on a first start to the server.
 */
public class AlertStartTest {

  @ClassRule
  public static TemporaryFolder phone = new TemporaryFolder();

  // The packs end with the day in India (the operator's time), within a day of the phone's 8 a.m.
  private static final String FIRST = "ussd Main Bal Rs 45.50, Data bal 100 MB valid till 25-01-2027";
  private static final String AGAIN = "ussd Main Bal Rs 45.50, Data bal 10 MB, 100 SMS valid till "
      + LocalDate.now(ZoneId.of("Asia/Kolkata")).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
  private static final String LOW = AGAIN.replace("10 MB", "4 MB");

  private static String out, eightAm, endDay;

  @BeforeClass
  public static void start() throws Exception {
    out = Starts.start(phone.getRoot(), "tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 2;"
        + " tap Airtel; tap Turn on; accessibility on; wait 3; tap Unknown balance; wait 1;"
        + " type muukha_ussd_code_input *123#; tap Record action; wait 2; tap rec_rec_button; wait 2; " + FIRST
        + "; wait 2; tap muukha_ussd_dummy_button; wait 1; tap cardAccount_day; wait 2; " + AGAIN
        + "; wait 3; scroll; tap cardAccount_day; wait 2; " + LOW + "; wait 3; net mobile; wait 3; notification data below; wait 2");
    // The next start on that phone comes at 7:57 a.m. where the phone is (its time zone set so); the
    // app's hourly alarm goes off at 8, when its check warns of packs that end soon.
    int minutes = (8 * 60 - 3 - (int) (System.currentTimeMillis() / 60000 % 1440) + 1440 + 720) % 1440 - 720;
    // India's midnight (18:30 UTC) comes after 8 a.m. the same day where the phone is only in time
    // zones from UTC-10:30 to UTC+05:30.
    endDay = minutes > -630 && minutes < 330 ? "Today" : "Tomorrow";
    eightAm = Starts.start(phone.getRoot(), "wait 180; notification data pack ends; wait 1; back;"
        + " notification Airtel: pack ends; wait 1", String.format(
        "-Duser.timezone=GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
  }

  @Test
  public void dataBalanceUnderTheThresholdShowsTheAlertThatOpensThePlans() {
    assertFalse(after(out, FIRST), after(out, FIRST).contains("notification 17:"));
    String again = after(out, AGAIN);
    // The low account shows in the alert section above the cards, which come into sight by a scroll.
    assertTrue(again, again.contains("#accinfo_title \"Data\"\n  AppCompatTextView #accinfo_subtitle \"10 MB, "));
    assertTrue(again, again.contains("notification 17: Airtel: data below 25 MB | 10 MB left."));
    assertTrue(out, after(out, "scroll").contains("#cardAccount_amount \"10 MB\""));
    assertEquals("RechargeBrowserActivity", screenAfter(out, "notification data below"));
  }

  @Test
  public void mobileDataTurnedOnWithLittleDataLeftRaisesTheStartAlert() {
    assertTrue(out, after(out, "net mobile").contains("notification 14: Airtel: little data left | 4 MB left."));
  }

  @Test
  public void dataPackEndingSoonRaisesTheExpiryAlertAtTheMorningAlarm() {
    String check = after(eightAm, "wait 180");
    assertTrue(eightAm, check.contains("notification 16: Airtel: data pack ends " + endDay)
        && check.contains("| 4 MB left. Recharge to keep your data."));
    assertEquals("RechargeBrowserActivity", screenAfter(eightAm, "notification data pack ends"));
  }

  @Test
  public void otherPackEndingSoonRaisesThePackExpiryAlert() {
    assertTrue(eightAm, after(eightAm, "wait 180").contains("notification 21: Airtel: pack ends " + endDay + " | Recharge to keep your pack."));
    assertEquals("RechargeBrowserActivity", screenAfter(eightAm, "notification Airtel: pack ends"));
  }

  /** The same first start: Firebase issues the push token, and the app hands it to the server. */
  @Test
  public void firstStartHandsThePushTokenToTheServer() throws Exception {
    JSONObject server = new JSONObject(new String(Files.readAllBytes(new File(phone.getRoot(), "server.json").toPath()),
        StandardCharsets.UTF_8));
    JSONArray events = server.getJSONArray("clients").getJSONObject(0).getJSONObject("records").getJSONArray("SERVER_EVENTS");
    String token = null;
    for (int i = 0; i < events.length(); i++) {
      JSONObject update = events.getJSONObject(i).optJSONObject("UPDATE_FCM_ID");
      if (update != null) token = update.getString("fcmId");
    }
    assertFalse(events.toString(), token == null || token.isEmpty());
  }
}

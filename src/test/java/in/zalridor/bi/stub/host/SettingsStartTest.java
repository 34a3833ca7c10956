package in.zalridor.bi.stub.host;

import static in.zalridor.bi.stub.host.Starts.after;
import static in.zalridor.bi.stub.host.Starts.screenAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * The settings, run through the start on a new phone: after onboarding, the Airtel SIM's page is
 * opened from its balance screen's Settings action, its number set, its main account's USSD code
 * recorded, the SIM switched to postpaid and a bill code saved; then the Jio SIM put on prime; and
 * on the general page, opened from the landing's Settings action, the news language, notification
 * bar, theme, data alert and app language changed.
 */
public class SettingsStartTest {

  @ClassRule
  public static TemporaryFolder phone = new TemporaryFolder();

  private static final String AIRTEL = "VdjTEKPA0PK+i4r5LArs0A==";

  private static String out;

  @BeforeClass
  public static void start() throws Exception {
    out = Starts.start(phone.getRoot(), "tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 2; accessibility on; wait 2;"
        + " am start -n in.zalridor.bi/.ui.screen.tracker.TalktimeActivity --es simSerial " + AIRTEL + "; wait 2; tap settings; wait 2;"
        + " tap SIMDetailsLayout; type SelectAccountDialogEditText 9880012345; tap CustomDialogOption2; wait 2;"
        + " tap Main account; wait 2; type muukha_ussd_code_input *123#; tap Record action; wait 2; tap rec_rec_button; wait 2;"
        + " ussd Main Bal Rs 45.50 valid till 25-01-2027; wait 2; tap muukha_ussd_dummy_button; wait 1; tap Refresh;"
        + " tap SwitchPlanLayout; tap CustomDialogOption1; wait 2; tap Outstanding bill; type number *121*2#; tap saveButton; wait 2;"
        + " tap Reliance Jio; wait 1; tap jioPrimeIndicatorLayout; wait 1; back; wait 2;"
        + " back; wait 2; tap mnu_share_action; wait 2; tap News language; tap Hindi;"
        + " tap Notification bar; tap Off; tap yes; tap Notification theme; tap Dark; tap Alert me when data left is below 25 MB; wait 2;"
        + " tap App language; tap Kannada; wait 3");
  }

  private static JSONObject client() throws Exception {
    JSONObject server = new JSONObject(new String(Files.readAllBytes(new File(phone.getRoot(), "server.json").toPath()),
        StandardCharsets.UTF_8));
    return server.getJSONArray("clients").getJSONObject(0);
  }

  @Test
  public void simPageFromTalktimeSetsTheNumberAndSwitchesToPostpaid() throws Exception {
    assertEquals("SettingsActivity", screenAfter(out, "tap settings"));
    assertTrue(after(out, "tap settings"), after(out, "tap settings").contains("#TitleText \"Select number\""));
    String number = after(out, "tap CustomDialogOption2");
    assertTrue(number, number.contains("#TitleText \"Number to call for balance\"\n  AppCompatTextView #TextValue \"9880012345\""));
    String postpaid = after(out, "tap CustomDialogOption1");
    assertTrue(postpaid, postpaid.contains("#SubHeading \"Outstanding bill\"") && postpaid.contains("#SubHeading \"Unbilled amount\""));
    assertFalse(postpaid, postpaid.contains("\"Main account\""));
    assertTrue(after(out, "tap saveButton").contains("#SubHeading \"Outstanding bill\"\n  AppCompatTextView #AccountNumberView \"*121*2#\""));
    assertTrue(after(out, "back").contains("#basic_toolbar_subtitle \"9880012345, Postpaid\""));
    JSONObject sim = client().getJSONObject("sims").getJSONObject(AIRTEL);
    assertTrue(sim.getBoolean("postpaid"));
    assertEquals("+919880012345", sim.getString("number"));
  }

  @Test
  public void accountRowRecordsItsUssdCodeAndShowsIt() {
    assertTrue(after(out, "tap Main account").contains("#muukha_ussd_title \"Enter the USSD code\""));
    assertTrue(after(out, "ussd Main Bal Rs 45.50 valid till 25-01-2027").contains("#muukha_ussd_message \"Rs 45.5\""));
    assertTrue(after(out, "tap muukha_ussd_dummy_button").contains("#Heading \"Main account\""));
    assertTrue(after(out, "tap muukha_ussd_dummy_button").contains("#AccountNumberView \"*123#\""));
    // The row opens on its calls since the balance was read.
    assertTrue(after(out, "tap Refresh").contains("#parsedBalanceText \"0 calls\""));
  }

  @Test
  public void jioSimIsPutOnPrime() {
    assertTrue(after(out, "tap jioPrimeIndicatorLayout").contains("#jioPrimeIndicatorText \"Enabled\""));
  }

  @Test
  public void generalPageChangesReachTheRowsAndTheServer() throws Exception {
    assertTrue(after(out, "tap Hindi").contains("#naya_lng [tap]\n  AppCompatTextView #settingValue \"Hindi\""));
    assertTrue(after(out, "tap Off").contains("#message"));
    assertTrue(after(out, "tap yes").contains("#settingValue \"Off\"\n  AppCompatTextView #settingTitle \"Notification bar\""));
    assertTrue(after(out, "tap Dark").contains("#settingValue \"Dark\"\n  AppCompatTextView #settingTitle \"Notification theme\""));
    String alert = after(out, "tap Alert me when data left is below 25 MB");
    assertTrue(alert, alert.contains("#titleText \"Alert me when data left is below 25 MB\"") && !alert.contains("#seekbar"));
    assertTrue(after(out, "tap Kannada").contains("#settingValue \"Kannada\"\n  AppCompatTextView #settingTitle \"App language\""));
    JSONArray sent = client().getJSONObject("records").getJSONArray("UPDATE_CLIENT_SETTINGS");
    JSONObject settings = sent.getJSONObject(sent.length() - 1).getJSONObject("clientSettings");
    assertEquals("off", settings.getString("notifyPersistent"));
    assertEquals("dark", settings.getString("notificationTheme"));
    assertEquals("hi", settings.getString("nayaLanguage"));
  }
}

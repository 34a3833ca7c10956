package in.zalridor.bi.stub.host;

import static in.zalridor.bi.stub.host.Starts.after;
import static in.zalridor.bi.stub.host.Starts.screenAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The onboarding and landing screen jobs, run through the start as a user runs them: the app's two
 * processes on the host's two-SIM phone, against the replacement server. A first start goes
 * through onboarding to the inbox and offers; a second start on the same phone goes on from the
 * landing screen.
 */
public class StartTest {

  @ClassRule
  public static TemporaryFolder phone = new TemporaryFolder();

  private static String first, next;

  private static String start(String commands) throws Exception {
    return Starts.start(phone.getRoot(), commands);
  }

  @BeforeClass
  public static void startTwice() throws Exception {
    first = start("tap English; tap cont_btn; grant; wait 3; tap email_chooser; tap asha.work@gmail.com;"
        + " tap Sign in; wait 2; tap News; wait 2; tap Save data with the data meter; wait 1; tap inb_web__share; back;"
        + " back; pull swipe_refresh; wait 1; tap Offers; wait 2");
    next = start("wait 2; tap Turn on; back; tap Try the bill view; wait 2; back; tap Reliance Jio; wait 2;"
        + " tap btn_reco_primary_first_action; wait 2; back; tap Quick recharge; type input_mobile 9845012345;"
        + " wait 2; type input_amount 199; tap button_recharge; wait 2; back; menu mnu_faq; back; menu mnu_fdb;"
        + " back; menu mnu_cmn_abt_app; back; menu mnu_chat_bot; back; menu mnu_share; back; tap mnu_rate_us;"
        + " back; tap Airtel; tap Turn on; accessibility on; wait 3; tap Unknown balance; wait 1;"
        + " type muukha_ussd_code_input *123#; tap Record action; wait 2; tap rec_rec_button; wait 2;"
        + " ussd Main Bal Rs 45.50 valid till 25-01-2027; wait 2; tap muukha_ussd_dummy_button; wait 1;"
        + " tap fixeddeposit_title; wait 1; tap Report a problem; wait 1; back; back; back; back");
  }

  /** The device the replacement server registered, as it keeps it. */
  private static JSONObject registeredDevice() throws Exception {
    JSONObject server = new JSONObject(new String(Files.readAllBytes(new File(phone.getRoot(), "server.json").toPath()),
        StandardCharsets.UTF_8));
    assertEquals(1, server.getJSONArray("clients").length());
    return server.getJSONArray("clients").getJSONObject(0);
  }

  @Test
  public void coachOffersTheLanguagesAndTheChosenOneLeadsToPermissions() {
    assertEquals("CoachActivity", screenAfter(first, ""));
    assertTrue(after(first, "").contains("\"English (English)\""));
    assertEquals("PermissionActivity", screenAfter(first, "tap English"));
  }

  @Test
  public void permissionScreenAsksForThePhoneAndSmsPermissions() {
    String asked = after(first, "tap cont_btn");
    assertTrue(asked, asked.contains("(the app asks for android.permission.READ_PHONE_STATE"));
    assertTrue(asked, asked.contains("android.permission.READ_SMS"));
  }

  @Test
  public void grantedPermissionsRegisterTheDeviceWithTheServer() throws Exception {
    JSONObject device = registeredDevice();
    assertTrue(device.getJSONObject("device").getString("id").length() > 0);
    assertEquals("ZalridorEmailActivity", screenAfter(first, "grant"));
  }

  @Test
  public void bothSimsAreRegistered() throws Exception {
    assertEquals(2, registeredDevice().getJSONObject("sims").length());
  }

  @Test
  public void emailScreenTakesTheChosenAccount() {
    String chooser = after(first, "tap email_chooser");
    assertTrue(chooser, chooser.contains("\"asha.rao@gmail.com\"") && chooser.contains("\"asha.work@gmail.com\""));
    assertTrue(after(first, "tap asha.work@gmail.com").contains("#email \"asha.work@gmail.com\""));
    assertEquals("LandingActivity", screenAfter(first, "tap Sign in"));
  }

  @Test
  public void landingShowsOnePagePerSimThenInboxAndFamily() {
    String landing = after(first, "tap Sign in");
    int airtel = landing.indexOf("TabView \"Airtel\""), jio = landing.indexOf("TabView \"Reliance Jio\"");
    int news = landing.indexOf("TabView \"News\""), family = landing.indexOf("TabView \"Quick recharge\"");
    assertTrue(landing, airtel > 0 && jio > airtel && news > jio && family > news);
  }

  @Test
  public void nextStartGoesStraightToLanding() {
    assertEquals("LandingActivity", screenAfter(next, ""));
  }

  @Test
  public void simPagesShowTheirCardsAndOpenTheirScreens() {
    assertTrue(after(next, "").contains("#card_view_title \"Usage\""));
    assertTrue(after(next, "tap Turn on").contains("(to another app: Intent { act=android.settings.ACCESSIBILITY_SETTINGS })"));
    assertTrue(after(next, "tap Try the bill view").contains("#basic_toolbar_title \"Airtel bill\""));
    String jio = after(next, "tap Reliance Jio");
    assertTrue(jio, jio.contains("#txv_reco_title \"Recharge with a better plan\""));
    assertEquals("RechargeBrowserActivity", screenAfter(next, "tap btn_reco_primary_first_action"));
    assertTrue(after(next, "tap btn_reco_primary_first_action").contains("#nameTxt \"Reliance Jio\""));
  }

  @Test
  public void accountDetailsShowTheBalanceThatTheUssdReplyGaveAndReportIt() {
    String recorded = after(next, "ussd Main Bal Rs 45.50 valid till 25-01-2027");
    assertTrue(recorded, recorded.contains("#cardAccount_amount \"Rs 45.5\""));
    assertTrue(after(next, "tap fixeddeposit_title").contains("#balance_text \"Rs 45.5\""));
    assertEquals("FeedbackActivity", screenAfter(next, "tap Report a problem"));
  }

  @Test
  public void inboxListsTheNewsWithItsBadgeAndOpensAMessageToShare() {
    // The unread count comes after the landing screen shows.
    String landing = first.substring(first.indexOf("\n> tap Sign in\n"), first.indexOf("\n> tap News\n"));
    assertTrue(landing, landing.contains("MuCircleView #mcv_tab_counter"));
    String news = after(first, "tap News");
    assertTrue(news, news.contains("\"Welcome to your news inbox\"") && news.contains("\"Save data with the data meter\""));
    assertEquals("InboxWebActivity", screenAfter(first, "tap Save data with the data meter"));
    assertTrue(after(first, "tap inb_web__share").contains("(to another app: Intent { act=android.intent.action.SEND"));
    // A pull reloads only a day after the first message was read; until then it asks to wait.
    assertTrue(after(first, "pull swipe_refresh").contains("toast: \"Please try again later\""));
  }

  @Test
  public void openedMessageShowsItsPageWithoutTheSpinnerOrRetry() {
    String message = after(first, "tap Save data with the data meter");
    assertTrue(message, message.contains("#inb_web__webView"));
    assertFalse(message, message.contains("#inb_web__loading_prg"));
    assertFalse(message, message.contains("#inb_web__reloadButton"));
  }

  @Test
  public void offersListTheRechargeOffersOfThePhonesOperators() {
    String offers = after(first, "tap Offers");
    assertTrue(offers, offers.contains("\"Coupon code: AT199\"") && offers.contains("\"Coupon code: RJFIRST\""));
  }

  @Test
  public void quickRechargeFindsTheOperatorAndGoesOnToThePlan() {
    assertTrue(after(next, "type input_mobile 9845012345").contains("#operator_textView \"Airtel\""));
    assertEquals("RechargePlanDetailsActivity", screenAfter(next, "tap button_recharge"));
    assertTrue(after(next, "tap button_recharge").contains("\"Plans for 9845012345, Airtel\""));
  }

  @Test
  public void landingMenuOpensItsScreensAndBackAsksAgainBeforeExit() {
    assertEquals("WebViewActivity", screenAfter(next, "menu mnu_faq"));
    assertEquals("FeedbackActivity", screenAfter(next, "menu mnu_fdb"));
    assertEquals("AboutAppActivity", screenAfter(next, "menu mnu_cmn_abt_app"));
    assertEquals("ChatBotActivity", screenAfter(next, "menu mnu_chat_bot"));
    assertTrue(after(next, "menu mnu_share").contains("#subText \"Share BI with your friends\""));
    assertTrue(after(next, "tap mnu_rate_us").contains("\"Rate BI\""));
    int end = next.lastIndexOf("\n> back\n");
    String lastTwo = next.substring(next.lastIndexOf("\n> back\n", end - 1));
    assertTrue(lastTwo, lastTwo.contains("toast: \"Press back again to exit\"") && lastTwo.endsWith("== (home screen) ==\n"));
  }
}

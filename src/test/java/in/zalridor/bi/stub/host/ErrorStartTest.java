package in.zalridor.bi.stub.host;

import static in.zalridor.bi.stub.host.Starts.after;
import static in.zalridor.bi.stub.host.Starts.screenAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The error and update screens, run through the start as a user meets them: a brightness app running
 * while the phone registers; the app updated by the store (re-login, the page on what is new, then an
 * upgrade push and the accessibility help); an older build that the server refuses; the updated app
 * started without a network; a phone model that the server does not support; a phone without a SIM;
 * one with only a SIM from abroad; and a server that fails the registration.
 */
public class ErrorStartTest {

  @ClassRule
  public static TemporaryFolder phones = new TemporaryFolder();

  private static final String UPGRADE_PUSH = "push {\"msgType\":\"NOTIFY_USER\",\"msgId\":\"42\",\"msg\":{\"noti\":{"
      + "\"target\":\"in.zalridor.bi.ui.screen.error.ErrorActivity\",\"title\":{\"en\":\"A new version is out\"},"
      + "\"text\":{\"en\":\"Update BI\"},\"params\":{}}}}";
  private static final String ACC_ERROR = "am start -n in.zalridor.bi/.ui.screen.error.AccErrorActivity";

  private static String lux, updated, old, offline, unsupported, noSim, abroad, busy;
  private static File first;

  @BeforeClass
  public static void startThePhones() throws Exception {
    first = phones.newFolder("first");
    lux = Starts.start(first, "tap English; tap cont_btn; grant; wait 3; tap Know more; back; tap Continue; wait 1;"
        + " tap Sign in; wait 2", "-Dbi.host.runningApp=com.nightglow.brightness");
    File second = phones.newFolder("second");
    File third = phones.newFolder("third");
    copy(first, second);
    copy(first, third);
    updated = Starts.start(first, "wait 1; tap btnSkip; " + UPGRADE_PUSH + "; notification Update BI; tap Update;"
        + " tap Continue; " + ACC_ERROR + "; tap Turn on the accessibility service of BI; accessibility on; wait 2;"
        + " tap btn_ok", "-Dbi.host.appVersion=3.18.4");
    old = Starts.start(second, "wait 1; tap Update", "-Dbi.host.appVersion=3.18.2");
    offline = Starts.start(third, "wait 1; tap Retry; show", "-Dbi.host.appVersion=3.18.4", "-Dbi.host.offline=true");
    unsupported = Starts.start(phones.newFolder("lava"), "tap English; tap cont_btn; grant; wait 1; tap Write to us",
        "-Dbi.host.model=Lava-Z1");
    noSim = Starts.start(phones.newFolder("nosim"), "tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 3",
        "-Dbi.host.sims=0");
    abroad = Starts.start(phones.newFolder("abroad"), "tap English; tap cont_btn; grant; wait 3",
        "-Dbi.host.sims=1", "-Dbi.host.abroad=true");
    busy = Starts.start(phones.newFolder("busy"), "tap English; tap cont_btn; grant; wait 2; tap tv_retry_action",
        "-Dbi.server.error=REGISTER_DEVICE_USER:UNHANDLED_ERROR");
  }

  private static void copy(File from, File to) throws Exception {
    Process copy = new ProcessBuilder("cp", "-a", from + "/.", to.getPath()).start();
    assertEquals(0, copy.waitFor());
  }

  @Test
  public void brightnessAppRunningAtRegistrationShowsItsErrorAndContinueGoesOn() {
    String error = after(lux, "grant");
    assertTrue(lux, error.contains("== ErrorActivity ==") && error.contains("#tv_error_reason \"A brightness app is running\"")
        && error.contains("#tv_retry_action \"Continue\" [tap]") && error.contains("#tv_close_action \"Know more\" [tap]"));
    assertTrue(after(lux, "tap Know more").contains("#apps_list \"These brightness apps may hide the balance pop-up: com.nightglow.brightness\""));
    assertEquals("ZalridorEmailActivity", screenAfter(lux, "tap Continue"));
    assertEquals("LandingActivity", screenAfter(lux, "tap Sign in"));
  }

  @Test
  public void updatedAppLogsInAgainAndShowsWhatIsNewOnce() {
    // The page follows the re-login, at the start or after the first wait.
    String page = updated.substring(0, updated.indexOf("\n> tap btnSkip\n"));
    assertTrue(updated, page.contains("== UpdateAppActivity ==") && page.contains("#txth1 \"Welcome to BI 3.18\"")
        && page.contains("#btnSkip \"Skip\" [tap]"));
    assertEquals("LandingActivity", screenAfter(updated, "tap btnSkip"));
  }

  @Test
  public void upgradePushOpensTheUpgradeErrorWithUpdateAndContinue() {
    String error = after(updated, "notification Update BI");
    assertTrue(error, error.contains("== ErrorActivity ==") && error.contains("#tv_error_reason \"A new version is out\"")
        && error.contains("#tv_error_remedy \"Update the app to keep using it.\"")
        && error.contains("#tv_retry_action \"Update\" [tap]") && error.contains("#tv_close_action \"Continue\" [tap]"));
    assertTrue(after(updated, "tap Update").contains("(to another app: Intent { act=android.intent.action.VIEW dat=market:"));
    assertEquals("LandingActivity", screenAfter(updated, "tap Continue"));
  }

  @Test
  public void accessibilityHelpTakesTheServiceOnAndOkGoesHome() {
    String help = after(updated, ACC_ERROR);
    assertTrue(help, help.contains("== AccErrorActivity ==") && help.contains("#tv_step_desc \"Turn on the accessibility service of BI\""));
    String settings = after(updated, "tap Turn on the accessibility service of BI");
    assertTrue(settings, settings.contains("(to another app: Intent { act=android.settings.ACCESSIBILITY_SETTINGS })")
        && settings.contains("== AccessibilityOverlayActivity =="));
    assertEquals("AccErrorActivity", screenAfter(updated, "accessibility on"));
    assertEquals("LandingActivity", screenAfter(updated, "tap btn_ok"));
  }

  @Test
  public void olderBuildRefusedByTheServerShowsUnsupportedVersionWithUpdate() {
    String error = after(old, "");
    assertTrue(old, error.contains("== ErrorActivity ==") && error.contains("#tv_error_reason \"Update required\"")
        && error.contains("#tv_retry_action \"Update\" [tap]") && !error.contains("#tv_close_action"));
    assertTrue(after(old, "tap Update").contains("(to another app: Intent { act=android.intent.action.VIEW dat=market:"));
  }

  @Test
  public void noNetworkAtReLoginShowsNoInternetAndRetryComesBackToIt() {
    String error = after(offline, "");
    assertTrue(offline, error.contains("== ErrorActivity ==") && error.contains("#tv_error_reason \"No internet connection\"")
        && error.contains("#tv_retry_action \"Retry\" [tap]"));
    assertTrue(after(offline, "show").contains("#tv_error_reason \"No internet connection\""));
    assertFalse(offline.contains("LandingActivity"));
  }

  @Test
  public void phoneTheServerDoesNotSupportShowsItsMessageAndWritesToThem() {
    String error = after(unsupported, "grant");
    assertTrue(unsupported, error.contains("== ErrorActivity ==") && error.contains("#tv_error_reason \"This phone is not supported\"")
        && error.contains("#tv_retry_action \"Write to us\" [tap]"));
    assertTrue(after(unsupported, "tap Write to us").contains("(to another app: Intent { act=android.intent.action.CHOOSER"));
  }

  @Test
  public void phoneWithoutASimShowsTheNoSimError() {
    // The error shows once the background has found no SIM: at once, or after the e-mail page.
    String error = noSim.substring(noSim.indexOf("\n> grant\n"));
    assertTrue(noSim, error.contains("== ErrorActivity ==") && error.contains("#tv_error_reason \"No SIM card found\""));
  }

  @Test
  public void phoneWithOnlyASimFromAbroadShowsNoIndianSim() {
    String error = after(abroad, "grant");
    assertTrue(abroad, error.contains("== ErrorActivity ==") && error.contains("#tv_error_reason \"No Indian SIM card found\""));
  }

  @Test
  public void serverThatFailsTheRegistrationShowsItsErrorAndTryLaterLeaves() {
    String error = after(busy, "grant");
    assertTrue(busy, error.contains("== ErrorActivity ==") && error.contains("#tv_error_reason \"Server busy\"")
        && error.contains("#tv_retry_action \"Try later\" [tap]"));
    assertFalse(busy, after(busy, "tap tv_retry_action").contains("ErrorActivity"));
  }
}

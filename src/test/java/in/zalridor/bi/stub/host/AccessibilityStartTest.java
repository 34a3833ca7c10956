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
 * The accessibility setup, run through the start as a user runs it on a new phone: onboarding, then
 * the setup screen, the system's accessibility settings with the app's hint on top, the service
 * turned on there, and the landing screen's live balance card; the same from the SIM page's card on
 * a second phone; and a next start, which finds the service on.
 */
public class AccessibilityStartTest {

  @ClassRule
  public static TemporaryFolder phones = new TemporaryFolder();

  private static String setup, card, next;

  private static String start(File phone, String commands) throws Exception {
    return Starts.start(phone, commands);
  }

  @BeforeClass
  public static void startThePhones() throws Exception {
    File first = phones.newFolder("first");
    start(first, "tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 2");
    File second = phones.newFolder("second");
    copy(first, second);
    setup = start(first, "am start -n in.zalridor.bi/.ui.screen.setup.accessibility.SetupActivity;"
        + " tap sa_accb_next; wait 1; accessibility on; wait 2");
    card = start(second, "wait 2; show; tap Turn on; wait 1; accessibility on; wait 2");
    next = start(first, "wait 2; am start -n in.zalridor.bi/.ui.screen.setup.accessibility.SetupActivity; wait 1");
  }

  private static void copy(File from, File to) throws Exception {
    Process copy = new ProcessBuilder("cp", "-a", from + "/.", to.getPath()).start();
    assertEquals(0, copy.waitFor());
  }

  @Test
  public void setupOpensTheAccessibilitySettingsWithTheHintOnTop() {
    assertEquals("SetupActivity", screenAfter(setup, "am start -n in.zalridor.bi/.ui.screen.setup.accessibility.SetupActivity"));
    String settings = after(setup, "tap sa_accb_next");
    assertTrue(settings, settings.contains("(to another app: Intent { act=android.settings.ACCESSIBILITY_SETTINGS })"));
    assertTrue(settings, settings.contains("== AccessibilityOverlayActivity ==") && settings.contains("\"Find BI in the list and turn it on\""));
  }

  @Test
  public void serviceTurnedOnInTheSettingsTakesTheSetupToTheLiveBalanceCard() {
    assertEquals("LandingActivity", screenAfter(setup, "accessibility on"));
    String landing = after(setup, "accessibility on");
    assertTrue(landing, landing.contains("#card_view_title \"Live balance tracking\"") && landing.contains("#cardAccount_title \"Main balance\""));
    assertFalse(landing, landing.contains("#acc_missing"));
  }

  @Test
  public void simPageCardTurnsOnTheServiceAndShowsTheBalances() {
    String landing = after(card, "show");
    assertTrue(landing, landing.contains("#acc_missing \"Turn on the accessibility service"));
    assertEquals("AccessibilityOverlayActivity", screenAfter(card, "tap Turn on"));
    assertEquals("LandingActivity", screenAfter(card, "accessibility on"));
    assertTrue(after(card, "accessibility on").contains("#cardAccount_title \"Main balance\""));
  }

  @Test
  public void nextStartFindsTheServiceOnAndSetupGoesStraightToLanding() {
    String landing = after(next, "");
    assertTrue(landing, landing.contains("#cardAccount_title \"Main balance\"") && !landing.contains("#acc_missing"));
    String setupAgain = after(next, "am start -n in.zalridor.bi/.ui.screen.setup.accessibility.SetupActivity");
    assertFalse(setupAgain, setupAgain.contains("== SetupActivity =="));
  }
}

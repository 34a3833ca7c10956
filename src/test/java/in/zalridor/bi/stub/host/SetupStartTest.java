package in.zalridor.bi.stub.host;

import static in.zalridor.bi.stub.host.Starts.after;
import static in.zalridor.bi.stub.host.Starts.screenAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import in.zalridor.bi.stub.server.BeamServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The accessibility setup's other screens, run through the start: a new phone that the server's
 * experiment AccessibilitySetup puts in the "setup" group is sent to the setup after onboarding;
 * there TalkBack turned on shows its error; a text-to-speech engine whose default is not the
 * phone's language leads through the Samsung page and its help to the TTS language screen and the
 * TTS settings, where the phone's language made the default brings the success page on return; an
 * engine without the phone's language shows the TTS failure.
 */
public class SetupStartTest {

  @ClassRule
  public static TemporaryFolder folders = new TemporaryFolder();

  private static String onboarding, talkBack, samsung, failure;

  @BeforeClass
  public static void startThePhones() throws Exception {
    File data = folders.newFolder("data");
    copy(new File(BeamServer.DATA_DIR), data);
    Path master = data.toPath().resolve("master.json");
    String experiment = new String(Files.readAllBytes(master), StandardCharsets.UTF_8)
        .replace("{\"_id\": \"AccessibilitySetup\", \"value\": \"landing\"}", "{\"_id\": \"AccessibilitySetup\", \"value\": \"setup\"}");
    Files.write(master, experiment.getBytes(StandardCharsets.UTF_8));
    String server = "-Dbi.server.data=" + data;

    File first = folders.newFolder("first");
    onboarding = Starts.start(first, "tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 2", server);
    File second = folders.newFolder("second");
    File third = folders.newFolder("third");
    copy(first, second);
    copy(first, third);
    talkBack = Starts.start(first, "accessibility talkback; tap steps_to_solve_talk_back", server);
    samsung = Starts.start(second, "tap sl_help; tap samsung_cancel; tap sl_help; tap solution_samsung; tap next_app_container;"
        + " tts en-US; back",
        server, "-Dbi.host.tts=hi-IN,en-US");
    failure = Starts.start(third, "show; tap error_next", server, "-Dbi.host.tts=hi-IN");
  }

  private static void copy(File from, File to) throws Exception {
    Process copy = new ProcessBuilder("cp", "-a", from + "/.", to.getPath()).start();
    assertEquals(0, copy.waitFor());
  }

  @Test
  public void onboardingInTheSetupGroupEndsOnTheSetup() {
    assertEquals("SetupActivity", screenAfter(onboarding, "tap Sign in"));
    assertTrue(onboarding, after(onboarding, "tap Sign in").contains("#sa_accb_next \"Turn on\""));
  }

  @Test
  public void talkBackTurnedOnShowsItsErrorWhoseButtonOpensTheSettingsWithAHint() {
    String error = after(talkBack, "accessibility talkback");
    assertTrue(error, error.contains("#featureName \"TalkBack\"") && error.contains("#steps_to_solve_talk_back [tap]"));
    assertFalse(error, error.contains("#sa_accb_next"));
    String settings = after(talkBack, "tap steps_to_solve_talk_back");
    assertTrue(settings, settings.contains("(to another app: Intent { act=android.settings.ACCESSIBILITY_SETTINGS })"));
    assertTrue(settings, settings.contains("toast: \"TalkBack is on. It can stop BI from reading your balance.\""));
  }

  @Test
  public void ttsDefaultNotThePhonesLanguageLeadsThroughTheSamsungPageToTheTtsSettings() {
    String page = after(samsung, "");
    assertTrue(page, page.contains("#sl_help \"Having a problem?\" [tap]") && page.contains("#sl_next_layout [tap]"));
    assertTrue(after(samsung, "tap sl_help"), after(samsung, "tap sl_help").contains("#solution_samsung \"Follow the steps\" [tap]"));
    assertFalse(after(samsung, "tap samsung_cancel").contains("#solution_samsung"));
    String language = after(samsung, "tap solution_samsung");
    assertTrue(language, language.contains("#err_body \"The text to speech language \"English (United States)\" is not set on this phone.\""));
    assertFalse(language, language.contains("#sl_help"));
    String settings = after(samsung, "tap next_app_container");
    assertTrue(settings, settings.contains("(to another app: Intent { act=com.android.settings.TTS_SETTINGS flg=0x10000000 })"));
    assertTrue(settings, settings.contains("toast: \"Your phone reads text in \"English (United States)\""));
    String back = after(samsung, "back");
    assertTrue(back, back.contains("\"Text to speech speaks the phone's language now.\"") && back.contains("#tts_success_next [tap]"));
  }

  @Test
  public void ttsWithoutThePhonesLanguageShowsTheFailureWhoseCloseEndsTheSetup() {
    String shown = after(failure, "show");
    assertTrue(shown, shown.contains("#error_next \"Close\" [tap]") && !shown.contains("#sa_accb_next"));
    assertEquals("(home screen)", screenAfter(failure, "tap error_next"));
  }
}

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
 * The screens that Landing's menu and offers open, and the test screen, run through the start as a
 * user runs them on a new phone: About with its privacy policy and feedback, the feedback form sent
 * to the replacement server, the chat page, the FAQ page, the full offer list, and the test screen.
 */
public class ScreensStartTest {

  @ClassRule
  public static TemporaryFolder phone = new TemporaryFolder();

  private static String out;

  @BeforeClass
  public static void start() throws Exception {
    out = Starts.start(phone.getRoot(), "tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 2;"
        + " menu mnu_cmn_abt_app; tap Privacy; back; tap Feedback; tap btn_feedback_submit;"
        + " type edt_feedback The balance card is late after a call; type edt_contact_email asha@;"
        + " tap btn_feedback_submit; type edt_contact_email asha.rao@gmail.com; type edt_contact_number 12345;"
        + " tap btn_feedback_submit; type edt_contact_number 9880011223; tap btn_feedback_submit; wait 2; back;"
        + " menu mnu_chat_bot; back; menu mnu_faq; back; tap Offers; wait 2; tap button_more_offers;"
        + " tap Rs 20 off on your first recharge; back;"
        + " am start -n in.zalridor.bi/.ui.screen.TestActivity --es from start; tap ty_select_sim; tap ty_button_web");
  }

  @Test
  public void aboutShowsTheVersionAndThePrivacyPolicy() {
    assertEquals("AboutAppActivity", screenAfter(out, "menu mnu_cmn_abt_app"));
    assertTrue(after(out, "menu mnu_cmn_abt_app").contains("\"Version 3.18.3\""));
    String policy = after(out, "tap Privacy");
    assertTrue(policy, policy.contains("DialogTitle \"Privacy policy\"") && policy.contains("\"We read your balance messages"));
    assertEquals("FeedbackActivity", screenAfter(out, "tap Feedback"));
  }

  @Test
  public void feedbackRefusesWhatIsNotValidThenReachesTheServer() throws Exception {
    assertTrue(after(out, "tap btn_feedback_submit").contains("toast: \"Write your feedback first\""));
    String[] refused = out.split("\n> tap btn_feedback_submit\n");
    assertTrue(refused[2], refused[2].startsWith("== FeedbackActivity") && refused[2].contains("toast: \"Enter a valid email id\""));
    assertTrue(refused[3], refused[3].startsWith("== FeedbackActivity") && refused[3].contains("toast: \"Enter a valid phone number\""));
    assertTrue(refused[4], refused[4].startsWith("== AboutAppActivity") && refused[4].contains("toast: \"Thanks! Your feedback has been sent.\""));

    JSONObject server = new JSONObject(new String(Files.readAllBytes(new File(phone.getRoot(), "server.json").toPath()),
        StandardCharsets.UTF_8));
    JSONArray sent = server.getJSONArray("clients").getJSONObject(0).getJSONObject("records").getJSONArray("FEEDBACK_SUBMIT");
    assertEquals(1, sent.length());
    JSONObject feedback = sent.getJSONObject(0);
    assertEquals("The balance card is late after a call", feedback.getString("feedback"));
    assertEquals("choice_email_number", feedback.getString("contactMode"));
    assertEquals("asha.rao@gmail.com", feedback.getString("contactDetail"));
    assertEquals("9880011223", feedback.getString("contactNumber"));
  }

  @Test
  public void chatAndFaqLoadTheirPages() {
    assertEquals("ChatBotActivity", screenAfter(out, "menu mnu_chat_bot"));
    assertTrue(after(out, "menu mnu_chat_bot").contains("#web_view \"Chat with us (file:///android_asset/pages/chat.html)\""));
    assertEquals("WebViewActivity", screenAfter(out, "menu mnu_faq"));
    assertTrue(after(out, "menu mnu_faq").contains("#web_view \"Frequently asked questions (file:///android_asset/pages/faq-en.html)\""));
  }

  @Test
  public void moreOffersListsTheWholeCategoryAndOpensAnOffer() {
    String offers = after(out, "tap button_more_offers");
    assertTrue(offers, offers.contains("== OfferActivity ==") && offers.contains("#basic_toolbar_title \"Recharge offers\""));
    assertTrue(offers, offers.contains("\"Coupon code: AT249\"") && offers.contains("\"Coupon code: RJ399\""));
    assertTrue(after(out, "tap Rs 20 off on your first recharge").contains("(to another app: Intent { act=android.intent.action.VIEW"));
  }

  @Test
  public void testScreenSwitchesBetweenTheSimsAndOpensItsPage() {
    assertTrue(after(out, "am start -n in.zalridor.bi/.ui.screen.TestActivity --es from start").contains("#ty_select_sim \"Airtel\" [off]"));
    assertTrue(after(out, "tap ty_select_sim").contains("#ty_select_sim \"Jio\" [on]"));
    assertEquals("WebViewActivity", screenAfter(out, "tap ty_button_web"));
  }
}

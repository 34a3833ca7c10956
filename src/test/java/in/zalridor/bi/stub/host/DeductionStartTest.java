package in.zalridor.bi.stub.host;

import static in.zalridor.bi.stub.host.Starts.after;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A call's deduction worked out from two balances, through the start: with the app's accessibility
 * service on, the owner makes two calls on the Airtel SIM, and after each the network shows its
 * balance message; the second tells only the balance left, so the call's deduction is the fall
 * from the balance the first message left. The data screen, which this phone cannot meter, still
 * explains from its info action how to allow usage access.
 */
public class DeductionStartTest {

  @ClassRule
  public static TemporaryFolder phone = new TemporaryFolder();

  private static String out;

  @BeforeClass
  public static void start() throws Exception {
    out = Starts.start(phone.getRoot(), "tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 2;"
        + " tap Airtel; tap Turn on; accessibility on; wait 3;"
        + " call 0 +919845012345 60; wait 3; ussd Last call cost Rs 1.20. Main Bal Rs 44.30; wait 3;"
        + " call 0 +919845001122 30; wait 3; ussd Main Bal Rs 43.50; wait 3;"
        + " am start -n in.zalridor.bi/.ui.screen.tracker.TalktimeActivity --es simSerial VdjTEKPA0PK+i4r5LArs0A==;"
        + " wait 2; tap +919845001122; wait 2; back; back;"
        + " am start -n in.zalridor.bi/.ui.screen.tracker.DataActivity --es simSerial VdjTEKPA0PK+i4r5LArs0A==;"
        + " tap aoi_info; tap positiveButton");
  }

  @Test
  public void theFallBetweenTwoBalancesIsTheCallsDeductionInTalktimeAndItsDetail() {
    String talktime = after(out, "am start -n in.zalridor.bi/.ui.screen.tracker.TalktimeActivity --es simSerial VdjTEKPA0PK+i4r5LArs0A==");
    assertTrue(talktime, talktime.contains("#name_text \"+919845001122\"\n  TextView #scope_text \"Local, 30 s\"\n"
        + "  TextView #usage_amount_text \"Rs 0.8\""));
    assertTrue(talktime, talktime.contains("#name_text \"+919845012345\"\n  TextView #scope_text \"Local, 1 m\"\n"
        + "  TextView #usage_amount_text \"Rs 1.2\""));
    String detail = after(out, "tap +919845001122");
    assertTrue(detail, detail.contains("== DeductionDetailActivity ==") && detail.contains("#date_cardprefix \"Estimated\""));
    assertTrue(detail, detail.contains("#main_balance \"Rs 0.8\"") && detail.contains("#left_balance \"Rs 43.5\""));
    assertTrue(detail, detail.contains("#ded_det \"Estimated from your balance before and after\""));
  }

  @Test
  public void dataScreensInfoExplainsHowToAllowUsageAccess() {
    assertTrue(after(out, "tap aoi_info").contains("#textInfo \"Allow usage access in the settings of your Android phone\""));
    String closed = after(out, "tap positiveButton");
    assertTrue(closed, closed.contains("== DataActivity ==") && !closed.contains("#textInfo"));
  }
}

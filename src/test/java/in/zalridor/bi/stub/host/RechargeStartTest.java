package in.zalridor.bi.stub.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The recharge jobs, run through the start on the host's two-SIM phone against the replacement
 * server: plans browsed, filtered and searched, a plan's details, the payment choices, a UPI
 * payment from the pay screen that the phone's UPI app does not make, and the screens that only
 * `am start` opens.
 */
public class RechargeStartTest {

  @ClassRule
  public static TemporaryFolder phone = new TemporaryFolder();

  private static String out;

  @BeforeClass
  public static void start() throws Exception {
    String screens = "am start -n in.zalridor.bi/.ui.screen.";
    String commands = "tap English; tap cont_btn; grant; wait 3; tap Sign in; wait 2;"
        + screens + "recharge.RechargeBrowserActivity --es source test --es op RJ --es cr MU --es number 7021054321;"
        + " wait 2; tap filter_fabid; tap Short validity; tap filter_fabid; tap clear_filter_btnid;"
        + " tap action_feedback; tap Search; type Search data; tap Submit query; wait 2; tap Clear query;"
        + " type Search da; wait 2; back; tap Unlimited calls; wait 2; tap PLAN_ACTION_BUTTON; wait 2;"
        + " tap Any UPI app; net off; tap pay_button; net wifi; tap pay_button; wait 4; back;"
        + " tap Wallets; tap Test wallet; tap pay_button; wait 2; back; back; back; back;"
        + screens + "recharge.RechargeBrowserActivity --es source test --es op RJ --es cr MU --ez simSwitch true;"
        + " wait 2; tap op_circle_switch; tap Normal dialer; wait 2; back; tap Unlimited calls; wait 2;"
        + " tap PLAN_ACTION_BUTTON; type edit_text 7021054321; tap confirm_button; wait 2; back; back; back;"
        + screens + "rechargepay.TransactionHistoryActivity; back;"
        + screens + "TestUpiPaymentActivity";
    out = Starts.start(phone.getRoot(), commands);
  }

  /** What was printed after the command (its first appearance from `from` on), up to the next command. */
  private static String after(String command, String from) {
    int at = out.indexOf("\n> " + command + "\n", from == null ? 0 : out.indexOf("\n> " + from + "\n"));
    assertTrue("no " + command + " in:\n" + out, at >= 0);
    int end = out.indexOf("\n> ", at + 1);
    return out.substring(at, end < 0 ? out.length() : end);
  }

  private static String after(String command) {
    return after(command, null);
  }

  /** What was printed from the command that starts with `from` to the next `to` command after it. */
  private static String span(String from, String to) {
    int at = out.indexOf("\n> " + from);
    assertTrue("no " + from + " in:\n" + out, at >= 0);
    int end = out.indexOf("\n> " + to + "\n", at + 1);
    return out.substring(at, end < 0 ? out.length() : end);
  }

  private static String screenAfter(String command) {
    String shown = after(command);
    int screen = shown.indexOf("\n== ");
    return screen < 0 ? null : shown.substring(screen + 4, shown.indexOf(" ==", screen + 4));
  }

  @Test
  public void browserListsTheOperatorsPlansByTagAndFiltersThem() {
    String browser = span("am start -n in.zalridor.bi/.ui.screen.recharge.RechargeBrowserActivity", "tap filter_fabid");
    assertTrue(browser, browser.contains("TabView \"DATA\"") && browser.contains("TabView \"CALLING\""));
    assertTrue(browser, browser.contains("#infoTitleView \"2 plans\"") && browser.contains("#recharge_cost \"149\""));
    // Short validity keeps the add-on first and the rest after it, counted as 1 of 2.
    String filtered = after("tap filter_fabid", "tap Short validity");
    assertTrue(filtered, filtered.contains("#infoTitleView \"1 of 2 plans\"")
        && filtered.contains("#filter_summaryid \"Filters: Short validity\""));
    assertTrue(after("tap clear_filter_btnid").contains("#infoTitleView \"2 plans\""));
  }

  @Test
  public void browserOffersAnotherNumberAndOperator() {
    String other = span("tap Normal dialer", "back");
    assertTrue(other, other.contains("#other_operator \"Select operator\"") && other.contains("#other_circle"));
  }

  @Test
  public void searchFindsPlansByTextAndSuggestsRecentSearches() {
    assertEquals("RechargePlanSearchActivity", screenAfter("tap action_feedback"));
    String found = span("tap Submit query", "tap Clear query");
    assertTrue(found, found.contains("#talktime \"400 MB data add-on\"") && !found.contains("#recharge_cost \"149\""));
    String suggested = span("type Search da", "back");
    assertTrue(suggested, suggested.contains("-- window --\n  AppCompatTextView \"data\""));
  }

  @Test
  public void planDetailsShowBenefitsAndValidityThenThePaymentChoices() {
    String details = span("tap Unlimited calls", "tap PLAN_ACTION_BUTTON");
    assertTrue(details, details.contains("#PLAN_TEXT \"Validity 24 days  Unlimited calls, 1.5 GB/day for 24 days\""));
    assertTrue(details, details.contains("#amount \"Rs 149\""));
    String pay = span("tap PLAN_ACTION_BUTTON", "tap Any UPI app");
    assertTrue(pay, pay.contains("== RechargePayActivity ==") && pay.contains("TabView \"UPI\"")
        && pay.contains("TabView \"Wallets\"") && pay.contains("#pay_app_name \"Any UPI app\"")
        && pay.contains("#amount_payable \"Rs 149\""));
    assertTrue(after("tap Wallets"), after("tap Wallets").contains("#pay_app_name \"Test wallet\""));
  }

  @Test
  public void planDetailsAskForTheNumberWhenThereIsNone() {
    assertTrue(span("tap PLAN_ACTION_BUTTON", "tap Any UPI app").indexOf("#edit_text") < 0);
    String asked = out.substring(out.lastIndexOf("\n> tap PLAN_ACTION_BUTTON\n"), out.indexOf("\n> type edit_text"));
    assertTrue(asked, asked.contains("#title \"We could not find your number. Please confirm it.\""));
    String pay = span("tap confirm_button", "wait 2");
    assertTrue(pay, pay.contains("== RechargePayActivity ==") && pay.contains("\"7021054321, Reliance Jio\""));
  }

  @Test
  public void aChosenWalletPaysThroughTheBackground() {
    // Pay without a chosen partner would fail; with one it hands the recharge on and the screen stays.
    String paid = after("tap pay_button", "tap Test wallet");
    assertTrue(paid, !after("tap Test wallet").contains("\n! ") && !paid.contains("\n! "));
    // The wallet's page stands in front until back; the next back returns to the plan.
    String back = span("tap Test wallet", "am start -n in.zalridor.bi/.ui.screen.recharge.RechargeBrowserActivity --es source test"
        + " --es op RJ --es cr MU --ez simSwitch true");
    assertTrue(back, back.contains("(to another app: ") && back.contains("== RechargePlanDetailsActivity =="));
  }

  @Test
  public void upiPaymentCreatesTheOrderSendsTheDeepLinkAndShowsThePaymentFailed() throws Exception {
    // Offline, Pay only says so.
    String offline = after("tap pay_button");
    assertTrue(offline, offline.contains("toast: \"No internet connection\"") && !offline.contains("RechargeProgressActivity"));
    String progress = span("net wifi", "tap Wallets");
    assertTrue(progress, progress.contains("== RechargeProgressActivity =="));
    java.util.regex.Matcher link = java.util.regex.Pattern.compile("\\(the UPI app, asked to pay upi://pay\\?pa=test.payee@upi"
        + "&pn=Test\\+payee&mc=0000&tid=(O\\d+)&tn=Recharge\\+for\\+Rs\\+149%2C\\+Reliance\\+Jio&am=149&cu=INR, answers: ").matcher(progress);
    assertTrue(progress, link.find());
    int started = progress.indexOf("\"Your payment of Rs 149 has started.\"");
    int checking = progress.indexOf("\"Checking your payment\"", started);
    int failed = progress.indexOf("\"Payment failed\"", checking);
    int refund = progress.indexOf("\"Refund in progress\"", failed);
    assertTrue(progress, started > 0 && checking > started && failed > checking && refund > failed);
    JSONObject server = new JSONObject(new String(java.nio.file.Files.readAllBytes(
        new File(phone.getRoot(), "server.json").toPath()), StandardCharsets.UTF_8));
    JSONObject records = server.getJSONArray("clients").getJSONObject(0).getJSONObject("records");
    assertEquals(149, records.getJSONArray("CREATE_RECHARGE_ORDER").getJSONObject(0).getInt("amount"));
    assertEquals(link.group(1), records.getJSONArray("APP_PAYMENT_DONE").getJSONObject(0).getString("orderId"));
  }

  @Test
  public void transactionHistoryShowsItsRows() {
    String history = out.substring(out.indexOf("rechargepay.TransactionHistoryActivity\n"));
    assertTrue(history, history.contains("== TransactionHistoryActivity ==") && history.contains("\"1 in progress\""));
  }

  @Test
  public void upiTestScreenListsTheUpiAppsOfThePhone() {
    String upi = out.substring(out.indexOf("> am start -n in.zalridor.bi/.ui.screen.TestUpiPaymentActivity"));
    assertTrue(upi, upi.contains("== TestUpiPaymentActivity ==") && upi.contains("ImageView #upi_cell\n"));
  }
}

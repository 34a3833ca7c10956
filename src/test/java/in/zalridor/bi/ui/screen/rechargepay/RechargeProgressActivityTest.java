package in.zalridor.bi.ui.screen.rechargepay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.mu.ds.Json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ResponseCode;

/**
 * A UPI recharge's rules: the pay link made from the partner's template, the plan's amount and the
 * order, and the order states the server reports, each mapped to the steps the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeProgressActivityTest {

  private static final String PARTNER = "{\"package\":\"any.upi\",\"pa\":\"test.payee@upi\",\"pn\":\"Test payee\","
      + "\"mc\":\"0000\",\"useDeeplink\":true,\"deeplinkUrl\":\"upi://pay?pa={PA}&pn={PN}&mc={MC}&tid={TID}"
      + "&tn={TNOTE}&am={RC_VALUE}&cu=INR\",\"deeplinkParams\":[\"{PA}\",\"{PN}\",\"{MC}\",\"{TID}\",\"{TNOTE}\","
      + "\"{RC_VALUE}\"]}";

  private RechargeProgressActivity activity;

  /** The screen as onMuCreate leaves it for a plan of Rs 149 on Reliance Jio, with its requests' ids. */
  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(RechargeProgressActivity.class).get();
    activity.setContentView(R.layout.activity_recharge_progress);
    set("selectedPartner", new Json(PARTNER));
    set("rupeeAmount", 149);
    set("operatorName", "Reliance Jio");
    set("rechargeOrderTaskId", 1001);
    set("upiPayTaskId", 1003);
    set("opTaskId", 1005);
    set("rechargeProgressTaskId", -1);
    ComponentName upiApp = new ComponentName("in.upi.app", "in.upi.app.Pay");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(upiApp);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataScheme("upi");
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(upiApp, filter);
  }

  private void set(String name, Object value) throws Exception {
    Field field = RechargeProgressActivity.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(activity, value);
  }

  private void respond(int taskId, String json) {
    activity.onMuResponse(taskId, ResponseCode._SUCCESS_, new Json(json));
  }

  /** The titles of the steps on screen, in order. */
  private List<String> steps() {
    ViewGroup nodes = activity.findViewById(R.id.containerLinearLayout);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < nodes.getChildCount(); i++)
      titles.add(((TextView) nodes.getChildAt(i).findViewById(R.id.progressNodeTitle)).getText().toString());
    return titles;
  }

  private void orderCreated() {
    respond(1001, "{\"requestId\":1002}");
    respond(1002, "{\"orderObj\":{\"orderId\":\"O7\",\"partnerOrderRef\":\"R7\",\"orderStatus\":\"ORDER_STATUS_CREATED\"}}");
  }

  @Test
  public void theCreatedOrderSendsThePayLinkBuiltFromThePartnerPlanAndOrder() {
    orderCreated();
    Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("upi://pay?pa=test.payee@upi&pn=Test+payee&mc=0000&tid=R7"
        + "&tn=Recharge+for+Rs+149%2C+Reliance+Jio&am=149&cu=INR", pay.getDataString());
    assertEquals(Intent.ACTION_VIEW, pay.getAction());
  }

  @Test
  public void aFailedOrderShowsThePaymentFailedAndSendsNoLink() {
    respond(1001, "{\"requestId\":1002}");
    respond(1002, "{\"orderObj\":{\"orderId\":\"O7\",\"orderStatus\":\"ORDER_STATUS_FAILED\"}}");
    assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    assertEquals(List.of(activity.getString(R.string.desc_payment_failed)), steps());
  }

  @Test
  public void aPendingPaymentWithAPaymentErrorShowsTheFailedPaymentAndTheRefund() {
    respond(1003, "{\"requestId\":1004}");
    respond(1004, "{\"result\":{\"orderStatus\":\"PENDING\",\"errorType\":\"PAYMENT_ERROR\"}}");
    assertEquals(List.of(activity.getString(R.string.desc_payment_failed),
        activity.getString(R.string.desc_refund_in_progress)), steps());
  }

  @Test
  public void aFailedOrderAfterPaymentShowsTheFailedRechargeAndTheRefund() {
    respond(1003, "{\"requestId\":1004}");
    respond(1004, "{\"result\":{\"orderStatus\":\"FAILED\",\"errorType\":\"FULFILLMENT_ERROR\"}}");
    assertEquals(List.of(activity.getString(R.string.desc_recharge_failed),
        activity.getString(R.string.desc_refund_in_progress)), steps());
  }

  @Test
  public void aCompletedPaymentIsConfirmedWithTheOperatorThenShownSuccessful() throws Exception {
    respond(1003, "{\"requestId\":1004}");
    respond(1004, "{\"result\":{\"orderStatus\":\"COMPLETED\",\"emailId\":\"asha.rao@gmail.com\"}}");
    assertEquals(List.of(activity.getString(R.string.desc_payment_successful),
        activity.getString(R.string.desc_rch_confirming)), steps());
    set("opTaskId", 1005);
    respond(1005, "{}");
    Field progress = RechargeProgressActivity.class.getDeclaredField("rechargeProgressTaskId");
    progress.setAccessible(true);
    int progressTask = progress.getInt(activity);
    respond(progressTask, "{}");
    List<String> steps = steps();
    assertEquals(activity.getString(R.string.desc_rch_confirmation), steps.get(steps.size() - 1));
  }

  @Test
  public void aPendingPaymentWithAFulfillmentErrorEndsWithTheFailedRecharge() throws Exception {
    respond(1003, "{\"requestId\":1004}");
    respond(1004, "{\"result\":{\"orderStatus\":\"PENDING\",\"errorType\":\"FULFILLMENT_ERROR\"}}");
    set("opTaskId", 1005);
    respond(1005, "{}");
    Field progress = RechargeProgressActivity.class.getDeclaredField("rechargeProgressTaskId");
    progress.setAccessible(true);
    respond(progress.getInt(activity), "{}");
    List<String> steps = steps();
    assertEquals(activity.getString(R.string.desc_recharge_failed), steps.get(steps.size() - 1));
  }
}

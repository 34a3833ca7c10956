/*
 * Drives a mobile-recharge screen through its stages: creating an order, paying through a UPI app,
 * and waiting for the recharge to be confirmed. Each server request or timer returns a task id
 * that is kept in a field, and onMuResponse matches each incoming response against those ids to
 * pick the next step. The steps therefore run in order: order creation, payment launch, the
 * payment-done report, then two timed checks. The UPI app is opened through a templated deep link
 * filled from the selected partner and the order, and its result returns through
 * onMuActivityResult. Each stage change appends a progress node through paintNode, and errorType,
 * stored when the payment result arrives, decides whether the timed checks end in failure or
 * success.
 */
package in.zalridor.bi.ui.screen.rechargepay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.bi.ui.reusable.customview.MuTextView;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import unnamed.AccountType;
import unnamed.AccountUtils;
import unnamed.CheckDataBalanceListener;
import unnamed.CheckPaymentStatusListener;
import unnamed.SimCallUtils;
import unnamed.PhoneContact;
import unnamed.MuEnvironment;
import unnamed.Operator;
import unnamed.ProgressScrollRunnable;
import unnamed.ProgressScrollRunnableAlt;
import unnamed.RechargePaymentMonitorDefault;
import unnamed.ResponseCode;
import unnamed.RestartAppListener;
import unnamed.UssdPullFragment;
import unnamed.ViewAnimations;

/**
 * Holds one recharge attempt's state across asynchronous callbacks; the fields below are written
 * by one response handler and read by later ones, so their order of assignment follows the
 * response chain.
 */
public class RechargeProgressActivity extends BaseActivity {

  /**
   * Single shared environment used not only for logging but also for server requests (beam),
   * timers (asyncBus), colours and view helpers (screen), and string utilities.
   */
  private static final MuEnvironment logger = MuEnvironment.get("RechargeProgressActivity");

  /**
   * Keys read from the launch bundle in onMuCreate.
   */
  public static final String NUMBER = "number";
  public static final String SIM_SERIAL = "simSerial";
  /**
   * Keys written into the APP_PAYMENT_DONE payload.
   */
  public static final String PARTNER_ORDER_REF = "partnerOrderRef";
  public static final String ORDER_ID = "orderId";

  /**
   * Whole rupees; used as-is in the {RC_VALUE} and {TNOTE} deep-link values and multiplied by 100
   * for on-screen amounts.
   */
  private int rupeeAmount;
  private String mobileNumber;
  private String emailId;
  private String operatorName;
  private String simSerial;

  private String orderId;
  /**
   * Falls back to orderId when the order object has none; sent as {TID} and in the payment-done
   * payload.
   */
  private String partnerOrderRef;
  private Json selectedPartner;
  /**
   * Set only from a FAILED or PENDING payment-done result and null otherwise; the two timed checks
   * read it to choose failure or success.
   */
  private String errorType;
  /**
   * Each id stays 0 until its request or timer is started; onMuResponse compares incoming task ids
   * against these fields in a fixed order.
   */
  private int rechargeOrderTaskId;
  private int orderBeamTaskId;
  private int upiPayTaskId;
  private int upiPayBeamTaskId;
  private int opTaskId;
  private int rechargeProgressTaskId;
  private int alarmTaskId;
  private boolean resultHandled = false;
  /**
   * When true, the successful-recharge node gets a CHECK_DATA_BALANCE button.
   */
  private boolean showDataBalance = false;

  // Accessors used by the listeners

  public static MuEnvironment checkLaunchState() {
    // Gives listeners the same shared environment as getMu without needing an instance.
    return logger;
  }

  public static void initUssdPullFor(RechargeProgressActivity activity, AccountType accountType,
                                     List<String> ussdCodes, boolean navigateSelf) {
    // Static bridge so listener classes can reach the private initUssdPull.
    activity.initUssdPull(accountType, ussdCodes, navigateSelf);
  }

  @Override
  public MuEnvironment getMu() {
    return logger;
  }

  @Override
  public boolean onMuCreate(Bundle savedState, Json intentBundle) {
    // Checked before super so an empty launch bundle fails fast, since every field below is read
    // from it.
    logger.asserT(!intentBundle.isEmpty(), "Intent bundle cannot be null");

    if (!super.onMuCreate(savedState, intentBundle))
      return false;

    logger.log.info("inside RchPrgsAct onMuCreate, intentBundle: {}", intentBundle);

    mobileNumber = intentBundle.getString(NUMBER);
    // The stored number has any country code removed before it is formatted for the subtitle.
    mobileNumber = PhoneContact.stripCountryCodeFromIndianMobile(mobileNumber);
    // Null when absent; initUssdPull and the alarms node only act when a SIM serial was given.
    simSerial = intentBundle.optString(SIM_SERIAL, null);

    Json createOrderParams = new Json(intentBundle.getString("paramInfo"));
    selectedPartner = new Json(intentBundle.getString("selectedPartner"));

    String opCode;
    // A parcelled plan takes precedence: its rc and op values are used, and the loose amountRupee
    // and opCode extras are only read when no plan is present.
    ParcelableJson parcelPlan = (ParcelableJson) intentBundle.opt("planParcel");

    if (parcelPlan != null) {
      Json plan = parcelPlan.toJson();
      rupeeAmount = plan.getInt("rc");
      opCode = plan.getString("op");
    } else {

      rupeeAmount = intentBundle.getInt("amountRupee");
      opCode = intentBundle.getString("opCode");
    }

    operatorName = Operator.getUiOperatorName(opCode);

    logger.log.info("simSerial: {}", simSerial);

    String mainTitle = getString(R.string.sending_rch);
    String subTitle = getString(R.string.in_progress_desc, SimCallUtils.getUiContactNumber(mobileNumber),
        Operator.getUiOperatorName(opCode));
    setupToolbar(mainTitle, subTitle, true);

    TextView subTitleView = (TextView) findViewById(R.id.basic_toolbar_subtitle);
    subTitleView.setTextColor(logger.screen.getColor(R.color.WHITE_DARK_FADE));

    // Must run before setBottomButton and paintNode, which look up views by id.
    setScreen(R.layout.activity_recharge_progress);
    setBottomButton(getString(R.string.go_back_home));

    // Starts the response chain; the first progress node is painted right after, while the order
    // request is still in flight.
    createRechargeTransaction(createOrderParams);

    paintNode("PAYMENT", "PAYMENT_STARTED", false);

    return true;
  }

  @Override
  public void onMuActivityResult(int requestCode, int resultCode, Intent data) {
    logger.log.info("requestCode: {}, {}, {}", requestCode, resultCode);

    // 2500 is the request code used by startActivityForResult in launchUpiPayment.
    if (requestCode == 2500) {
      if (data != null) {
        Bundle dataBundle = data.getExtras();
        // The UPI app's result extras are converted to Json and forwarded unchanged as appInfo.
        Json appInfo = logger.android.bundleToJson(dataBundle);

        logger.log.info("extras: {}", appInfo);
        sendAppPaymentDone(appInfo);
      } else
        logger.dataBug("UPI_APP_DATA_NULL", "UPI app: " + selectedPartner.getString("package")
            + " returned no data: {}", data);
    }

    // Runs for any request code and whether or not data came back.
    paintNode("PAYMENT", "PAYMENT_CHECKING_STATUS", false);
  }

  @Override
  public void onMuResponse(int taskId, ResponseCode responseCode, Json responseJson) {

    // Error responses go to the base class, so none of the branches below advance the chain.
    if (responseCode != ResponseCode._SUCCESS_) {
      logger.log.error("You got an error from server side {}", responseCode);
      super.onMuResponse(taskId, responseCode, responseJson);

    } else {

      logger.log.info("response is received {}, {}", taskId, responseJson);

      if (rechargeOrderTaskId == taskId) {
        logger.log.info("rchOrderId, response: {}", responseJson);
        // Order creation is two-step: the first response only carries a requestId, and the later
        // response with that id carries the order object.
        orderBeamTaskId = responseJson.getInt("requestId");
      } else if (orderBeamTaskId == taskId) {
        logger.log.info("rchOrderBeamId, response: {}", responseJson);
        Json orderObj = responseJson.optJson("orderObj");
        orderId = orderObj.getString("orderId");
        // orderId must be read before this line because it is the fallback value.
        partnerOrderRef = orderObj.optString("partnerOrderRef", orderId);
        String orderStatus = orderObj.getString("orderStatus");

        // Any status other than ORDER_STATUS_FAILED, including unknown ones, proceeds to launching
        // the payment app.
        if (!orderStatus.equals("ORDER_STATUS_FAILED")) {
          logger.log.info("rchOrderBeamId, if");

          launchUpiPayment(orderObj);
        } else {
          logger.log.info("rchOrderBeamId, else");

          paintNode("PAYMENT", "PAYMENT_INIT_FAILURE", false);
        }

      } else if (upiPayTaskId == taskId) {
        logger.log.info("UPIPayReqId, response: {}", responseJson);
        // Same two-step pattern as the order: the payment-done report first returns a requestId,
        // and its follow-up response holds the result.
        upiPayBeamTaskId = responseJson.getInt("requestId");
      } else if (upiPayBeamTaskId == taskId) {
        logger.log.info("UPIPayBeamId, response: {}", responseJson);
        Json result = responseJson.optJson("result");

        handlePayDoneResponse(result);
      } else if (opTaskId == taskId) {
        logger.log.info("contactOPTaskId, response: {}", responseJson);

        // Reached after the op timer started by handlePayDoneResponse; a PENDING result with
        // INTERNAL_SERVER_ERROR ends as RECHARGE_FAILED here, while COMPLETED (errorType null) or
        // FULFILLMENT_ERROR moves on to the progress timer.
        if (errorType != null && errorType.equals("INTERNAL_SERVER_ERROR")) {
          logger.log.info("contactOPTaskId, if");
          paintNode("RECHARGE", "RECHARGE_FAILED", false);
        } else {
          logger.log.info("contactOPTaskId, else");
          paintNode("RECHARGE", "RECHARGE_CONFIRMING", false);
          // The recharge's progress is looked at next; its timer's response paints the outcome.
          rechargeProgressTaskId = logger.asyncBus.setTimeout(logger, this, "RCH_PROGRESS_TASK", 3000L);
        }

      } else if (rechargeProgressTaskId == taskId) {
        logger.log.info("rchProgressTaskId, response: {}", responseJson);
        // Example: PENDING with FULFILLMENT_ERROR passes the op step as confirming, then fails
        // here; the return stops the success node from also being painted.
        if (errorType != null && errorType.equals("FULFILLMENT_ERROR")) {
          logger.log.info("rchProgressTaskId, if");
          paintNode("RECHARGE", "RECHARGE_FAILED", false);
          return;
        } else if (simSerial != null) {
          logger.log.info("rchProgressTaskId, else");
          // With a SIM serial the alarms node is added above the success node; without one only
          // the success node appears.
          paintNode("ALARMS", null, false);
        }

        paintNode("RECHARGE", "RECHARGE_SUCCESSFUL", false);

      } else if (alarmTaskId == taskId) {
        logger.log.info("alarmScheduleTaskId, response: {}", responseJson);

        paintNode("ALARMS", null, false);
        paintNode("RECHARGE", "RECHARGE_SUCCESSFUL", false);

      } else {

        logger.log.info("Last else case in muresponse");
        super.onMuResponse(taskId, responseCode, responseJson);
      }
    }
  }

  private void createRechargeTransaction(Json params) {
    logger.log.info("createRechargeTransaction, params: {}", params);
    // The returned id is what onMuResponse later matches to read the requestId of the order
    // result.
    rechargeOrderTaskId = logger.beam.sendOnlineRequest(this, "CREATE_RECHARGE_ORDER", params);
  }

  private void initUssdPull(AccountType upstreamAoi, List<String> ussdCodes, boolean navigateSelf) {
    logger.log.info("inside initUssdPull, accountType.value: {}", upstreamAoi.value);

    // Always false, so the dialog is never told to use SIM 1.
    boolean useSim1 = false;
    if (simSerial != null) {
      // Shows the USSD dialog only when a SIM serial was given; otherwise the call does nothing.
      UssdPullFragment.newInstance(getAoiScreenName(), simSerial, upstreamAoi, useSim1,
          navigateSelf)
          .show(getSupportFragmentManager(), getString(R.string.tag_progress_dialg_frag));
    }
  }

  private String replaceDeepLinkParams(String value, List deepLinkParams) {

    // Each listed placeholder is replaced in turn with its value from getDeepLinkParam;
    // placeholders not in the list stay in the URL.
    for (String deepLinkParam : (List<String>) deepLinkParams) {
      String deepLinkValue = getDeepLinkParam(deepLinkParam);
      value = logger.string.replace(value, deepLinkParam, deepLinkValue);
    }

    return value;
  }

  private String getDeepLinkParam(String deepLinkParam) {

    logger.log.info("inside getDeepLinkParams, param: {}", deepLinkParam);

    try {
      // {PN}, {MC} and {TNOTE} are URL-encoded while {PA}, {TID} and {RC_VALUE} are inserted raw;
      // an unknown placeholder yields null.
      switch (deepLinkParam) {
        case "{PA}":
          return selectedPartner.getString("pa");
        case "{PN}":
          return URLEncoder.encode(selectedPartner.getString("pn"), "UTF-8");
        case "{MC}":
          return URLEncoder.encode(selectedPartner.getString("mc"), "UTF-8");
        case "{TID}":
          return partnerOrderRef;
        case "{TNOTE}":
          // Example: 149 rupees with operator name X gives Recharge for Rs 149, X, which
          // URLEncoder turns into Recharge+for+Rs+149%2C+X.
          String rechargeTransNote = "Recharge for Rs " + rupeeAmount + ", " + operatorName;
          return URLEncoder.encode(rechargeTransNote, "UTF-8");
        case "{RC_VALUE}":
          return Integer.toString(rupeeAmount);
        default:
          return null;
      }

    } catch (UnsupportedEncodingException e) {
      // Only reached if UTF-8 is reported unsupported; the method then falls through to return
      // null.
      logger.log.error("UnsupportedEncodingException: {}", e.getMessage());
    }

    return null;
  }

  private void launchUpiPayment(Json orderObj) {

    RechargePaymentMonitorDefault rechargePaymentMonitor = RechargePaymentMonitorDefault
        .getDefault(logger);

    String packageName = selectedPartner.getString("package");
    // Defaults to false, in which case a ready partner leads to no launch from this method.
    boolean useDeepLink = selectedPartner.optBoolean("useDeeplink", false);
    JsonArray deepLinkParams = selectedPartner.optStringList("deeplinkParams");
    String deepLinkUrl = selectedPartner.optString("deeplinkUrl", null);

    boolean partnerReady;

    // any.upi stands for no specific app, so no install check is made and no package is pinned
    // below.
    if (packageName.equals("any.upi"))
      partnerReady = true;
    else
      partnerReady = rechargePaymentMonitor.getPartnerState(packageName);

    if (!partnerReady) {
      logger.log.info("Redirecting to playstore");
      // A partner that is not ready is sent to the store instead of being launched, and nothing
      // else happens for this order here.
      rechargePaymentMonitor.invokePlayStore(packageName);
    } else if (useDeepLink) {

      deepLinkUrl = replaceDeepLinkParams(deepLinkUrl, deepLinkParams);

      logger.log.info("invoking by deeplinkUrl: {}", deepLinkUrl);

      Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
      // MATCH_ALL includes every activity that can handle the link, not only default ones.
      List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(upiIntent,
          PackageManager.MATCH_ALL);

      // When no activity can handle the link nothing is started and onMuActivityResult is never
      // called.
      if (!activityList.isEmpty()) {
        logger.log.info("Number of Packages is: {}", activityList.size());

        if (!packageName.equals("any.upi")) {
          for (ResolveInfo app : activityList) {
            // Matching is a lowercase substring test on the package or activity name; the first
            // match pins the intent to the partner's package, and without a match the intent stays
            // unpinned.
            if ((app.activityInfo.packageName.toLowerCase().contains(packageName)
                || app.activityInfo.name.toLowerCase().contains(packageName))) {
              upiIntent.setPackage(packageName);
              logger.log.info("packageName is: {}", app.activityInfo.packageName.toLowerCase());
              logger.log.info("activityInfo name is: {}", app.activityInfo.name.toLowerCase());
              break;
            }
          }
        }

        // The result returns to onMuActivityResult under code 2500.
        startActivityForResult(upiIntent, 2500);
      }
    }
  }

  private void sendAppPaymentDone(Json appInfo) {

    Json paymentDonePayload = new Json();
    paymentDonePayload.put(ORDER_ID, orderId);
    paymentDonePayload.put(PARTNER_ORDER_REF, partnerOrderRef);

    // appInfo is optional; the order identifiers are always sent.
    if (appInfo != null)
      paymentDonePayload.put("appInfo", appInfo);

    upiPayTaskId = logger.beam.sendOnlineRequest(this, "APP_PAYMENT_DONE", paymentDonePayload);
  }

  private void handlePayDoneResponse(Json paymentDoneResult) {

    // Only COMPLETED, FAILED and PENDING lead to painting; any other status leaves the screen
    // unchanged.
    String orderStatus = paymentDoneResult.getString("orderStatus");
    logger.log.info("upi payment done status: {}", orderStatus);

    switch (orderStatus) {
      case "COMPLETED":
        logger.log.info("upi payment done status, creating confirming with OP view");
        // COMPLETED leaves errorType null, so both later timed checks take their success paths.
        emailId = paymentDoneResult.getString("emailId");

        paintNode("PAYMENT", "PAYMENT_SUCCESSFUL", false);
        paintNode("RECHARGE", "RECHARGE_CONFIRMING", false);
        // The 3000 ms timer's response lands in the opTaskId branch of onMuResponse.
        opTaskId = logger.asyncBus.setTimeout(logger, this, "OP_TIMEOUT_TASK", 3000L);
        break;
      case "FAILED":
        logger.log.info("UPI Payment api status failed");

        // FAILED paints a failed recharge and a started refund, and no timer is set, so the chain
        // ends here.
        errorType = paymentDoneResult.getString("errorType");

        paintNode("RECHARGE", "RECHARGE_FAILED", false);
        paintNode("REFUND", "REFUND_INIT", false);

        break;

      case "PENDING":
        logger.log.info("check UPI Payment status");
        errorType = paymentDoneResult.getString("errorType");

        // errorType values other than the three listed paint nothing and start no timer.
        switch (errorType) {
          case "PAYMENT_ERROR":
            logger.log.info("create UPI Payment failure view");
            paintNode("PAYMENT", "PAYMENT_FAILED", false);
            paintNode("REFUND", "REFUND_INIT", false);
            break;

          case "INTERNAL_SERVER_ERROR":
            logger.log.info("inside handlePayDoneApiResp >> PENDING, INTERNAL_SERVER_ERROR");
            // falls through
          case "FULFILLMENT_ERROR":
            logger.log.info("inside handlePayDoneApiResp >> PENDING, FULFILLMENT_ERROR");
            // Both server and fulfilment errors are first shown as a paid, confirming recharge;
            // the stored errorType decides the final outcome in the timed checks.
            paintNode("PAYMENT", "PAYMENT_SUCCESSFUL", false);
            paintNode("RECHARGE", "RECHARGE_CONFIRMING", false);
            opTaskId = logger.asyncBus.setTimeout(logger, this, "OP_TIMEOUT_TASK", 3000L);
            break;
        }

        break;

      default:
        break;
    }
  }

  private String getRechargeSuccessMessage() {

    // Fills the default confirmation text with the operator name and two fixed numbers rather than
    // values from this order.
    String successMsgDefault = getString(R.string.desc_rch_confirm_default, operatorName, 111,
        12345);

    return successMsgDefault;
  }

  private void paintNode(String nodeTag, String nodeSubTag, boolean refreshNode) {

    logger.log.info("inside paintNode, nodeTag, nodeSubTag, refreshNode, animate: {} {} {} {}",
        nodeTag, nodeSubTag, refreshNode);
    // Nodes animate unless a case turns it off, so only PAYMENT_CHECKING_STATUS,
    // RECHARGE_CONFIRMING and REFUND_INIT keep the refresh animation.
    boolean circleViewGlow = false;
    boolean animate = true;
    int colorId = 0;
    String title = null;
    String description = null;
    String buttonText = null;
    String buttonTag = null;

    // PAYMENT, RECHARGE and REFUND switch on nodeSubTag, which throws a NullPointerException if
    // null; only ALARMS, which ignores the sub-tag, is called with null.
    switch (nodeTag) {

      case "PAYMENT": {
        switch (nodeSubTag) {
          case "PAYMENT_STARTED":
            title = getString(R.string.desc_payment_started,
                AccountUtils.getSimpleAmount(AccountType.MAIN, rupeeAmount * 100));
            buttonText = getString(R.string.btn_payment_started);
            colorId = logger.screen.getColor(R.color.GREY);
            animate = false;
            break;
          case "PAYMENT_CHECKING_STATUS":
            title = getString(R.string.desc_checking_payment_progress);
            buttonText = getString(R.string.btn_checking_payment_status);
            colorId = logger.screen.getColor(R.color.GREY_LIGHT);
            break;
          case "PAYMENT_SUCCESSFUL":
            title = getString(R.string.desc_payment_successful);
            buttonText = getString(R.string.btn_payment_started);
            colorId = logger.screen.getColor(R.color.GREY);
            animate = false;
            break;
          case "PAYMENT_INIT_FAILURE":
          case "PAYMENT_SURE_FAILURE":
          case "PAYMENT_FAILED":
            title = getString(R.string.desc_payment_failed);
            description = getString(R.string.desc_payment_failed_generic,
                AccountUtils.getSimpleAmount(AccountType.MAIN, rupeeAmount * 100));
            buttonText = getString(R.string.btn_payment_failed);
            colorId = logger.screen.getColor(R.color.RED);
            animate = false;
            break;
          case "PAYMENT_SOMETHING_WRONG":
            title = getString(R.string.payment_something_went_wrong);
            description = getString(R.string.payment_not_done_refund_soon);
            buttonText = getString(R.string.btn_payment_failed);
            colorId = logger.screen.getColor(R.color.RED);
            animate = false;
            buttonTag = "CHECK_PAYMENT_STATUS";
            break;
          default:
            animate = false;
            break;
        }

        break;
      }

      case "RECHARGE": {
        switch (nodeSubTag) {
          case "RECHARGE_CONFIRMING":
            title = getString(R.string.desc_rch_confirming);
            description = getString(R.string.desc_rch_confirming_generic);
            buttonText = getString(R.string.btn_payment_failed);
            colorId = logger.screen.getColor(R.color.RED);
            break;
          case "RECHARGE_SUCCESSFUL":
            circleViewGlow = true;
            // Only a successful recharge can carry the data-balance button, and only when
            // showDataBalance is set.
            if (showDataBalance) {
              buttonTag = "CHECK_DATA_BALANCE";
            }

            title = getString(R.string.desc_rch_confirmation);
            description = getRechargeSuccessMessage();
            buttonText = getString(R.string.btn_payment_started);
            colorId = logger.screen.getColor(R.color.GREY);
            animate = false;
            break;
          case "RECHARGE_FAILED":
            title = getString(R.string.desc_recharge_failed);
            description = getString(R.string.desc_recharge_failed_generic);
            buttonText = getString(R.string.btn_payment_failed);
            colorId = logger.screen.getColor(R.color.RED);
            animate = false;
            break;
          default:
            animate = false;
            break;
        }

        break;
      }

      case "REFUND": {

        switch (nodeSubTag) {

          case "REFUND_SUCCESSFUL":
            title = getString(R.string.desc_refund_success);
            description = getString(R.string.desc_refund_success_generic);
            buttonText = getString(R.string.btn_payment_started);
            colorId = logger.screen.getColor(R.color.GREY);
            animate = false;
            break;
          case "REFUND_INIT":
            title = getString(R.string.desc_refund_in_progress);
            description = getString(R.string.desc_refund_in_progress_generic);
            buttonText = getString(R.string.btn_checking_payment_status);
            colorId = logger.screen.getColor(R.color.GREY_LIGHT);
            break;
          case "REFUND_FAILED":
            title = getString(R.string.desc_refund_failed);
            description = getString(R.string.desc_refund_failed_generic);
            buttonText = getString(R.string.btn_payment_failed);
            colorId = logger.screen.getColor(R.color.RED);
            animate = false;
            break;
          default:
            animate = false;
            break;
        }

        break;
      }

      // Sub-tag is not read, so one fixed alarms node is shown.
      case "ALARMS": {
        title = getString(R.string.desc_alarms_set);
        buttonText = getString(R.string.btn_payment_started);
        colorId = logger.screen.getColor(R.color.GREY);
        animate = false;
        break;
      }

      default:
        animate = false;
        break;
    }

    LinearLayout rootLinearLayout = (LinearLayout) findViewById(R.id.containerLinearLayout);
    View nodeView;

    // Every caller here passes false, so each paint appends a new node and earlier stages stay
    // visible as a history.
    if (refreshNode) {
      View oldNodeView = findViewById(R.id.progressNodeContainer);
      rootLinearLayout.removeView(oldNodeView);
      // The old node is detached first so the updated one can be re-added at the end below.
      nodeView = updateNodeView(oldNodeView, title, description, buttonTag);
    } else
      nodeView = createNodeView(title, description, buttonText, colorId, buttonTag, circleViewGlow,
          animate);

    rootLinearLayout.addView(nodeView);
    final ScrollView scrollView = (ScrollView) findViewById(R.id.mainScrollView);
    // Posted so scrolling happens after the new node has been laid out.
    scrollView.post(new ProgressScrollRunnable(this, scrollView));
  }

  private View createNodeView(String titleText, String descText, String btnText, int circleColorId,
      String btnTag, boolean glow, boolean animate) {

    // Inflated without a parent; paintNode attaches it afterwards.
    View nodeView = getLayoutInflater().inflate(R.layout.layout_progress_node, null);

    MuTextView titleTextView = (MuTextView) nodeView.findViewById(R.id.progressNodeTitle);
    titleTextView.setText(titleText);

    // A null description leaves the layout's own description text untouched.
    if (descText != null) {
      MuTextView descTextView = (MuTextView) nodeView.findViewById(R.id.progressNodeDescription);
      descTextView.setText(descText);
    }

    // Glow is only requested for RECHARGE_SUCCESSFUL.
    if (glow) {
      View glowCircle = (View) nodeView.findViewById(R.id.streakGlowCircle);
      glowCircle.setVisibility(View.VISIBLE);
    }

    MuCircleView circleView = (MuCircleView) nodeView.findViewById(R.id.nodeCircleView);

    // btnText is shown inside the circle, not on the node's button.
    logger.screen.setTextInCircleView(nodeView, R.id.nodeCircleView, btnText);
    circleView.setFillColor(circleColorId);

    if (animate)
      ViewAnimations.startRefreshAnimation(getBaseContext(), circleView);

    // Adds the action button only when btnTag is not null.
    paintButton(nodeView, btnTag);

    return nodeView;
  }

  private View updateNodeView(View nodeView, String title, String description, String buttonTag) {

    MuTextView refreshTitleTextView = (MuTextView) nodeView.findViewById(R.id.progressNodeTitle);
    MuTextView refreshDescTextView = (MuTextView) nodeView.findViewById(R.id.progressNodeDescription);

    refreshTitleTextView.setText(title);
    refreshDescTextView.setText(description);

    // buttonTag must not be null here since isEmpty is called on it; only the button's visibility
    // is changed, not its text or listener.
    if (!buttonTag.isEmpty()) {
      MuTextView refreshBtn = (MuTextView) nodeView.findViewById(R.id.progressNodeButton);
      refreshBtn.setVisibility(View.VISIBLE);
    }

    MuCircleView refreshCircleView = (MuCircleView) nodeView.findViewById(R.id.nodeCircleView);
    // Unlike createNodeView, a refreshed node always animates.
    ViewAnimations.startRefreshAnimation(getBaseContext(), refreshCircleView);

    ScrollView scrollView = (ScrollView) findViewById(R.id.mainScrollView);
    scrollView.post(new ProgressScrollRunnableAlt(this, scrollView));

    return nodeView;
  }

  private void paintButton(View nodeView, String btnTag) {

    logger.log.info("inside paintBtn, nodeView, btnTag: {} {}", nodeView, btnTag);

    // Null means the node gets no action button.
    if (btnTag == null)
      return;

    String buttonText = null;
    MuTextView button = (MuTextView) nodeView.findViewById(R.id.progressNodeButton);
    // Made visible before the switch, so an unlisted tag shows the button with null text and no
    // new listener.
    button.setVisibility(View.VISIBLE);

    switch (btnTag) {
      case "CHECK_PAYMENT_STATUS":
        buttonText = getString(R.string.check_transaction_status);
        // The listener is looked up at activity level rather than inside nodeView.
        findViewById(R.id.progressNodeButton).setOnClickListener(
            new CheckPaymentStatusListener(this));
        break;

      case "CHECK_DATA_BALANCE":
        buttonText = getString(R.string.check_data_balance);
        findViewById(R.id.progressNodeButton).setOnClickListener(
            new CheckDataBalanceListener(this));
        break;

    }

    button.setText(buttonText);
  }

  private void setBottomButton(String btnText) {

    Button button = (Button) findViewById(R.id.progressBottomButton);
    button.setText(btnText);
    // The bottom button is set once at creation and restarts the app whatever stage is showing.
    button.setOnClickListener(new RestartAppListener(this));
  }

  @Override
  public String getAoiScreenName() {
    // Passed to the USSD dialog in initUssdPull to name this screen.
    return "rch_prog";
  }

}

/*
 * Shows one recharge plan and then moves on to payment. onMuCreate reads the intent, requests the
 * plans' last-check time, and gets the plan in one of three ways: from a full plan parcel, from a
 * plan-id parcel that the recharge monitor resolves, or from a bare amount that is resolved to a
 * plan. Async answers come back through onMuResponse, which matches them against the stored
 * request ids. They then flow through onPlanLoaded and onPlanStatus into setPlanDetails, which
 * draws the header and info cards and can start further requests for alarms and a suggestion.
 * Listener classes reach private state through static accessors, and onContinue either asks for a
 * number or opens RechargePayActivity with the plan or the amount.
 */
package in.zalridor.bi.ui.screen.rechargepay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.bi.ui.reusable.customview.MuTextView;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountType;
import unnamed.AccountUtils;
import unnamed.AskNumberDialog;
import unnamed.CardTypeClickListener;
import unnamed.Circle;
import unnamed.PhoneContact;
import unnamed.FancyTimeFormatter;
import unnamed.MuEnvironment;
import unnamed.NumberConfirmListener;
import unnamed.Operator;
import unnamed.PlanDetailsActionListener;
import unnamed.PlanHeaderToggleListener;
import unnamed.RechargeUtils;
import unnamed.ResponseBugException;
import unnamed.ResponseCode;
import unnamed.SimCallUtils;
import unnamed.SuggestionCategory;

public class RechargePlanDetailsActivity extends BaseActivity
    implements NumberConfirmListener {

  public static final String USSD = "USSD";
  public static final String WEB = "WEB";
  public static final String PAPER = "PAPER";
  public static final String OP_CODE = "opCode";
  public static final String SIM_SERIAL = "simSerial";
  public static final String CR_CODE = "crCode";
  public static final String PAST_RECHARGE = "pastRecharge";
  public static final String SOURCE = "source";
  public static final String QUICK_RECHARGE = "quickRecharge";
  public static final String NUMBER = "number";
  public static final String RECHARGE_AMOUNT = "amount";
  public static final String PLAN_ID_PARCEL = "planIdParcel";
  private static final MuEnvironment logger =
      MuEnvironment.get("RechargePlanDetailsActivity");
  private String source;
  private String number;
  private String simSerial;
  private String opCode;
  private String crCode;
  /**
   * Stays 0 until its response arrives, and becomes Long.MIN_VALUE if that response has no
   * "lastCheckTs"; setLastCheckText formats whatever value it holds at that moment.
   */
  private long lastCheckTs;
  private boolean quickRecharge;
  private boolean pastRecharge;
  /**
   * Amount in rupees; Integer.MIN_VALUE means no amount is known, and setPlanHeader overwrites it
   * with the plan's "rc" value.
   */
  private int rechargeAmount;
  private Json plan;

  private MuTextView expandIcon;
  private MuTextView planTextView;
  /**
   * Set by setPlanHeader to true only when the plan's validity comes to 1 to 9998 days; it is
   * passed along with the alarm request.
   */
  private boolean validityPresent = false;
  /**
   * Cleared by addErrorCard when the plan cannot be recharged electronically; onContinue then
   * finishes the screen instead of going on to payment.
   */
  private boolean canContinue = true;

  /**
   * Async ids for the outstanding requests; onMuResponse checks them in a fixed order, and an id
   * that was never assigned stays 0.
   */
  private int rechAmntPlanReqId;
  private int planStatReqId;
  private int alarmsReqId;
  private int getPlanByIdReqId;
  private int suggestionsReqId;
  private int lastCheckTsReqId;

  // Accessors used by the listeners

  public static String getOpCode(RechargePlanDetailsActivity activity) {
    return activity.opCode;
  }

  public static MuTextView getExpandIcon(RechargePlanDetailsActivity activity) {
    return activity.expandIcon;
  }

  public static MuTextView getPlanTextView(RechargePlanDetailsActivity activity) {
    return activity.planTextView;
  }

  /**
   * Redraws the "last checked" line from the current lastCheckTs, which picks up a timestamp that
   * arrived after the header was drawn.
   */
  public static void refreshLastCheck(RechargePlanDetailsActivity activity) {
    activity.setLastCheckText();
  }

  /**
   * Runs the same continue path as a number confirmation, including the canContinue and internet
   * checks.
   */
  public static void triggerContinue(RechargePlanDetailsActivity activity) {
    activity.onContinue();
  }

  @Override
  public MuEnvironment getMu() {
    return logger;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentBundle) {
    logger.asserT(!intentBundle.isEmpty(), "Intent bundle cannot be null");
    if (!super.onMuCreate(savedInstanceState, intentBundle)) return false;
    logger.log.info("intent bundle {}", intentBundle);

    // A missing extra becomes null here; only source is asserted non-blank, while number and
    // simSerial may stay null.
    source = intentBundle.optString(SOURCE, null);
    simSerial = intentBundle.optString(SIM_SERIAL, null);
    number = intentBundle.optString(NUMBER, null);
    opCode = intentBundle.optString(OP_CODE, null);
    crCode = intentBundle.optString(CR_CODE, null);
    quickRecharge = intentBundle.optBoolean(QUICK_RECHARGE, false);
    pastRecharge = intentBundle.optBoolean(PAST_RECHARGE, false);
    logger.log.info("source, simSerial, number, opCode, crCode, quickRecharge, pastRecharge, suggestionText: {} {} {} {} {} {} {}",
        source, simSerial, number, opCode, crCode, quickRecharge, pastRecharge);

    logger.asserT(logger.string.isNotBlank(source), "Source cannot be null");
    setupToolbarTitle();

    setScreen(R.layout.screen_plan_details);

    // Sent on every launch path, and its response only stores the timestamp without redrawing, so
    // the text updates the next time setLastCheckText runs.
    lastCheckTsReqId = logger.ui.master
        .getPlansLastCheckTs(logger, this, opCode, crCode);

    // Priority order: a full plan parcel wins, then a plan-id parcel, and only when both are
    // absent is the bare amount used.
    ParcelableJson planParcel =
        (ParcelableJson) intentBundle.opt(RechargePayActivity.PLAN_PARCEL);
    if (planParcel != null) {
      logger.log.info("planParcel not null");
      setPlanFromParcel(planParcel);
      return true;
    }

    ParcelableJson planIdParcel =
        (ParcelableJson) intentBundle.opt(PLAN_ID_PARCEL);
    if (planIdParcel != null) {
      logger.log.info("planIdParcel not null");
      requestPlanById(planIdParcel);
      return true;
    }

    // Integer.MIN_VALUE marks a missing amount, so a launch with no parcel and no amount throws
    // instead of requesting a plan.
    rechargeAmount = intentBundle.optInt(RECHARGE_AMOUNT, Integer.MIN_VALUE);

    logger.log.info("planParcel and planIdParcel both null, rechargeAmount value: {}", rechargeAmount);
    if (rechargeAmount == Integer.MIN_VALUE)
      throw new ResponseBugException("Recharge AmountRupee is null");

    // The plan found for this operator, circle and amount comes back under rechAmntPlanReqId and
    // goes straight to setPlanDetails, without the past-recharge validity check.
    rechAmntPlanReqId = logger.ui.rechargeMonitor
        .getRechargePlanForRc(logger, this,
            opCode, crCode, rechargeAmount);

    return true;
  }

  @Override
  public void onMuOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // Only the home item is handled; the parent intent carries the sim, source, operator, circle
    // and a timestamp so the plans screen can restore its context.
    if (itemId == android.R.id.home) {
      logAction("hm_bck");
      Intent upIntent = NavUtils.getParentActivityIntent(this);
      Bundle bundle = new Bundle();
      bundle.putString(SIM_SERIAL, simSerial);
      bundle.putString(SOURCE, source);
      bundle.putString("op", opCode);
      bundle.putString("cr", crCode);
      bundle.putString("inv_mode", getAoiScreenName());
      bundle.putLong("inv_time", logger.date.getTime());
      // "planTag" is read as a SuggestionCategory object, and its name is sent only when a plan is
      // loaded and has that tag.
      SuggestionCategory planTag = null;
      if (plan != null) {
        planTag = (SuggestionCategory) plan.opt("planTag");
      }

      if (planTag != null)
        bundle.putString("planTag", planTag.name);

      upIntent.putExtras(bundle);
      NavUtils.navigateUpTo(this, upIntent);
    }
  }

  @Override
  public void onNumberConfirm(String uiContactNumber) {
    // Stores the number from the dialog and runs onContinue again, which now takes the branch that
    // opens the payment screen when the number is not blank.
    this.number = uiContactNumber;
    onContinue();
  }

  @Override
  public void onMuResponse(
      int asyncId, ResponseCode responseCode,
      Json response) {
    logger.log.info("inside onMuResponse, asyncId {} {}", asyncId, response);
    // The responseCode is not checked for matched ids; only an unmatched id falls through to the
    // superclass.
    if (planStatReqId == asyncId) {
      logger.log.info("Got response for planStatReqId {}", response);
      onPlanStatus(response);
    } else if (getPlanByIdReqId == asyncId) {
      logger.log.trace("Got response for getPlanJsonById {}", response);
      // The plan can be null here, and onPlanLoaded then falls back to the plan-id parcel in the
      // intent.
      plan = response.optJson("plan");
      onPlanLoaded(plan);
    } else if (lastCheckTsReqId == asyncId) {
      logger.log.info("Got response for lastCheckTsReqId {}", response);
      lastCheckTs = response.optLong("lastCheckTs",
          Long.MIN_VALUE);
    } else if (rechAmntPlanReqId == asyncId) {
      logger.log.info("Got response for rechAmntPlanReqId {}", response);
      plan = response.optJson("plan");
      setPlanDetails(plan, false, false);
    } else if (alarmsReqId == asyncId) {
      logger.log.info("Got response for alarmsId {}", response);
      addAlarmCards(response);
    } else if (suggestionsReqId == asyncId) {
      logger.log.info("Got response for suggestionsId {}", response);
      addSuggestionCard(response);
    } else {
      super.onMuResponse(asyncId, responseCode, response);
    }
  }

  private void checkLaunchState() {

    findViewById(R.id.REL_LAYOUT_PLAN_DETAILS).setVisibility(View.VISIBLE);
    findViewById(R.id.PROGRESS_LAYOUT_PLAN).setVisibility(View.GONE);
  }

  private void setupToolbarTitle() {
    String uiContactNumber = "";
    if (logger.string.isNotBlank(number)) {
      uiContactNumber = SimCallUtils.getUiContactNumber(number);
      uiContactNumber = getString(R.string.plans_subheader_with_number,
          uiContactNumber, Operator.getUiOperatorName(opCode));
    } else {
      uiContactNumber = getString(R.string.plans_subheader_without_number,
          Operator.getUiOperatorName(opCode), Circle.getCircleName(crCode));
    }

    String toolbarTitle = getString(R.string.recharge_plans_toolbar_title);
    setupToolbar(toolbarTitle, uiContactNumber, true);
    TextView subtitleTV = findViewById(R.id.basic_toolbar_subtitle);
    subtitleTV.setTextColor(logger.screen.getColor(R.color.white_transparent_70));
  }

  private void requestPlanById(ParcelableJson planIdParcel) {
    // asks the recharge monitor for the plan identified by the parcel
    logger.asserT(logger.string.isNotBlank(simSerial),
        "SimSerial cannot be null");
    // The matched response stores "plan" in the field and sends it through onPlanLoaded.
    getPlanByIdReqId = logger.ui.rechargeMonitor
        .getRechargePlanById(logger, this, simSerial,
            planIdParcel.toJson());
  }

  private void setPlanFromParcel(ParcelableJson planParcel) {
    plan = planParcel.toJson();
    onPlanLoaded(plan);
  }

  private void onPlanLoaded(Json plan) {
    // Without a plan, the id parcel from the intent is the fallback; with no parcel either, the
    // screen just finishes.
    if (plan == null) {
      ParcelableJson planIdParcel = getIntent().getExtras()
          .getParcelable(PLAN_ID_PARCEL);
      if (planIdParcel == null) {
        finish();
        return;
      } else {
        Json planJson = planIdParcel.toJson();
        // Takes the amount from the parcel's "rc" so the null-plan branch of setPlanDetails can
        // ask for a suggestion; that branch returns before the isDeleted flag is read.
        rechargeAmount = planJson.getInt("rc");

        setPlanDetails(null, false, true);
      }
    } else {
      // Only a past recharge with a known sim serial is checked for validity first; the answer
      // arrives as planStatReqId and goes to onPlanStatus.
      if (pastRecharge) {
        if (logger.string.isNotBlank(simSerial)) {
          Json planId = plan.optJson("planId");
          String planText = plan.optString("planText", null);
          long validity = plan.optLong("validity", Long.MIN_VALUE);
          planStatReqId = logger.ui.rechargeMonitor.getPlanValidity(logger, this,
              simSerial, planId, planText, validity);
        } else {
          setPlanDetails(plan, false, false);
        }
      } else {
        setPlanDetails(plan, false, false);
      }
    }
  }

  private void onPlanStatus(Json pResponse) {
    // Example: isChanged true and isDeleted false replaces the plan with "updatedPlan" and adds a
    // "plan modified" card; isDeleted alone keeps the old plan and adds the deleted card.
    boolean isDeleted = pResponse.optBoolean("isDeleted", false);
    boolean isChanged = pResponse.optBoolean("isChanged", false);
    if (isChanged) {
      plan = pResponse.optJson("updatedPlan");
    }
    setPlanDetails(plan, isChanged, isDeleted);
  }

  @SuppressLint("InflateParams")
  private void addErrorCard(String status, Json plan) {
    List<String> points = new ArrayList<>();

    // The plan's "mode" decides which support message appears; a null mode falls through to the
    // generic message.
    String openMode = plan.optString("mode", null);
    logger.log.info("Inside addError, cardName, modeType: {} {}", status, openMode);
    logger.log.info("Inside addError, cardName, modeType: {} {}", openMode, WEB);

    // Only the "not_supp" status produces a card and disables continuing; any other status adds
    // nothing.
    if (status.equals("not_supp")) {
      logger.log.info("Inside addError, cardName, modeType: {} {}", openMode, WEB);

      String title;
      String mode;

      // The USSD pattern is tested before the WEB and PAPER constants, so a mode matching the
      // pattern always gets the USSD text.
      if (openMode != null && PhoneContact.USSD_NUMBER.matcher(openMode).matches()) {
        logger.log.info("addError ussd");
        title = getString(R.string.psn_contact_support_plus_mode_title_ussd);
        mode = getString(
            R.string.psn_contact_support_plus_mode_bullet_ussd_not_supp_1);
        String ussdNumber = getString(
            R.string.psn_contact_support_plus_mode_bullet_ussd_not_supp_2, openMode);
        // The two USSD lines are joined with a newline into one point, so the card shows a single
        // bullet.
        mode += "\n" + ussdNumber;
      } else if (RechargePlanDetailsActivity.WEB.equals(openMode)) {
        logger.log.info("addError web");
        title = getString(R.string.psn_contact_support_plus_mode_title_web);
        mode = getString(
            R.string.psn_contact_support_plus_mode_bullet_web_not_supp,
            Operator.getUiOperatorName(opCode));
      } else if (RechargePlanDetailsActivity.PAPER.equals(openMode)) {
        logger.log.info("addError paper");
        title = getString(R.string.psn_contact_support_plus_mode_title_paper);
        mode = getString(
            R.string.psn_contact_support_plus_mode_bullet_paper_not_supp);
      } else {
        logger.log.info("addError else case");
        logger.log.info("Inside addError, cardName, modeType: {} {}", openMode, WEB);
        title = getString(R.string.psn_contact_support_title);
        mode = getString(R.string.psn_contact_support_bullet_not_supp,
            Operator.getUiOperatorName(opCode));
      }
      String supportInitials = getString(R.string.support_initials);
      points.add(mode);
      addCard(status, title, points, supportInitials);
      // The main action button is relabelled to contact support, and canContinue turns false, so
      // continuing finishes the screen.
      Button contactSupport = (Button) findViewById(R.id.PLAN_ACTION_BUTTON);
      contactSupport.setText(getString(R.string.contact_plan_support));
      canContinue = false;
    }


  }

  @SuppressLint("InflateParams")
  private void addAlarmCards(Json response) {
    // Keys under "alarmsForPlan" name the alarms that apply to the plan.
    JsonArray fetchedAlarms = response
        .optNewJsonArray("alarmsForPlan");
    logger.log.info("alarmKeys {}", fetchedAlarms);
    String alarm;
    String text;
    List<String> points = new ArrayList<>();

    String alarmCardType = "alarm";
    // An empty list gives a support-style card saying there are no notifications, with the support
    // initials in the circle.
    if (fetchedAlarms.isEmpty()) {
      alarm = getString(R.string.no_notification);
      points.add(alarm);
      text = getString(R.string.contact_plan_text);
      String name = getString(R.string.support_initials);
      addCard(alarmCardType, text, points, name);
      return;
    }

    text = getString(R.string.notify_me_plan_text);
    // Only "validity" and "lowBalance" map to text; other keys leave alarm null and are skipped,
    // so ["validity", "other"] gives one bullet.
    for (String alarmKey : (List<String>) fetchedAlarms) {
      alarm = null;
      switch (alarmKey) {
        case "validity":
          alarm = getString(R.string.notify_me_plan_bullet_validity);
          break;
        case "lowBalance":
          alarm = getString(R.string.notify_me_plan_bullet_lowbalance);
          break;
      }
      if (logger.string.isNotBlank(alarm)) {
        points.add(alarm);
      }
    }
    String name = getString(R.string.notify_initials_small);
    addCard(alarmCardType, text, points, name);
  }

  private void addSuggestionCard(Json response) {
    logger.log.info("inside addSuggestions: {}", response);
    String justificationText =
        response.optString("justificationText", null);
    // A blank or missing justification text adds no card.
    if (logger.string.isBlank(justificationText)) return;
    // The same method serves the suggestion response and the plan Json itself, since
    // setPlanDetails passes the plan in directly.
    List<String> points = new ArrayList<>(1);
    points.add(justificationText);
    addCard("sug",
        getString(R.string.our_suggestion),
        points, getString(R.string.suggestion_initials));
  }


  private void setPlanDetails(Json plan, boolean isUpdated,
                              boolean isDeleted) {
    logger.log.info("Inside setPlanDetails {} {} {}", plan, isUpdated, isDeleted);

    // Every path that shows details comes through here, so the progress layout is always swapped
    // for the details layout first.
    checkLaunchState();
    setPlanHeader(plan);
    List<String> texts = new ArrayList<>();
    String text;
    String cardType;

    // With no plan, a "no notification" card is shown, and a suggestion is requested only when
    // both the amount and the sim serial are known.
    if (plan == null) {
      String alarmErrorText = getString(R.string.no_notification);
      texts.add(alarmErrorText);
      cardType = "no_alarm";
      String notifyText = getString(R.string.contact_plan_text);
      addCard(cardType, notifyText, texts, getString(R.string.support_initials));

      //if plan is null, get the suggestion here
      if (rechargeAmount != Integer.MIN_VALUE && logger.string.isNotBlank(simSerial))
        suggestionsReqId = logger.ui.rechargeMonitor.getSuggestionText(logger,
            this, simSerial, rechargeAmount);
      return;
    }

    // Both flags can be true at once, which adds two cards; the list is recreated for the deleted
    // card so it holds only its own line.
    if (isUpdated) {
      text = getString(R.string.plan_available_again);
      texts.add(text);
      cardType = "pln_chng";
      addCard(cardType, getString(R.string.plan_modified), texts,
          getString(R.string.support_initials));
    }

    if (isDeleted) {
      String opName = Operator.getUiOperatorName(opCode);
      text = getString(R.string.plan_deleted, opName);
      texts = new ArrayList<>();
      texts.add(text);
      cardType = "pln_del";
      addCard(cardType, getString(R.string.plan_modified), texts,
          getString(R.string.support_initials));
    }
    // Reads "justificationText" from the plan itself; a plan without it adds no suggestion card.
    addSuggestionCard(plan);
  }

  private void setPlanHeader(Json plan) {

    logger.log.info("Plan {}", plan);

    String planText;
    // Kept in a field so the header toggle listener can rotate it through getExpandIcon.
    expandIcon = (MuTextView) findViewById(R.id.EXPAND_ICON);
    expandIcon.setRotation(90);
    JsonArray tags = null;
    String validity;
    boolean canERecharge;
    if (plan == null) {
      planText = getString(R.string.plan_unavailable);
      validity = getString(R.string.invalid);
      // A missing plan counts as e-rechargeable, so addErrorCard is never called with a null plan.
      canERecharge = true;
    } else {
      planText = plan.optString("planText", null);
      validity = RechargeUtils.getPlanValidity(plan);
      tags = plan.optNewJsonArray("tags");
      canERecharge = plan.optBoolean("canERecharge", true);

      // getInt means a loaded plan must carry "rc"; it becomes the amount that is shown and passed
      // on to payment.
      rechargeAmount = plan.getInt("rc");
      String validityStr =
          plan.optString("validityText", null);
      long validityInLong =
          plan.optLong("validity", Long.MIN_VALUE);
      // validity is given in milliseconds
      long days = validityInLong / (1000 * 60 * 60 * 24);

      // Example: 30 days is 2,592,000,000 ms, which divides down to 30, so the flag is true; a
      // missing validity stays Long.MIN_VALUE, gives negative days and false.
      validityPresent = days > 0 && days < 9999 ? true : false;
      logger.log.info("days value inside setSubHeader," +
              " days, validityStr, validityPresent: {} {} {}",
          days, validityStr, validityPresent);
    }

    findViewById(R.id.PLAN_ACTION_BUTTON).setVisibility(View.VISIBLE);
    String planValidity = getString(R.string.plan_validity) + " " + validity;
    String cardText = planValidity + "\n\n" + planText;
    planTextView = (MuTextView) findViewById(R.id.PLAN_TEXT);
    planTextView.setText(cardText);

    // The rupee amount times 100 is what gets formatted, so 199 is passed as 19900.
    String amt = AccountUtils
        .getSimpleAmount(AccountType.MAIN, rechargeAmount * 100);
    ((MuTextView) findViewById(R.id.amount)).setText(amt);

    // A null plan leaves tags null, so no alarm request is made for it.
    if (tags != null) {
      logger.log.info("tags not equal to null, validityPresent: {}", validityPresent);
      alarmsReqId = logger.ui.umbrella
          .getAlarmsOnPlan(logger, this, (JsonArray) tags, validityPresent);
    }

    if (!canERecharge)
      addErrorCard("not_supp", plan);

    // header is shown expanded by default
    findViewById(R.id.AUTO_RECHARGE_LAYOUT).setVisibility(View.VISIBLE);
    RelativeLayout planDetails = (RelativeLayout) findViewById(R.id.AUTO_RECHARGE_LAYOUT);
    // The header starts expanded: the icon is turned to -90, the text has unlimited lines and no
    // ellipsis, and "hdr_exp" is logged each time the header is drawn.
    expandIcon.setRotation(-90);
    planTextView.setMaxLines(Integer.MAX_VALUE);
    planTextView.setEllipsize(null);
    logAction("hdr_exp");

    setLastCheckText();

    String opName = Operator.getUiOperatorName(opCode);

    MuTextView tvValidity = (MuTextView) findViewById(R.id.VALIDITY_TIME);
    tvValidity.setText(getString(R.string.validity, opName));

    // Both listeners get this activity and reach its private state through the static accessors
    // above.
    findViewById(R.id.PLAN_HEADER).setOnClickListener(
        new PlanHeaderToggleListener(this, planDetails));
    findViewById(R.id.PLAN_ACTION_BUTTON)
        .setOnClickListener(new PlanDetailsActionListener(this));
  }


  /**
   * Builds one card: a title row, a divider, then one row per point in list order, with the title
   * and points rendered as HTML. The status string goes into the circle, and the click listener
   * gets cardType. Each card is appended to EXPANDABLE_CARDS, so cards stack in the order they are
   * added.
   */
  @SuppressLint("InflateParams")
  private void addCard(String cardType, String title, List<String> points,
                       String status) {
    logger.log.info("Inside addCard");

    LayoutInflater inflater = getLayoutInflater();
    // Inflated with a null parent because the card is attached by hand at the end; the lint
    // suppression covers this.
    View card = inflater.inflate(R.layout.layout_alarm_offer_card, null);

    LinearLayout parentLayout = (LinearLayout) card.findViewById(R.id.NOTIFY_POINTS);
    MuTextView alarmHeader =
        (MuTextView) inflater.inflate(R.layout.layout_alarm_offer_header,
            parentLayout, false);
    View line = inflater.inflate(R.layout.layout_alarm_offer_line,
        parentLayout, false);
    alarmHeader.setText(logger.screen.fromHtml(title));
    parentLayout.addView(alarmHeader);
    parentLayout.addView(line);

    logger.log.info("Points value inside addCard: {}", points);

    for (int i = 0; i < points.size(); i++) {
      String data = points.get(i);
      logger.log.info("Inside addCard loop, point: {}", data);
      TextView point =
          (TextView) inflater.inflate(R.layout.layout_alarm_offer_point,
              parentLayout, false);
      point.setText(logger.screen.fromHtml(data));
      parentLayout.addView(point);
    }

    MuCircleView circle = (MuCircleView) card.findViewById(R.id.ALARM_IMAGE);
    circle.setText(status);

    card.setOnClickListener(new CardTypeClickListener(this, cardType));

    ViewGroup cardHolder = (ViewGroup) findViewById(R.id.EXPANDABLE_CARDS);
    cardHolder.addView(card);
  }

  private void setLastCheckText() {
    // Uses the stored timestamp, which may still be 0 or Long.MIN_VALUE if the request has not
    // answered or had no value.
    String lastCheckedAt = FancyTimeFormatter.getFancyDateTime(lastCheckTs);
    MuTextView lastCheckTV = (MuTextView) findViewById(R.id.LAST_CHECK);
    String validityText = getString(R.string.last_checked_update, lastCheckedAt,
        Operator.getUiOperatorName(opCode));
    lastCheckTV.setText(validityText);
  }

  private void onContinue() {
    // The checks run in order: a blocked plan finishes the screen, no internet shows a toast and
    // stays put, and only then is the number looked at.
    if (!canContinue) {
      finish();
      return;
    }

    if (!logger.android.isInternetActive()) {
      logger.screen.showToast(getString(R.string.snackbar_nointernet_error));
      return;
    }

    // This bundle is only logged with the "cont" action; the next screen gets nextFragBundle.
    Bundle bundle = new Bundle(4);
    bundle.putString(NUMBER, number);
    bundle.putInt(RECHARGE_AMOUNT, rechargeAmount);
    bundle.putString(OP_CODE, opCode);
    bundle.putString(CR_CODE, crCode);
    logAction("cont", bundle);

    logger.log.info("inside openNextPage");
    // A blank number opens AskNumberDialog, and its confirmation returns through onNumberConfirm,
    // which calls this method again.
    if (logger.string.isBlank(number)) {
      logger.log.info("inside openNextPage, IS BLANK number: {}", number);
      AskNumberDialog confirmationDialog = AskNumberDialog
          .newInstance(this,
              simSerial, opCode, crCode, false);
      confirmationDialog
          .show(getSupportFragmentManager(), getString(R.string.ask_number));
    } else {
      logger.log.info("inside openNextPage, IS NOT BLANK, number: {}", number);
      Bundle nextFragBundle = new Bundle();
      nextFragBundle.putBoolean(PAST_RECHARGE, pastRecharge);
      nextFragBundle.putString(SOURCE, source);
      nextFragBundle.putBoolean(QUICK_RECHARGE, quickRecharge);
      nextFragBundle.putString(NUMBER, number);
      if (simSerial != null) {
        logger.log.info("Inside openNextPage >> simSerial not null");
        nextFragBundle.putString(SIM_SERIAL, simSerial);
      }

      // A loaded plan is passed whole under PLAN_PARCEL, and RechargePayActivity reads the
      // operator from it; without one, the amount, operator and circle codes are sent so it reads
      // OP_CODE instead.
      if (plan != null) {
        logger.log.info("Inside openNextPage >> plan not null, plan: {}", plan);
        nextFragBundle.putParcelable(RechargePayActivity.PLAN_PARCEL, new ParcelableJson(plan));
      } else {
        logger.log.info("Inside openNextPage >> plan null, rechargeAmount, opCode, crCode: {} {} {}",
            rechargeAmount, opCode, crCode);
        nextFragBundle.putInt(RechargePayActivity.AMOUNT_RUPEE,
            rechargeAmount);
        nextFragBundle.putString(OP_CODE, opCode);
        nextFragBundle.putString(CR_CODE, crCode);
      }
      logger.log.info("Bundle being passed to rechargepayment: {}", nextFragBundle);
      logger.ui.navigator.invokeActivity(this,
          RechargePayActivity.class, nextFragBundle);
    }
  }


  @Override
  public String getAoiScreenName() {
    return "rch_pln_dtl";
  }


}

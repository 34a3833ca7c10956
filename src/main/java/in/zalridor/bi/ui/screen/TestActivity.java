/*
 * A debug screen whose buttons each get a listener object built with this activity. Those
 * listeners reach back through the static accessors to read or set private state (the selected SIM
 * serial, the bill request id) or to start actions: past usages, dummy data entries, a dummy
 * alert, a simulated connection change, and a SIM switch refresh. Creation checks the extras, runs
 * the base class setup, inflates the layout, subscribes to SIM events, prepares the SIM switch and
 * then binds every button. SIM events refresh the switch, waiting for a UI-ready event when the UI
 * state is not ready yet. Responses are told apart by comparing their id with the stored timeout
 * and bill ids.
 */
package in.zalridor.bi.ui.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;

import java.util.List;

import unnamed.ResponseCode;
import unnamed.MuEnvironment;
import unnamed.ConnectionType;
import unnamed.NetworkType;
import unnamed.NayaNotificationClickListener;
import unnamed.SimUpdatedClickListener;
import unnamed.NoOpClickListener;
import unnamed.SimInsertedClickListener;
import unnamed.SimUpdatedReplayClickListener;
import unnamed.SimRemovedClickListener;
import unnamed.CallSancharClickListener;
import unnamed.SmsSancharClickListener;
import unnamed.NotImplementedClickListener;
import unnamed.UssdBalanceClickListener;
import unnamed.SmsBalanceClickListener;
import unnamed.EmptyClickListener;
import unnamed.DataUsageUssdClickListener;
import unnamed.CallChargesUssdClickListener;
import unnamed.UssdPullResultClickListener;
import unnamed.AccountDetailsClickListener;
import unnamed.Mobile3gClickListener;
import unnamed.WifiClickListener;
import unnamed.NoDataClickListener;
import unnamed.ScheduleTaskClickListener;
import unnamed.DayChangeClickListener;
import unnamed.PurgeForceClickListener;
import unnamed.ResetAppClickListener;
import unnamed.SimStateClickListener;
import unnamed.SendBillClickListener;
import unnamed.PostCallStartEventClickListener;
import unnamed.PostSmsStartEventClickListener;
import unnamed.AutoLoginClickListener;
import unnamed.FlushCallEventClickListener;
import unnamed.FlushSmsEventClickListener;
import unnamed.PurgeForceClickListener2;
import unnamed.DataExpiryAlertDismissClickListener;
import unnamed.DataExpiryAlertClickListener;
import unnamed.OpenWebPageClickListener;
import unnamed.RefreshClickListener;
import unnamed.PostCallSuggestionClickListener;
import unnamed.PostGetSuggestionClickListener;
import unnamed.CreateRechargesClickListener;
import unnamed.PostUsageClickListener;
import unnamed.Select30ClickListener;
import unnamed.Select2ClickListener;
import unnamed.SimSelectionListener;
import unnamed.SendDaySummaryClickListener;
import unnamed.PrimaryActionClickListener;
import unnamed.FetchRemoteConfigClickListener;
import unnamed.SetFirstLandingVisitClickListener;
import unnamed.InsertSimClickListener;

public class TestActivity extends BaseActivity {

  /**
   * One static environment shared by every instance and handed out by getMu, getEnv and
   * checkLaunchState; it supplies the log, event bus, async bus and UI state used throughout.
   */
  private static final MuEnvironment logger = MuEnvironment.get("TestActivity");

  private Switch simSwitch;
  /**
   * Request id recorded through setBillResult and matched in onMuResponse; it is 0 until set.
   */
  private int billCode;
  /**
   * selectedSerial is set by refreshSimSwitch or setSelectedSerial and passed on to the past-usage
   * and dummy-entry calls; it stays null if no SIM has been seen. alertKey is set when the dummy
   * alert starts.
   */
  private String selectedSerial, alertKey;
  /**
   * The previous network state starts as NO_DATA and a null serial, so the first simulated change
   * reports these as its "last" values.
   */
  private ConnectionType lastNetType = ConnectionType.NO_DATA;
  private NetworkType lastNetGen = NetworkType.NO_DATA;
  private String lastSerial;
  /**
   * Id returned by setTimeout for the dummy alert; like billCode it is 0 until assigned.
   */
  private int timeoutId;

  // Accessors used by the click listeners

  public static int setBillResult(TestActivity activity, int billCode) {
    // Returns the code it stores, so a listener can record a request id and use it in one
    // expression.
    activity.billCode = billCode;
    return billCode;
  }

  public static MuEnvironment getEnv() {
    return logger;
  }

  public static MuEnvironment checkLaunchState() {
    return logger;
  }

  public static String setSelectedSerial(TestActivity activity, String selectedSerial) {
    activity.selectedSerial = selectedSerial;
    return selectedSerial;
  }

  /**
   * Lets listeners call the private method that the past-usages button also calls directly.
   */
  public static void showPastUsages(TestActivity activity) {
    activity.showPastUsages();
  }

  /**
   * Entry point for listeners that simulate a connection change; the previous-state bookkeeping
   * happens in recordLastNetwork.
   */
  public static void postConnectionChange(TestActivity activity, ConnectionType netType, NetworkType netGen,
                                       String serial) {
    activity.recordLastNetwork(netType, netGen, serial);
  }

  public static String getSelectedSerial(TestActivity activity) {
    return activity.selectedSerial;
  }

  /**
   * The dummy entries are made for whichever serial is selected at call time.
   */
  public static void applyCount(TestActivity activity, int count) {
    activity.makeDummyDataEntries(count);
  }

  public static void runPrimaryAction(TestActivity activity) {
    activity.startDummyAlert();
  }

  public static void refresh(TestActivity activity) {
    activity.refreshSimSwitch();
  }

  public static Switch getSimTitleView(TestActivity activity) {
    return activity.simSwitch;
  }

  @Override
  public MuEnvironment getMu() {
    return logger;
  }

  public void razorPayMethod() {
    logger.log.info("Inside razorPayMethod");
  }

  /**
   * Returns false when setup stops early, either because the base class refused or because the
   * activity is finishing, and returns true after all buttons are bound.
   */
  @Override
  public boolean onMuCreate(Bundle bundle, Json muExtras) {

    // Extras must be non-empty; the check runs before the base class setup.
    logger.asserT(!muExtras.isEmpty(), "Intent bundle cannot be null");

    if (!super.onMuCreate(bundle, muExtras))
      return false;

    // An activity that is already closing skips the layout, subscriptions and button binding.
    if (isFinishing())
      return false;

    setContentView(R.layout.activity_test);
    // These three ids are the SIM events handled in onMuEvent; the UI-ready event is subscribed to
    // later and only when needed.
    logger.eventBus.subscribe(this, "Vaaduka.SimInserted.eventId", "UiEvent.SimUpdated.EventId",
      "Vaaduka.SimRemoved.eventId");

    // The switch must be assigned before refreshSimSwitch, which dereferences it.
    this.simSwitch = (Switch) findViewById(R.id.ty_select_sim);
    refreshSimSwitch();


    Button emptyButton = (Button) findViewById(R.id.ty_button_empty);
    Button reset = (Button) findViewById(R.id.ty_button_reset);
    Button web = (Button) findViewById(R.id.ty_button_web);
    Button insertSim = (Button) findViewById(R.id.ty_insert_sim);
    Button updateSim = (Button) findViewById(R.id.ty_update_sim);
    Button noOp = (Button) findViewById(R.id.ty_no_op);
    Button insertAgain = (Button) findViewById(R.id.ty_insert_again);
    Button updateAgain = (Button) findViewById(R.id.ty_update_again);
    Button removeSim = (Button) findViewById(R.id.ty_remove_sim);
    Button infoDialog = (Button) findViewById(R.id.ty_info_dialog);
    Button callSancharTest = (Button) findViewById(R.id.ty_call_sanchar);
    Button smsSancharTest = (Button) findViewById(R.id.ty_sms_sanchar);
    Button ussdBalance = (Button) findViewById(R.id.ty_ussd_balance);
    Button smsBalance = (Button) findViewById(R.id.ty_sms_balance);
    Button ussdDataUsage = (Button) findViewById(R.id.ty_ussd_dataUsage);
    Button ussdCallCharges = (Button) findViewById(R.id.ty_ussd_call_charges);
    Button ussdPullResult = (Button) findViewById(R.id.ty_ussd_pull_result);
    Button ussdAccountDetails = (Button) findViewById(R.id.ty_ussd_account_details);
    Button networkGeneration3g = (Button) findViewById(R.id.ty_3g_generation);
    Button networkGenerationWifi = (Button) findViewById(R.id.ty_wifi);
    Button networkGenerationNoData = (Button) findViewById(R.id.ty_no_data);
    Button n2_scheduleTask = (Button) findViewById(R.id.ty_n2_schedule);
    Button dayChangeButton = (Button) findViewById(R.id.ty_day_change_button);
    Button purgeForceButton = (Button) findViewById(R.id.ty_force_purge);
    Button simstateButton = (Button) findViewById(R.id.ty_simstate_testing);
    findViewById(R.id.ty_upi_payment);
    Button sendBill = (Button) findViewById(R.id.ty_send_till_date_bill);
    Button postCallStartEvent = (Button) findViewById(R.id.ty_post_call_start_event);
    Button postSmsStartEvent = (Button) findViewById(R.id.ty_post_sms_start_event);
    Button loginButton = (Button) findViewById(R.id.ty_login);
    Button flushCallPurges = findViewById(R.id.ty_flush_call_purges);
    Button flushSmsPurges = findViewById(R.id.ty_flush_sms_purges);
    Button sendDaySummary = findViewById(R.id.ty_send_day_summary);
    Button dataExpiryDismiss = findViewById(R.id.ty_dataExpiry_alert_dismiss);
    Button dataExpiryPositive = findViewById(R.id.ty_dataExpiry_alert_positive);
    Button imageRefresh = findViewById(R.id.ty_image_refresh);
    Button renewCallPlanSuggestion = findViewById(R.id.ty_show_call_renew_suggestion);
    Button planSuggestion = findViewById(R.id.ty_show_plan_suggestion);
    Button postUsage = findViewById(R.id.ty_post_usage);
    // Bound inline to the private method, not through a listener class like the other buttons.
    findViewById(R.id.ty_show_past_usages).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showPastUsages();
      }
    });
    Button createRecharge = findViewById(R.id.ty_create_rechargeFeed);
    Button locateOnMap = (Button) findViewById(R.id.ty_locate_in_map);
    Button fetchRemoteConfig = findViewById(R.id.ty_fetch_remote_config);
    Button fetchGoogleLanding = findViewById(R.id.ty_fetch_google_landing);
    Button makeDataBreakdown = findViewById(R.id.ty_mock_data_breakdown);
    Button makeDataEntries = findViewById(R.id.ty_mock_data_entries);

    // SETTING ONCLICK ON BUTTONS

    ((Button) findViewById(R.id.ty_button_naya)).setOnClickListener(new NayaNotificationClickListener(this));

    emptyButton.setOnClickListener(new EmptyClickListener(this));

    reset.setOnClickListener(new ResetAppClickListener(this));

    web.setOnClickListener(new OpenWebPageClickListener(this));

    sendDaySummary.setOnClickListener(new SendDaySummaryClickListener(this));

    locateOnMap.setOnClickListener(new PrimaryActionClickListener(this));

    fetchRemoteConfig.setOnClickListener(new FetchRemoteConfigClickListener(this));

    fetchGoogleLanding.setOnClickListener(new SetFirstLandingVisitClickListener(this));

    insertSim.setOnClickListener(new InsertSimClickListener(this));

    updateSim.setOnClickListener(new SimUpdatedClickListener(this));

    noOp.setOnClickListener(new NoOpClickListener(this));

    insertAgain.setOnClickListener(new SimInsertedClickListener(this));

    updateAgain.setOnClickListener(new SimUpdatedReplayClickListener(this));

    removeSim.setOnClickListener(new SimRemovedClickListener(this));

    callSancharTest.setOnClickListener(new CallSancharClickListener(this));

    smsSancharTest.setOnClickListener(new SmsSancharClickListener(this));

    infoDialog.setOnClickListener(new NotImplementedClickListener(this));

    ussdBalance.setOnClickListener(new UssdBalanceClickListener(this));

    smsBalance.setOnClickListener(new SmsBalanceClickListener(this));

    ussdDataUsage.setOnClickListener(new DataUsageUssdClickListener(this));

    ussdCallCharges.setOnClickListener(new CallChargesUssdClickListener(this));

    ussdPullResult.setOnClickListener(new UssdPullResultClickListener(this));

    ussdAccountDetails.setOnClickListener(new AccountDetailsClickListener(this));

    networkGeneration3g.setOnClickListener(new Mobile3gClickListener(this));

    networkGenerationWifi.setOnClickListener(new WifiClickListener(this));

    networkGenerationNoData.setOnClickListener(new NoDataClickListener(this));

    n2_scheduleTask.setOnClickListener(new ScheduleTaskClickListener(this));

    dayChangeButton.setOnClickListener(new DayChangeClickListener(this));

    purgeForceButton.setOnClickListener(new PurgeForceClickListener(this));

    simstateButton.setOnClickListener(new SimStateClickListener(this));

    sendBill.setOnClickListener(new SendBillClickListener(this));

    postCallStartEvent.setOnClickListener(new PostCallStartEventClickListener(this));

    postSmsStartEvent.setOnClickListener(new PostSmsStartEventClickListener(this));

    loginButton.setOnClickListener(new AutoLoginClickListener(this));

    flushCallPurges.setOnClickListener(new FlushCallEventClickListener(this));

    flushSmsPurges.setOnClickListener(new FlushSmsEventClickListener(this));

    // A view keeps only one click listener, so this replaces the PurgeForceClickListener set on
    // the same button earlier.
    purgeForceButton.setOnClickListener(new PurgeForceClickListener2(this));

    dataExpiryDismiss.setOnClickListener(new DataExpiryAlertDismissClickListener(this));

    dataExpiryPositive.setOnClickListener(new DataExpiryAlertClickListener(this));

    imageRefresh.setOnClickListener(new RefreshClickListener(this));

    renewCallPlanSuggestion.setOnClickListener(new PostCallSuggestionClickListener(this));

    planSuggestion.setOnClickListener(new PostGetSuggestionClickListener(this));

    createRecharge.setOnClickListener(new CreateRechargesClickListener(this));

    postUsage.setOnClickListener(new PostUsageClickListener(this));

    makeDataBreakdown.setOnClickListener(new Select30ClickListener(this));

    makeDataEntries.setOnClickListener(new Select2ClickListener(this));

    return true;
  }


  @Override
  public void onMuEvent(String eventId, Json eventData) {

    // Insert and remove events respect UI readiness; an update refreshes at once; anything unknown
    // goes to the base class.
    switch (eventId) {

      case "Vaaduka.SimInserted.eventId":
      case "Vaaduka.SimRemoved.eventId":

        // If the UI state is not ready, the refresh is deferred by waiting for the UI-ready event
        // instead of reading SIMs now.
        if (logger.ui.uiState.isReady())
          refreshSimSwitch();
        else
          logger.eventBus.subscribe(this, "UiEvent.UiStateReady.EventId");
        break;

      case "UiEvent.SimUpdated.EventId":
        refreshSimSwitch();
        break;

      case "UiEvent.UiStateReady.EventId":
        // Unsubscribing first makes the ready wait one-shot, so later ready events do not trigger
        // refreshes.
        logger.eventBus.unsubscribe(this, "UiEvent.UiStateReady.EventId");
        refreshSimSwitch();
        break;

      default:
        super.onMuEvent(eventId, eventData);
    }
  }

  /**
   * Example: a first call with serial "s1" posts "s1" as serial with NO_DATA, NO_DATA and null as
   * the last values; a second call then reports "s1" and the first call's types as last.
   */
  private void recordLastNetwork(ConnectionType netType, NetworkType netGen, String serial) {
    Json event = new Json();
    event.put("netType", netType);
    event.put("netGen", netGen);
    event.put("serial", serial);
    event.put("lastNetType", lastNetType);
    event.put("lastNetGen", lastNetGen);
    event.put("lastSerial", lastSerial);

    // The previous values are copied into the event before they are overwritten; reversing these
    // steps would make "last" equal the new values.
    lastNetType = netType;
    lastNetGen = netGen;
    lastSerial = serial;

    // Posted as the data tracker posts a real connection change.
    logger.eventBus.post(logger, "Doorsanchar.Internet.EventId", event);
  }

  private void refreshSimSwitch() {

    // Only sizes 1 and 2 change the switch beyond unchecking it; with zero or more than two SIMs
    // the text, clickability and selectedSerial keep their earlier values.
    List<Json> vSims = logger.ui.uiState.getActiveVaadukaSims();
    // Unchecking happens before a new listener is attached, so on a repeat refresh a listener from
    // an earlier refresh still sees this change.
    this.simSwitch.setChecked(false);

    if (vSims.size() == 2) {

      this.simSwitch.setClickable(true);
      // With two SIMs the first entry is selected by default, matching the unchecked switch and
      // its title.
      this.selectedSerial = vSims.get(0).optString("serial", null);

      this.simSwitch.setText(vSims.get(0).optString("title", null));
      this.simSwitch.setOnCheckedChangeListener(new SimSelectionListener(this, vSims));

    } else if (vSims.size() == 1) {

      // A single SIM cannot be toggled, so the switch is made non-clickable and that SIM's serial
      // is selected.
      this.simSwitch.setClickable(false);
      this.simSwitch.setText("Single Sim");
      this.selectedSerial = vSims.get(0).optString("serial", null);
    }
  }

  private void startDummyAlert() {

    this.alertKey = "DATA_BACKGROUND_APP_WEEK";
    // The returned id is kept so onMuResponse can recognise the timeout when it comes back with
    // the tag "DUMMY_ALERT" after the 10_000 delay.
    this.timeoutId = logger.asyncBus.setTimeout(logger, this, "DUMMY_ALERT", 10_000L);
  }

  private void showPastUsages() {
    // Uses the current selectedSerial, which is null if no SIM was ever found.
    logger.ui.vaaduka.makePastUsages(logger, this, this.selectedSerial);
  }

  private void makeDummyDataEntries(int count) {
    logger.ui.dataMeter.makeDummyDataEntries(logger, this, selectedSerial, count);
  }

  @Override
  public void onMuResponse(int id, ResponseCode status, Json resp) {

    // The timeout id is checked before the bill id, so if both hold the same value, for example 0
    // before either is set, the response goes to the timeout branch.
    if (id == this.timeoutId) {
      // the dummy alert timeout needs no handling here
    } else if (id == this.billCode) {

      logger.log.info("bill generated code:{}", status);

    } else
      super.onMuResponse(id, status, resp);
  }

  /**
   * Both test screens report the same screen name.
   */
  @Override
  public String getAoiScreenName() {
    return "test";
  }
}

/*
 * Shows one SIM's landing tab. It builds a usage card with call-cost and data totals, an optional
 * accounts card built from live balance data and stored accounts, recommendations, a native ad
 * placed after the usage card, and a timed chat-bot button. loadData requests the SIM's data, and
 * onDataLoaded stores accounts, live data, per-day data usage and the seven-day call summary in
 * fields that paintUI and its painters read. The painters subscribe the fragment to event-bus
 * topics; onMuEvent patches those fields and repaints or reloads when an event belongs to this
 * simSerial. onMuResponse routes async replies by comparing the reply id with the stored summary,
 * chat-bot and timeout ids, and unsubscribeEvents drops the subscriptions when the view is
 * destroyed or loading fails.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.reusable.customview.MuFloatingActionButton;
import in.zalridor.bi.ui.screen.dataline.AppDataDetailActivity;
import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.bi.ui.screen.tracker.BillActivity;
import in.zalridor.bi.ui.screen.tracker.DataActivity;
import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JioSimFragment extends MuFragment3 {

  /**
   * Environment keyed by the fragment name; service calls, the event bus, date, string and screen
   * helpers in this fragment all go through it.
   */
  static final MuEnvironment log = MuEnvironment.get("JioSimFragment") ;
  /** The same environment, under the name the listener classes use. */
  static final MuEnvironment mu = log;
  /**
   * Restored from the arguments in onMuCreate; used to drop events for other SIMs and passed to
   * every per-SIM request and screen launch.
   */
  String simSerial ;
  /**
   * last7DaysMinSummary maps keys to call amounts that paintSmsSummary adds up. dataUsageLast6Days
   * maps date stamps to usage values that paintDataUsage adds up, with today's stamp overwritten
   * by live usage. liveData holds live fields such as bal, subtypes, exp, accKey and tdyUsg, and
   * may be null.
   */
  private Json last7DaysMinSummary, dataUsageLast6Days, liveData ;
  /**
   * Account Json objects for this SIM, replaced on each load and patched in place by the
   * AccountUpdated event.
   */
  private List accounts;
  /**
   * Ids returned by async requests; onMuResponse compares a reply's id with these to pick its
   * branch.
   */
  private int vaadukaSummaryReqId, chatBotReqId;
  private ViewGroup cardContainer ;
  MuFloatingActionButton chatBotFab ;
  /**
   * showExitToast takes the second value of isChatBotVisible and decides whether hiding the
   * chat-bot button shows chatBotExitToast.
   */
  boolean showExitToast, balAlertShown ;
  /**
   * Id of the timeout started when the chat-bot button appears; the reply carrying this id hides
   * the button again.
   */
  int chatBotTimeoutId ;
  String chatBotExitToast;
  /**
   * usageCard is recreated on every paintUI; adAnchorView tracks the current instance so
   * findAdPosition can place the ad right after it.
   */
  private View usageCard, adAnchorView;
  /**
   * smsPullBalSupported comes from the loaded data and decides whether paintUI adds the accounts
   * card. While balPullPending is true, the not-found view gets no refresh click; account and
   * parse-result events clear it.
   */
  private boolean smsPullBalSupported, balPullPending;
  /**
   * Balance-pull dialog opened by requestJioBalPull; account and parse-result events dismiss it.
   */
  private JioBalPullDialog jioBalDialog;

  @Override
  public String getAoiScreenName() {
    // Derived from the SIM serial; the same value is handed to the recommendations card in
    // paintUI.
    return SimCallUtils.getAoiSimName(simSerial);
  }

  @Override
  public MuEnvironment getMu() {
    return log;
  }

  @Override
  public String getPageTitle() {
    return log.screen.getSimTitleForSerial(simSerial);
  }

  @Override
  public String getFragmentTag() {
    // The serial doubles as the tag, so each SIM's tab gets its own tag.
    return simSerial;
  }

  /**
   * Stores the serial both in the field and in the arguments so onMuCreate can restore it after
   * the framework recreates the fragment. dataLoadReqId of -1 means no load is in flight, the same
   * value onDataLoaded resets it to.
   */
  public static JioSimFragment newInstance(String simSerial) {
    JioSimFragment fragment = new JioSimFragment();
    fragment.simSerial = simSerial;
    fragment.dataLoadReqId = -1;
    Bundle args = new Bundle() ;
    args.putString("simSerial", simSerial);
    fragment.setArguments(args) ;
    return fragment;
  }

  @Override
  public void onMuCreate(Bundle savedInstanceState) {
    super.onMuCreate(savedInstanceState);
    // A fragment recreated by the framework comes back through the no-arg constructor, so the
    // field is set again from the arguments bundle.
    simSerial = getArguments().getString("simSerial");
  }

  @Override
  public View onMuCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onMuCreateView(inflater, container, savedInstanceState);

    // Inflated without attaching; the child views are looked up on cardLayout itself and the
    // layout is then added to containerContent explicitly.
    View cardLayout = inflater.inflate(R.layout.ui_screen_landing_series_children_layout, containerContent, false);

    cardContainer = (ViewGroup) cardLayout.findViewById(R.id.card_container);
    chatBotFab = (MuFloatingActionButton) cardLayout.findViewById(R.id.chat_bot_fb);

    containerContent.addView(cardLayout);

    return view;
  }


  @Override
  public void onMuStart() {
    super.onMuStart();

    // muAdManager exists only after loadNativeAd has run, so the ad timer runs only while the
    // fragment is started and an ad is loaded.
    if (muAdManager != null) {
      muAdManager.startTimer();
    }
  }


  @Override
  public void onMuStop() {
    if (muAdManager != null) {
      muAdManager.stopTimer();
    }
    super.onMuStop();
  }


  @Override
  public void onMuDestroyView() {
    // Subscriptions are dropped first so later events can't reach painters that touch this view's
    // cards.
    unsubscribeEvents();

    if (muAdManager != null) {
      // Destroyed and nulled so that onMuStart and the next loadNativeAd don't act on an ad built
      // for the old view.
      muAdManager.destroyAd();
      muAdManager = null ;
    }
    super.onMuDestroyView();
  }


  @Override
  public void loadData() {
    log.log.trace("Came to loadData");

    // The returned id stays in dataLoadReqId until onDataLoaded sets it back to -1.
    dataLoadReqId = log.ui.umbrella.getJioSimData(log, this, simSerial);
  }


  @Override
  public void onDataLoaded(Json json) {
    log.log.trace("Data loading..");

    // Every payload field sits under jioSimFragmentData; configData is read without a null check,
    // so the response must contain it.
    Json configData = json.optJson("jioSimFragmentData");

    accounts = configData.optNewJsonArray("accounts");
    liveData = configData.optJson("liveData");
    dataUsageLast6Days = configData.optNewJson("dataUsageOfLast6Days");
    last7DaysMinSummary = configData.optNewJson("last7DaysMinSummary");
    smsPullBalSupported = configData.getBoolean("smsPullBalSupported");

    // With metering supported, today's live usage is written into the per-day map under today's
    // stamp. For example, {d1: 500, d2: 300} plus tdyUsg 200 gains a today entry of 200, and
    // paintDataUsage then totals 1000.
    boolean isDataMeteringSupported = configData.getBoolean("isDataMeteringSupported");
    if (isDataMeteringSupported && liveData != null) {
      long todaysUsage = liveData.optLong("tdyUsg", 0);
      dataUsageLast6Days.put(log.date.getDateStampToday(), todaysUsage);
    }

    // The accessibility event triggers a full paintUI, so the painters run against the fields set
    // above.
    log.eventBus.subscribe(this, "Accessibility.People.EventId");

    // Marks the load as finished.
    dataLoadReqId = -1 ;
  }


  @Override
  public void onDataLoadFailed(ResponseCode responseCode) {
    // No painter should run against fields a failed load left unset, so every subscription is
    // dropped.
    unsubscribeEvents();
  }


  @Override
  public void onMuResume() {
    super.onMuResume();

    // A resume reloads data only when usage-access permission is missing; with it granted, it
    // returns here.
    if (PermissionGroup.APPS_USAGE.hasPermission()) {
      // No need to load data.
      return;
    }

    loadData();
  }

  @Override
  protected void onMuEvent(String event, Json data) {
    log.log.trace("onMuEvent {} {}", event, data);

    switch (event) {

      /*******************************************************************************
       * Accessibility Service
       */

      case "Accessibility.People.EventId":
        paintUI();
        break;


      /*******************************************************************************
       * Account events
       */

      case "Vaaduka.AccountRemoved.eventId":
        // Removing an account triggers a full reload rather than patching the list.
        Json removAccData = data.optJson("acc");
        String simserialLocal = removAccData.getString("simSerial");

        if (log.string.notEquals(simserialLocal, simSerial)) {
          return;
        }

        loadData();
        break;

      case "Vaaduka.AccountNew.eventId":
        // Cleared before the serial check, so a new account on any SIM clears the pending balance
        // pull.
        balPullPending = false;

        Json addAccData = data.optJson("acc");
        simserialLocal = addAccData.getString("simSerial");

        if (log.string.notEquals(simserialLocal, simSerial)) {
          return;
        }

        // handleRateAccount already calls loadData for a user-entered rate account and returns
        // true; the reload below is skipped in that case so data isn't loaded twice.
        boolean ratePackHandled = handleRateAccount(addAccData);

        if (jioBalDialog != null) {
          jioBalDialog.dismiss();
        }

        if (!ratePackHandled) {
          loadData();
        }
        break;

      case "Vaaduka.AccountUpdated.eventId":
        Json updateAccData = data.optJson("acc");
        simserialLocal = updateAccData.getString("simSerial");

        if (log.string.notEquals(simserialLocal, simSerial)) {
          return;
        }

        // Compared with ==, so the stored values must be the enum instances themselves. Only a
        // parsed DATA account ends the pending balance pull.
        if (updateAccData.get("accountType") == AccountType.DATA &&
            updateAccData.get("valueType") == ValueSource.PARSED) {
          balPullPending = false;
        }

        ratePackHandled = handleRateAccount(updateAccData);

        // The old entry with the same serial and key is removed before the updated one is
        // appended, keeping one entry per key until the next load replaces the list.
        removeMatchingAccount(updateAccData);
        accounts.add(updateAccData);

        if (jioBalDialog != null) {
          jioBalDialog.dismiss();
        }

        if (!ratePackHandled) {
          loadData();
        }
        break;

      case "Vaaduka.JioBalParseResult.EventId":
        balPullPending = false;
        // The parse error is pushed into the open dialog through the static call, and then the
        // fragment's own reference is dismissed.
        JioBalPullDialog.updateJioBalPullDialog(data.getString("errorMessage"));

        if (jioBalDialog != null) {
          jioBalDialog.dismiss();
        }
        break;

      /*******************************************************************************
       * Data and usage events
       */

      case "DataMeter.LiveData.EventId":
        String simserial = data.optString("simSerial", null);
        if (log.string.notEquals(simSerial, simserial)) {
          return;
        }

        // The whole event payload becomes liveData, so the next accounts-card paint reads bal,
        // subtypes and exp from it; only the usage card is repainted now.
        liveData = data;

        // Guards the case where the event arrives before the first load has filled the map.
        if (dataUsageLast6Days != null) {
          long liveTodaysUsage = data.optLong("tdyUsg", 0);
          dataUsageLast6Days.put(log.date.getDateStampToday(), liveTodaysUsage);
        }

        paintUsageCard();
        break;

      case "Vaaduka.UsageNew.eventId":
        Json newUsageData = data.optJson("usage");
        String newSimserial = newUsageData.getString("serial");

        if (log.string.notEquals(newSimserial, simSerial)) {
          return;
        }

        VaadukaType usageVaadukaType = (VaadukaType) newUsageData.opt("vaadukaType");
        AccountType newUsageAccType = (AccountType) newUsageData.opt("accType");
        ServiceType newUsageSubType = (ServiceType) newUsageData.opt("subType");
        boolean nwUsageMonetary = newUsageData.optBoolean("monetary", false);

        // Only monetary USAGE entries on the MAIN account with subtype CALL change the call
        // summary. For example, such a call entry re-requests the summary, while an SMS entry
        // returns without a request.
        if (!nwUsageMonetary ||
            usageVaadukaType != VaadukaType.USAGE ||
            newUsageAccType != AccountType.MAIN ||
            newUsageSubType != ServiceType.CALL) {
          return;
        }

        // The reply lands in onMuResponse under vaadukaSummaryReqId and replaces
        // last7DaysMinSummary for the last 7 days.
        vaadukaSummaryReqId = log.ui.vaaduka.getVaadukaMinSummaryByDays(log, this, simSerial, 7);
        break;


      case "Vaaduka.UsageUpdated.eventId":
        Json updatedUsageData = data.optJson("usage");
        newSimserial = updatedUsageData.optString("serial", null);

        if (log.string.notEquals(newSimserial, simSerial)) {
          return;
        }

        // Updated and removed usage compare vaadukaType by its string value against
        // VaadukaType.USAGE.value and check only the account type. So any MAIN-account usage
        // change re-requests the summary.
        String usgVaadukaType = updatedUsageData.optString("vaadukaType", "");
        newUsageAccType = (AccountType) updatedUsageData.opt("accType");

        if (!log.string.notEquals(usgVaadukaType, VaadukaType.USAGE.value) &&
            newUsageAccType == AccountType.MAIN) {
          vaadukaSummaryReqId = log.ui.vaaduka.getVaadukaMinSummaryByDays(log, this, simSerial, 7);
        } else {
          return;
        }
        break;

      case "Vaaduka.UsageRemoved.eventId":
        Json removedUsageData = data.optJson("usage");
        newSimserial = removedUsageData.optString("serial", null);

        if (log.string.notEquals(newSimserial, simSerial)) {
          return;
        }

        usgVaadukaType = removedUsageData.optString("vaadukaType", "");
        newUsageAccType = (AccountType) removedUsageData.opt("accType");

        if (!log.string.notEquals(usgVaadukaType, VaadukaType.USAGE.value) &&
            newUsageAccType == AccountType.MAIN) {
          vaadukaSummaryReqId = log.ui.vaaduka.getVaadukaMinSummaryByDays(log, this, simSerial, 7);
        } else {
          return;
        }
        break;

      case "UiEvent.UiStateReady.EventId":
        // This topic is subscribed only while paintUI waits for the UI state. Unsubscribing right
        // after the ad loads means one load per wait.
        loadNativeAd();
        log.eventBus.unsubscribe(this, "UiEvent.UiStateReady.EventId");
        break;

      default:
        super.onMuEvent(event, data);
    }
  }


  @Override
  protected void onMuResponse(int reqId, ResponseCode responseCode, Json data, boolean isDialog) {
    log.log.trace("Came to onMuResponse {} {} {}", reqId, responseCode, data);

    if (responseCode != ResponseCode._SUCCESS_) {
      // Failures go to the base class with isDialog forced to true, whatever value was passed in.
      super.onMuResponse(reqId, responseCode, data, true);
      return;
    }

    if (reqId == vaadukaSummaryReqId) {
      last7DaysMinSummary = data.optNewJson("minSumm");
      log.log.trace("Updated last usage summary for jio{}", last7DaysMinSummary);

      paintUsageCard();
    } else if (reqId == chatBotReqId) {
      Json chatBotData = data.optJson("chatBotData");

      Json chatBotGc = chatBotData.optJson("chatBotGc");
      int cbSeenDuration = chatBotGc.getInt("timeDiffSim1InSecs");

      // Throttles the button. For example, last shown at T with timeDiffSim1InSecs 3600 means it
      // shows again only once the time passes T + 3 600 000 ms. The 1_000L makes the product a
      // long.
      if (log.ui.uiSettings.getCbLastShownOnSim1Ts() + cbSeenDuration * 1_000L > log.date.getTime()) {
        return;
      }

      // first decides whether the button may show at all; second is kept as showExitToast.
      Pair<Boolean, Boolean> pair = activity.isChatBotVisible(chatBotGc);
      if (!pair.first) {
        return;
      }

      int chatBubbleDuration = chatBotGc.getInt("fabTimeInSecs");
      String fabTxt = chatBotData.getString("ChatBotNormalBtn");
      String cbHref = chatBotGc.getString("url");

      chatBotFab.setVisibility(View.VISIBLE);
      chatBotFab.setFabText(fabTxt);
      chatBotFab.setOnClickListener(new ChatBotClick(this, cbHref));
      // The show time stored here feeds the throttle check above on later replies.
      log.ui.uiSettings.setCbLastShownOnSim1Ts();
      log.ui.uiSettings.incrementCBUserSeenCount();
      showExitToast = pair.second;
      chatBotExitToast = chatBotData.getString("ChatBotExitToast");
      // chatBubbleDuration seconds are converted to milliseconds in int arithmetic. The timeout's
      // reply comes back through onMuResponse with chatBotTimeoutId.
      chatBotTimeoutId = log.asyncBus.setTimeout(log, this, "jioCBTask", chatBubbleDuration * 1_000);

    } else if (reqId == chatBotTimeoutId) {
      chatBotFab.setVisibility(View.GONE);
      // Hides the button; the exit toast appears only if isChatBotVisible asked for it.
      if (showExitToast) {
        log.screen.showToast(chatBotExitToast);
      }
    } else {
      super.onMuResponse(reqId, responseCode, data, true);
    }
  }


  @Override
  public void paintUI() {
    log.log.trace("Came to paint UI for Jio");

    // Full rebuild in a fixed order: accessibility prompt, usage card, the accounts card when
    // supported, then recommendations. The ad position is later computed from the usage card's
    // index in this order.
    cardContainer.removeAllViews();

    paintAccessibilityPrompt();
    setupUsageCard();
    if (smsPullBalSupported) {
      setupLiveDataCard();
    }

    LandingActivity landingActivity = (LandingActivity) activity;
    landingActivity.addRecommendationsCard(
        log.ui.uiState.findVaadukaSimBySerial(simSerial),
        false,
        cardContainer,
        null,
        getAoiScreenName());

    // If the UI state isn't ready, the UiStateReady event loads the ad later and then
    // unsubscribes.
    if (log.ui.uiState.isReady()) {
      loadNativeAd();
    } else {
      log.eventBus.subscribe(this, "UiEvent.UiStateReady.EventId");
    }

    int simCount = log.ui.uiState.getActiveVaadukaSimsCount();
    int slotIndex = log.ui.uiState.findVaadukaSimBySerial(simSerial).optInt("slot", 0);
    // Skips the chat-bot request only when several SIMs are active and this one's slot isn't 0.
    // For example, two SIMs with slot 1 returns, two SIMs with slot 0 requests, and a single SIM
    // always requests; a missing slot counts as 0.
    if (simCount != 1 && slotIndex != 0) {
      // Not first sim
      return;
    }

    // The reply is handled in the chatBotReqId branch of onMuResponse.
    chatBotReqId = log.ui.master.getChatBotData(log, this);
  }


  private void paintAccessibilityPrompt() {
    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
    View promptLayout = layoutInflater.inflate(R.layout.ui_screen_landing_series_accessibility_prompt_layout, cardContainer, false) ;

    String text = getString(R.string.settings_tutorial_subtitle);
    AccessibilitySetupClick clickListener = new AccessibilitySetupClick(this);
    log.screen.setText(promptLayout, R.id.settings_prompt_subtitle_txt, text);
    log.screen.setClickListener(promptLayout, R.id.settings_prompt_arrow_img, clickListener) ;

    boolean isEverConnected = (boolean) log.app.getGlobalSetting("accServiceEverConnected", false) ;
    boolean isAccServiceEnabled = log.android.isAccServiceEnabled();
    // The prompt shows only when the accessibility service connected at some time but is disabled
    // now. Ever connected and disabled makes it visible; never connected, or currently enabled,
    // hides it.
    promptLayout.setVisibility(!isEverConnected || isAccServiceEnabled ? View.GONE : View.VISIBLE);

    cardContainer.addView(promptLayout);
  }


  private void setupUsageCard() {
    // A new card is made on each paint, and adAnchorView is updated so findAdPosition matches the
    // child now in cardContainer.
    usageCard = log.screen.getCardLayout(getContext(), R.layout.card_layout, R.string.this_month_usage) ;
    adAnchorView = usageCard;

    log.eventBus.subscribe(this, "Vaaduka.UsageNew.eventId", "Vaaduka.UsageUpdated.eventId",
        "Vaaduka.UsageRemoved.eventId");

    // Painted before it is added. paintUsageCard reads last7DaysMinSummary without a null check,
    // so the data must already be loaded.
    paintUsageCard();

    cardContainer.addView(usageCard);
  }


  private void setupLiveDataCard() {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View cardView = inflater.inflate(R.layout.ui_screen_landing_series_accounts_layout, cardContainer, false);

    boolean isAccServiceEverConnected = (boolean) log.app.getGlobalSetting("accServiceEverConnected", false);

    // Until the accessibility service has ever connected, this card shows a gated explainer
    // instead of balances, and no account or live-data subscription is made.
    if (isAccServiceEverConnected) {
      log.eventBus.subscribe(this, "DataMeter.LiveData.EventId");
      paintAccountsCard(cardView);
    } else {
      ViewGroup interimCardView = cardView.findViewById(R.id.landing_accounts_card);
      paintAccessibilityCard(interimCardView);
    }

    cardContainer.addView(cardView);
  }

  private void paintUsageCard() {
    // Both sub-layouts use the same child ids (smsTotalAmt, smsLblAmt, smsThisMonthBtn,
    // smsTooltip). Looking them up per ViewGroup keeps the two cards' views apart.
    ViewGroup todayCardView = usageCard.findViewById(R.id.smsUsageLayout);
    ViewGroup dataCardView = usageCard.findViewById(R.id.data_usage_layout);

    paintDataCard(dataCardView);
    paintSmsSummary(todayCardView);
  }


  private void paintSmsSummary(ViewGroup cardView) {
    // Adds up every value whatever its key. For example, {a: 12.5, b: 0, c: 7.5} gives 20.0,
    // formatted as a VOICE amount, while a total of exactly 0 shows the free_call text.
    Iterator<String> keys = last7DaysMinSummary.keys();
    double total = 0;
    while (keys.hasNext()) {
      String key = keys.next();
      total += last7DaysMinSummary.optDouble(key, 0);
    }

    Button btn = cardView.findViewById(R.id.smsThisMonthBtn);
    btn.setText(getString(R.string.view_sms_usage));

    // Both branches set the same label; only the amount text differs.
    if (total == 0) {
      log.screen.setText(cardView, R.id.smsTotalAmt, getString(R.string.free_call));
      log.screen.setVisibility(cardView, R.id.smsLblAmt, View.VISIBLE);
      log.screen.setText(cardView, R.id.smsLblAmt, R.string.this_month);
    } else {
      log.screen.setText(cardView, R.id.smsTotalAmt, AccountUtils.getSimpleAmount(AccountType.VOICE, total));
      log.screen.setVisibility(cardView, R.id.smsLblAmt, View.VISIBLE);
      log.screen.setText(cardView, R.id.smsLblAmt, R.string.this_month);
    }

    Button tooltipBtn = cardView.findViewById(R.id.smsTooltip);
    tooltipBtn.setVisibility(View.VISIBLE);
    tooltipBtn.setText(R.string.what);
    tooltipBtn.setOnClickListener(new TooltipClick(this));

    btn.setOnClickListener(new LiveBillClick(this));
  }

  private void paintDataCard(ViewGroup cardView) {
    // On API 23 and above without usage access, the card shows a permission switch in place of
    // totals. Below API 23 the totals are painted directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && !PermissionGroup.APPS_USAGE.hasPermission()) {
      paintAccessSwitch(cardView);
    } else {
      // Live-data events are needed only when totals are shown; they update the per-day map and
      // repaint this card.
      log.eventBus.subscribe(this, "DataMeter.LiveData.EventId");
      paintDataUsage(cardView);
    }

    // In both branches, the tooltip slot of the data layout becomes the app-usage button.
    Button appDataUsageBtn = cardView.findViewById(R.id.smsTooltip);
    appDataUsageBtn.setVisibility(View.VISIBLE);
    appDataUsageBtn.setText(getString(R.string.view_app_usage));
    appDataUsageBtn.setOnClickListener(new AppUsageClick(this));
  }

  private void paintDataUsage(View cardView) {
    Iterator<String> keys = dataUsageLast6Days.keys();
    long totalDataUsage = 0;
    while (keys.hasNext()) {
      String key = keys.next();
      totalDataUsage += dataUsageLast6Days.optLong(key, 0);
    }

    // The no-data text appears only when today's live usage is 0 or absent and the per-day total
    // is also 0. For example, liveData null with all map values 0 shows no_data_usage.
    if ((liveData == null || liveData.optLong("tdyUsg", 0) == 0) && totalDataUsage == 0) {
      log.screen.setText(cardView, R.id.smsTotalAmt, getString(R.string.no_data_usage));
      log.screen.setVisibility(cardView, R.id.smsLblAmt, View.VISIBLE);
      log.screen.setText(cardView, R.id.smsLblAmt, R.string.this_month);
    } else {
      log.screen.setVisibility(cardView, R.id.smsTotalAmt, View.VISIBLE);
      log.screen.setText(
          cardView, R.id.smsTotalAmt, AccountUtils.getSimpleAmount(AccountType.DATA, totalDataUsage));
      log.screen.setVisibility(cardView, R.id.smsLblAmt, View.VISIBLE);
      log.screen.setText(cardView, R.id.smsLblAmt, getString(R.string.this_month));
    }

    Button btn = cardView.findViewById(R.id.smsThisMonthBtn);
    btn.setVisibility(View.VISIBLE);
    btn.setText(R.string.view_data_usage);
    btn.setOnClickListener(new DataUsageClick(this));
  }

  private void paintAccessSwitch(View cardView) {
    // Hides the amount and the view button and shows the subtitle with a switch that is reset to
    // unchecked on each paint.
    log.screen.setVisibility(cardView, R.id.smsThisMonthBtn, View.GONE);
    log.screen.setVisibility(cardView, R.id.sms_access_switch, View.VISIBLE);
    log.screen.setText(cardView, R.id.smsLblAmt, R.string.data_access_subtitle);
    log.screen.setVisibility(cardView, R.id.smsTotalAmt, View.GONE);
    log.screen.setVisibility(cardView, R.id.smsLblAmt, View.VISIBLE);

    Switch accessSwitch = (Switch) cardView.findViewById(R.id.sms_access_switch);
    accessSwitch.setChecked(false);
    accessSwitch.setVisibility(View.VISIBLE);
    accessSwitch.setOnCheckedChangeListener(new DataPermitSwitchListener(this));
  }

  private void paintAccessibilityCard(ViewGroup cardView) {
    // Gated explainer with a single settings button in place of the account list.
    log.screen.setCardLayoutTitle(cardView, getString(R.string.landing_tabs_accounts));

    log.screen.setCardLayoutContent(getContext(), cardView, R.layout.ui_screen_landing_series_accounts_gated_layout);
    log.screen.setText(cardView, R.id.vaaduka_gated_txt, R.string.vaaduka_explianer_txt);

    String buttonText = getString(R.string.settings_title);
    View actionBtn = log.screen.setCardLayoutButtons(getContext(), cardView, buttonText, null).findViewById(R.id.actionBtn);
    actionBtn.setOnClickListener(new AccessibilityStopClick(this));
  }

  final void openAccessibilitySetup() {
    // Assumes the host activity is a LandingActivity; the same cast appears in paintUI and
    // loadNativeAd.
    LandingActivity landingActivity = (LandingActivity) activity;
    landingActivity.launchAccessibilitySetup();
  }

  private void paintAccountsCard(View accountCardView) {
    ViewGroup parentCard = accountCardView.findViewById(R.id.landing_accounts_card);

    log.screen.setCardLayoutTitle(parentCard, getString(R.string.landing_tabs_accounts));

    /****************************************************************
     ** First check if we have 'Main' account */
    paintMainAccounts(parentCard);

    log.eventBus.subscribe(this,
        "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId", "Vaaduka.AccountRemoved.eventId",
        "Vaaduka.JioBalParseResult.EventId");
  }


  private void paintMainAccounts(ViewGroup cardView) {
    log.screen.setCardLayoutContent(getContext(), cardView, R.layout.ui_screen_landing_accounts_main_card);

    // Unlimited means a live balance above 0 or an "unlimited" subtype. For example, bal 0 with
    // subtypes ["unlimited"] is unlimited, and null liveData leaves it false.
    Json mainAccountData = liveData;
    boolean isUnlimitedPlan = false;
    if (mainAccountData != null) {
      isUnlimitedPlan = liveData.optLong("bal", 0) > 0 ||
          liveData.optNewJsonArray("subtypes").contains("unlimited");
    }

    // The plan counts as missing unless some stored account is of type MAIN; an empty list counts
    // as missing.
    boolean isPlanMissing = true;
    for (Json accData : (List<Json>) accounts) {
      if ((AccountType) accData.opt("accountType") == AccountType.MAIN) {
        isPlanMissing = false;
        break;
      }
    }

    // The unlimited check runs before the missing check, so a positive live balance shows the live
    // account card even when no MAIN account is stored.
    paintMainAccountCard(cardView.findViewById(R.id.landing_accounts_main_layout),
        mainAccountData, isUnlimitedPlan, isPlanMissing);

    paintExtraAccounts(cardView, accounts);
  }


  private void paintMainAccountCard(View mainCardView, Json mainAccountData, boolean isUnlimitedPlan,
                                    boolean isPlanMissing) {
    log.screen.setText(mainCardView, R.id.main_account_label, R.string.main_accounts_para);
    // The refresh click on the not-found view is attached only when no balance pull is pending.
    if (!balPullPending) {
      ViewGroup mainAccountView = (ViewGroup) mainCardView.findViewById(R.id.landing_main_accounts_not_found);
      mainAccountView.setOnClickListener(new RefreshClick(this));
    }

    // IF UNLIMITED PACK
    if (isUnlimitedPlan) {
      paintAccountCard((ViewGroup) mainCardView, mainAccountData);
      return;
    }

    // IF MAIN PACK NOT DETECTED
    if (isPlanMissing) {
      // Returns with the found layout left hidden.
      log.screen.setVisibility(mainCardView, R.id.landing_main_accounts_not_found, View.VISIBLE);

      return;
    }

    // IF MAIN PACK FOUND
    log.screen.setVisibility(mainCardView, R.id.landing_main_accounts_found, View.VISIBLE);
    log.screen.setText(mainCardView, R.id.main_account_label_second_row, R.string.main_acc_add_pack_txt);

    TextView mainPlanMsg = mainCardView.findViewById(R.id.unlimited_plan_msg);
    mainPlanMsg.setVisibility(View.VISIBLE);
    mainPlanMsg.setText(R.string.unlimited_plan_msg);

    View infoBtn = mainCardView.findViewById(R.id.main_account_info_btn);
    // The info button passes DATA, and showInfoDialog shows the data title and description
    // whatever type it receives.
    setInfoClick(infoBtn, AccountType.DATA);
  }


  private void setInfoClick(View infoBtn, AccountType accountType) {
    infoBtn.setOnClickListener(new AccountInfoClick(this, accountType)) ;
  }


  /**
   * Builds a titleless dialog from a custom layout. Its width comes from log.screen.calculate with
   * 90 and the screen width, and a transparent window background lets the layout's own background
   * show.
   */
  void showInfoDialog(AccountType accountType) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View dialogView = inflater.inflate(
        R.layout.ui_screen_landing_series_dialog_layout, null);

    builder.setView(dialogView);

    TextView onlineTxt = dialogView.findViewById(R.id.edit_dialog_online_amt);
    TextView messageView = dialogView.findViewById(R.id.edit_dialog_man_added_message);
    TextView okBtn = dialogView.findViewById(R.id.edit_dialog_ok_btn);

    onlineTxt.setText(R.string.account_type_data_title);
    messageView.setText(R.string.data_info_description);
    final AlertDialog infoDialog = builder.create();
    // Android requires window features to be requested before content is added, so this call comes
    // before show.
    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    okBtn.setVisibility(View.VISIBLE);
    okBtn.setText(R.string.ok_txt);
    okBtn.setOnClickListener(new DismissDialogClick(this, infoDialog));
    infoDialog.show();

    int matchWidth = log.screen.calculate(90, log.screen.getScreenWidth(getActivity()));
    // Window attributes are changed after show, once the dialog's window is in place.
    WindowManager.LayoutParams layoutParams = infoDialog.getWindow().getAttributes();
    layoutParams.width = matchWidth;
    infoDialog.getWindow().setAttributes(layoutParams);
    infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  }

  final void requestJioBalPull() {
    // The dialog opens before the SMS is sent. The result arrives as AccountNew, AccountUpdated or
    // JioBalParseResult events, and each of those dismisses jioBalDialog.
    jioBalDialog = JioBalPullDialog.newInstance(simSerial);
    jioBalDialog.show(activity.getSupportFragmentManager(), getString(R.string.fragment_edit_account_dialog_tag));
    log.ui.doorsanchar.sendSms(log, this, simSerial);
  }

  private void paintAccountCard(ViewGroup mainCardView, Json mainAccountData) {
    log.screen.setVisibility(mainCardView, R.id.landing_main_accounts_found, View.VISIBLE);

    // Missing values fall back to sentinels, -Double.MAX_VALUE for balance and Long.MIN_VALUE for
    // times, and the branches below test against them.
    double mainbalance = mainAccountData.optDouble("bal", -Double.MAX_VALUE);

    List subtypeArr = mainAccountData.optNewJsonArray("subtypes");

    String key = mainAccountData.optString("accKey", null);

    long expiry = mainAccountData.optLong("exp", Long.MIN_VALUE);
    boolean isUnlimited = subtypeArr.contains("unlimited");
    long savedExpiry = Long.MIN_VALUE;

    // Matches the live account to the stored active account with the same key. Its expiry,
    // unhealthy flag and last parse time adjust what is shown.
    Json targetAccount = findActiveAccount(key);
    if (targetAccount != null) {
      savedExpiry = targetAccount.optLong("expiry", Long.MIN_VALUE);
    }

    String balance = null;
    if (isUnlimited) {
      balance = getString(R.string.unlimited) + " " + getString(R.string.enjoy_txt);
    } else {
      balance = AccountUtils.getSimpleAmount(AccountType.DATA, mainbalance);
    }

    TextView balanceView = (TextView) mainCardView.findViewById(R.id.landing_accounts_main_info_amount);
    balanceView.setVisibility(View.VISIBLE);
    balanceView.setText(balance);
    TextView expiryView = (TextView) mainCardView.findViewById(R.id.landing_accounts_main_info_expiry);
    expiryView.setVisibility(View.VISIBLE);

    View infoBtn = mainCardView.findViewById(R.id.main_account_info_btn);
    setAccountClick(infoBtn, targetAccount);

    View retryBtn = mainCardView.findViewById(R.id.main_account_update_btn);
    retryBtn.setOnClickListener(new RetryClick(this));

    // A positive live expiry is replaced by a different stored expiry. For example, live 1000 and
    // stored 2000 shows 2000, while no stored value keeps 1000; an expiry of 0 or less shows the
    // smsc text.
    if (expiry > 0) {
      if (savedExpiry != Long.MIN_VALUE && savedExpiry != expiry) {
        expiry = savedExpiry;
      }
      String expiryFancyDateStr = getString(R.string.expires_on) + " " + FancyTimeFormatter.getFancyDateTime(expiry);
      expiryView.setText(expiryFancyDateStr);
      // The expiry turns red only when the matched stored account is flagged unHealthy.
      boolean shouldChangeColorExpiry = (targetAccount != null && targetAccount.optBoolean("unHealthy", false)) ? true : false;
      if (shouldChangeColorExpiry) {
        int redColor = log.screen.getColor(R.color.red);

        expiryView.setTextColor(redColor);
      }
    } else {
      expiryView.setText(R.string.smsc);
    }

    // The second row shows the stored account's last parse time; with no active match or no
    // timestamp, it shows the add-pack text.
    long lastUpdateTs = Long.MIN_VALUE;
    if (targetAccount != null) {
      lastUpdateTs = targetAccount.optLong("lastParseTs", Long.MIN_VALUE);
    }

    String updateText = null;

    if (lastUpdateTs != Long.MIN_VALUE) {
      updateText = FancyTimeFormatter.getFancyDateTime(lastUpdateTs);
    } else {
      updateText = getString(R.string.main_acc_add_pack_txt);
    }

    log.screen.setText(mainCardView, R.id.main_account_label_second_row, updateText);
  }

  private void setAccountClick(View infoBtn, Json data) {

    infoBtn.setOnClickListener(new AccountDetailClick(this, data));
  }

  /**
   * accountData can be null when findActiveAccount found no match, since that result is what
   * setAccountClick hands to the click.
   */
  void showEditDialog(Json accountData) {
    Json vaadukaSim = log.ui.uiState.findVaadukaSimBySerial(simSerial);

    AccountDetailsDialog accDialog = AccountDetailsDialog.newInstance(simSerial, accountData, vaadukaSim);
    accDialog.show(activity.getSupportFragmentManager(), log.screen.getString(R.string.account_details_dialog_fragment_tag));
  }

  /**
   * Walks the accounts in list order and returns, wrapped in a new Json, the first whose serial
   * equals simSerial, whose key equals the given key, and which is active. It returns null if none
   * qualifies.
   */
  private Json findActiveAccount(String key) {
    for (Json accInfo : (List<Json>) accounts) {
      String targetSerial = accInfo.optString("simSerial", null);
      String accKey = accInfo.optString("key", null);
      boolean isActive = accInfo.optBoolean("isActive", false);

      if (!log.string.equals(simSerial, targetSerial)) {
        continue;
      }

      if (!log.string.equals(accKey, key)) {
        continue;
      }

      if (!isActive) {
        continue;
      }

      return new Json(accInfo);
    }

    return null;
  }


  private void paintExtraAccounts(ViewGroup morePackCardView, List accounts) {
    View extraAccountSection = morePackCardView.findViewById(R.id.extra_accounts_section);
    View accountList = extraAccountSection.findViewById(R.id.extra_accounts_list);
    // The extra-accounts list starts collapsed; the title is tagged 1 before the toggle listener
    // that also gets the list and the arrow is attached.
    accountList.setVisibility(View.GONE);
    View titleView = extraAccountSection.findViewById(R.id.extra_accounts_title);
    titleView.setTag(1);

    View arrowImg = extraAccountSection.findViewById(R.id.extra_accounts_arrow);
    titleView.setOnClickListener(new ExpandToggleClick(this, titleView, accountList, arrowImg));

    paintOtherAccounts(extraAccountSection, accounts);
  }


  private void paintOtherAccounts(View cardView, List accounts) {
    List others = new ArrayList();
    // MAIN and DATA accounts are shown elsewhere, so only the other types become rows.
    for (Object obj : accounts) {
      Json accountData = (Json) obj;
      AccountType type = (AccountType) accountData.opt("accountType");

      if (type == AccountType.MAIN || type == AccountType.DATA) {
        continue;
      }

      others.add(accountData);
    }

    ViewGroup parent = cardView.findViewById(R.id.extra_account_layout_container);
    TextView descTxt = cardView.findViewById(R.id.extra_account_description);
    // With no other accounts, the whole extra section is hidden.
    if (others.isEmpty()) {
      cardView.setVisibility(View.GONE);
      parent.setVisibility(View.GONE);
      descTxt.setVisibility(View.GONE);

      return;
    }

    descTxt.setVisibility(View.GONE);
    parent.setVisibility(View.VISIBLE);
    // Old rows are cleared so a repaint doesn't duplicate them.
    parent.removeAllViews();

    // Every row but the last gets a separator. For example, three accounts give separators on rows
    // 0 and 1 but not on row 2.
    for (int index = 0; index < others.size(); index++) {
      Json act = (Json) others.get(index);
      addAccountRow(parent, act, index < others.size() - 1);
    }
  }

  private void addAccountRow(ViewGroup parent, Json account, boolean addSeparator) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.ui_screen_landing_series_account_row_layout, parent, false);

    AccountType accountType = (AccountType) account.opt("accountType");
    List subTypes = account.optJsonArray("subtypes", null);
    double balance = account.optDouble("bestBalance", -Double.MAX_VALUE);
    int rechargeValue = account.optInt("rechargeValue", Integer.MIN_VALUE);
    long expiryMillis = account.optLong("expiry", Long.MIN_VALUE);
    boolean isUnhealthy = account.optBoolean("unHealthy", false);
    Json vaadukaSim = log.ui.uiState.findVaadukaSimBySerial(simSerial);

    String amountStr = null;
    // Checks run in order: an "unlimited" subtype wins over the type; RATE gives "cost, subtitle";
    // SMS with no subtypes gives the amount; POINT formats with the SIM's op; VOICE uses the rate
    // text; other types give "amount, title". A RATE with rechargeValue 0 shows only the subtitle.
    if (subTypes != null && subTypes.contains("unlimited")) {
      amountStr = AccountUtils.getTitle(accountType, subTypes);
    } else if (accountType == AccountType.RATE) {
      amountStr = "";
      if (rechargeValue > 0) {
        Pair<String, String> pair = AccountUtils.getRechargeCost(rechargeValue, false);
        amountStr = getString(R.string.retail_account_title_text, pair.first) + ", ";
      }

      amountStr += buildSubtitle(accountType, subTypes != null ? subTypes : new ArrayList());
    } else if (accountType == AccountType.SMS && (subTypes == null || subTypes.isEmpty())) {
      amountStr = AccountUtils.getSimpleAmount(accountType, balance, true);
    } else if (accountType == AccountType.POINT) {
      // Needs the SIM record for this serial to exist, since getString is called on it directly.
      amountStr = AccountUtils.getSimpleAmountForPoint(vaadukaSim.getString("op"), balance);
    } else if (accountType == AccountType.VOICE) {
      String amount = AccountUtils.getSimpleAmount(AccountType.VOICE, balance);
      amountStr = getString(R.string.retail_account_title_simple_rate_text, amount);
    } else {
      String amount = AccountUtils.getSimpleAmount(accountType, balance, true);
      String desc = AccountUtils.getTitle(accountType, subTypes);
      amountStr = amount + ", " + desc;
    }

    log.screen.setText(view, R.id.accountDetails, amountStr);

    TextView expiryTxt = (TextView) view.findViewById(R.id.account_expiry);
    // An expiry of 0 or less, or a missing one, shows no_end_date in the disabled colour.
    if (expiryMillis > 0) {
      String date = FancyTimeFormatter.getFancyDateTime(expiryMillis);
      expiryTxt.setText(getString(R.string.expires_on).concat(" " + date));

      if (isUnhealthy) {
        int redColor = log.screen.getColor(R.color.red);
        expiryTxt.setTextColor(redColor);
      }
    } else {
      expiryTxt.setText(R.string.no_end_date);
      expiryTxt.setTextColor(log.screen.getColor(R.color.btn_disable_color));
    }

    view.setOnClickListener(new PackInfoClick(this, account, vaadukaSim));

    if (addSeparator) {
      View separator = view.findViewById(R.id.accountRowSeparator);
      separator.setVisibility(View.VISIBLE);
    }

    parent.addView(view);
  }


  private String buildSubtitle(AccountType accountType, List subtypeArr) {
    // With no subtypes, the plain title is returned unchanged.
    if (subtypeArr.size() == 0) {
      return AccountUtils.getTitle(accountType, subtypeArr);
    }

    // Cuts the first accountType.value.length() characters from the title, then adds the only
    // text. With several subtypes, spaces become " + ", so a remainder of "a b" turns into "a + b"
    // followed by only_multiple.
    int cutIndex = accountType.value.length();
    String desc = AccountUtils.getTitle(accountType, subtypeArr);
    desc = desc.substring(cutIndex).trim();

    if (subtypeArr.size() == 1) {
      desc = desc.concat(" " + getString(R.string.only));
    } else {
      desc = desc.replace(" ", " + ");
      desc = desc.concat(" " + getString(R.string.only_multiple));
    }

    return desc;
  }


  final void openUsageAccessSettings() {
    // Opens the system usage-access screen and posts a runnable on the current thread's looper
    // after 300 ms. It also watches the usage-stats app op for the package name as written, with a
    // listener that is given the grant state at the time of the call.
    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));

    Handler handler = new Handler();
    handler.postDelayed(new UsagePermissionRunnable(this), 300L) ;

    boolean isGranted = PermissionGroup.APPS_USAGE.hasPermission();

    AppOpsChangeListener appOpsHandle = new AppOpsChangeListener(this, isGranted);
    AppOpsManager appOpsManager = (AppOpsManager)
        log.app.getContext().getSystemService(Context.APP_OPS_SERVICE);

    appOpsManager.startWatchingMode(
        AppOpsManager.OPSTR_GET_USAGE_STATS, "in.zalridor.bi", appOpsHandle);
  }

  final void openTalktimeScreen() {
    Bundle args = new Bundle(1) ;
    args.putString("simSerial", simSerial);

    log.ui.navigator.invokeActivity(activity, TalktimeActivity.class, args);
  }

  final void openDataScreen() {
    Bundle args = new Bundle() ;
    args.putString("simSerial", simSerial);

    log.ui.navigator.invokeActivity(activity, DataActivity.class, args);
  }

  final void openBillScreen() {
    Bundle args = new Bundle(1) ;
    args.putString("simSerial", simSerial);

    log.ui.navigator.invokeActivity(activity, BillActivity.class, args);
  }

  final void openAppDataDetailScreen() {
    Bundle args = new Bundle(2) ;
    args.putString("simSerial", simSerial);
    // The app-data screen opens in its 7-day mode.
    args.putString("timePeriodMode", "7days");

    log.ui.navigator.invokeActivity(activity, AppDataDetailActivity.class, args);
  }

  private boolean handleRateAccount(Json data) {
    String targetSerial = data.getString("simSerial");
    AccountType acctype = (AccountType) data.opt("accountType");
    ParseSource source = (ParseSource) data.opt("source");

    // Returns true only for a RATE account of this SIM entered by the user, after starting a
    // reload; callers skip their own loadData in that case. A RATE account from any other source
    // returns false.
    if (log.string.notEquals(targetSerial, simSerial)) {
      return false;
    }

    if (acctype != AccountType.RATE || source != ParseSource.USER_INPUT) {
      return false;
    }

    loadData();
    return true;
  }


  private void unsubscribeEvents() {
    // Covers the topics subscribed in this file except UiStateReady, which its own handler
    // removes, plus several others.
    log.eventBus.unsubscribe(this, "UPDATE_GLOBAL_SETTING",
        "Vaaduka.AccountNew.eventId", "Vaaduka.AccountUpdated.eventId", "Vaaduka.AccountRemoved.eventId",
        "UiEvent.SmsReadUpdate.EventId", "UiEvent.SmsReadingCompleted.EventId",
        "DataMeter.LiveData.EventId", "Vaaduka.UsageNew.eventId", "Vaaduka.UsageUpdated.eventId",
        "Vaaduka.UsageRemoved.eventId", "Vaaduka.JioBalParseResult.EventId",
        "Accessibility.People.EventId");
  }

  private void loadNativeAd() {

    // No ad is shown while the accessibility service is disabled.
    if (!log.android.isAccServiceEnabled()) {
      return;
    }

    /** generate placement id for this simserial
     *  Call muAdManager.loadNativeAdvanced(layoutComponent, insertPos)
     * */
    LandingActivity landingActivity = (LandingActivity) activity;
    String placementId = landingActivity.getPlacementStr(simSerial);

    // The previous ad is stopped and destroyed before being replaced, so the fragment holds at
    // most one ad manager.
    if (muAdManager != null) {
      muAdManager.stopTimer();
      muAdManager.destroyAd();
    }
    muAdManager = PlacementAdLoader.create(activity, placementId);

    /** Loading a new AdView from the PlacementAdLoader */
    muAdManager.loadNativeAdvanced(cardContainer, findAdPosition(cardContainer));
  }

  private int findAdPosition(ViewGroup cardContainer) {
    // Returns the slot just after the usage card. For example, with the prompt at 0 and the usage
    // card at 1, the ad goes to 2; if the anchor isn't a child, it logs a code bug and returns -1.
    for (int index = 0; index < cardContainer.getChildCount(); index++) {
      if (cardContainer.getChildAt(index) == adAnchorView) {
        return ++index;
      }
    }

    log.codeBug(new ResponseBugException("Child for ad reference not found"));
    return -1;
  }

  private void removeMatchingAccount(Json validSmsAccData) {
    // Removes every entry whose serial and key both equal the given account's, not only the first,
    // using the iterator so the list can be changed mid-walk.
    Iterator iter = accounts.iterator();
    while (iter.hasNext()) {
      Json accountData = (Json) iter.next();

      String serial1 = accountData.optString("simSerial", null);
      String serial2 = validSmsAccData.optString("simSerial", null);
      String acckey1 = accountData.optString("key", null);
      String acckey2 = validSmsAccData.optString("key", null);

      if (!log.string.equals(serial1, serial2)) {
        continue;
      }

      if (!log.string.equals(acckey1, acckey2)) {
        continue;
      }

      iter.remove();
    }
  }
}

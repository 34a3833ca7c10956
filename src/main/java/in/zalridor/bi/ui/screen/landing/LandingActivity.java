/*
 * Main pager screen with one page per active SIM, followed by inbox, optional offers and family
 * recharge pages. onMuCreate fills simSlots by slot index before buildPages reads it, picks the
 * starting page from saved state, a fragment tag or a currentPage extra, subscribes to SIM and
 * feedback events, and sends the unread-message count request. Server responses arrive in
 * onMuResponse and are routed by the request ids stored when each request was sent; events arrive
 * in onMuEvent. The recommendation-card helpers attach listeners that receive this activity, and
 * the static accessors give those listeners the shared environment, the postpaid request id and
 * the plan browser.
 */
package in.zalridor.bi.ui.screen.landing;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasePagerActivity;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.bi.ui.screen.about.AboutAppActivity;
import in.zalridor.bi.ui.screen.chatbot.ChatBotActivity;
import in.zalridor.bi.ui.screen.feedback.FeedbackActivity;
import in.zalridor.bi.ui.screen.webview.WebViewActivity;
import in.zalridor.mu.ds.Json;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccessibilityEnabledCallback;
import unnamed.AccessibilityHelper;
import unnamed.BrowsePlanClickListener;
import unnamed.FamilyRechargeFragment;
import unnamed.InboxFragment;
import unnamed.JioSimFragment;
import unnamed.MuEnvironment;
import unnamed.MuFragment3;
import unnamed.Operator;
import unnamed.OfferFragment;
import unnamed.OfferUssdClickListener;
import unnamed.PlacementAdLoader;
import unnamed.RechargeFilter;
import unnamed.RechargeUtils;
import unnamed.ResponseBugException;
import unnamed.ResponseCode;
import unnamed.RmdDataClickListener;
import unnamed.RmdVoiceClickListener;
import unnamed.SettingsClick;
import unnamed.ShareMenuClick;
import unnamed.ShareUsDialog;
import unnamed.SimCallUtils;
import unnamed.SimDetailFragment;
import unnamed.SuggestionCategory;
import unnamed.TopUpClick;

public class LandingActivity extends BasePagerActivity implements AccessibilityEnabledCallback {

  private static final MuEnvironment logger = MuEnvironment.get("LandingActivity");

  public static final String TAG_OFF_FRAGMENT = "Screen.Landing.Offer.Tag";
  public static final String TAG_INB_FRAGMENT = "Screen.Landing.Inbox.Tag";
  public static final String TAG_FML_FRAGMENT = "Screen.Landing.Family.Tag";
  public static final String FRAGMENT_TAG = "fragmentTag";

  /**
   * Indexed by each SIM's slot value, so the slot must be 0 or 1; buildPages walks it in slot
   * order and skips empty slots.
   */
  private Json[] simSlots = new Json[2];
  /**
   * Carried through onSaveInstanceState so a recreated screen does not launch the accessibility
   * setup again.
   */
  private boolean hasShownAccError;
  /**
   * Each id is returned when its request is sent; onMuResponse compares the incoming id against
   * these fields to route the response.
   */
  private int nayaCountRequestId;
  private int faqRequestId;
  private int postpaidRequestId;
  private int chatBotRequestId;
  private AccessibilityHelper accessibilityHelper;
  /**
   * Reported as the screen name: launcher while base creation runs, and lnd once it has succeeded.
   */
  private String screenName;
  private InterstitialAd interstitialAd;

  // Accessors used by the listeners

  public static MuEnvironment checkLaunchState() {
    return logger;
  }

  /**
   * Lets a listener record the id of the postpaid request it sent, so the response reaches the
   * postpaid branch of onMuResponse; the same id is returned.
   */
  public static int setPostpaidRequestId(LandingActivity activity, int requestId) {
    activity.postpaidRequestId = requestId;
    return requestId;
  }

  /**
   * Static bridge to the private openPlanBrowser for listeners that hold this activity.
   */
  public static void openPlanBrowser(LandingActivity activity, SuggestionCategory category,
                                     ArrayList<String> sourceList, String purpose) {
    activity.openPlanBrowser(category, sourceList, purpose);
  }

  @Override
  public MuEnvironment getMu() {
    return logger;
  }

  @Override
  public String getAoiScreenName() {
    return screenName;
  }

  @Override
  public boolean onMuCreate(Bundle bundle, Json extras) {

    // Set before super.onMuCreate so any screen name read during base creation reports launcher.
    screenName = "launcher";
    if( !super.onMuCreate(bundle, extras)) {
      return false;
    }
    screenName = "lnd";
    setupToolbar(getString(R.string.ldn_title), false, true);

    // Load all active sims
    List<Json> activeVaadukaSims = logger.ui.uiState.getActiveVaadukaSims();
    // Must run before buildPages, which builds the SIM pages from simSlots.
    for(Json sim : activeVaadukaSims) {
      int simSlot = sim.getInt("slot");
      simSlots[simSlot] = sim;
    }

    // Long.MIN_VALUE marks an unset value, so the first visit time is recorded only once.
    long firstLandingTs = (long) logger.app.getGlobalSetting("firstLandingVisitTs", Long.MIN_VALUE);
    if( firstLandingTs == Long.MIN_VALUE) {
      logger.log.trace("First landing Ts is Set {}", logger.date.getTime());
      logger.app.setGlobalSetting("firstLandingVisitTs", logger.date.getTime());
    }

    List<MuFragment3> fragmentList = buildPages();
    int position = 0;
    // A saved page wins over the extras, and a fragmentTag extra wins over a currentPage extra,
    // which defaults to page 0.
    if( bundle != null && bundle.containsKey("lndCurPage")) {
      position = bundle.getInt("lndCurPage");
    } else {
      String fragmentTag = extras.optString(FRAGMENT_TAG, null);
      if( logger.string.isNotBlank(fragmentTag)) {
        position = getFragmentPositionForTag(fragmentList, fragmentTag);
      } else {
        position = extras.optInt("currentPage", 0);
      }
    }
    setScreen(fragmentList, false, position);

    ViewPager viewPager = (ViewPager) findViewById(R.id.vp_pager);
    viewPager.setOffscreenPageLimit(3);

    logger.eventBus.subscribe(this, "UiEvent.SimInserted.EventId", "UiEvent.SimUpdated.EventId");

    boolean isTodayInstall = logger.date.isToday(logger.android.getAppInstallTime());
    // The feedback event is subscribed only when no feedback dialog was shown recently, the app
    // was not installed today, and the launch mode is noti_pn or sys_create; onMuEvent drops the
    // subscription after the first event.
    if( !logger.ui.uiSettings.feedbackDialogShownRecently() && !isTodayInstall) {

      String invMode = mBundle.getString("inv_mode");
      if( logger.string.equalsAny(invMode, "noti_pn", "sys_create")) {
        logger.eventBus.subscribe(this, "UiEvent.FeedbackAction.EventId");
      }
    }

    nayaCountRequestId = logger.ui.globalUtils.getNayaUnreadMessageCount(logger, this);

    // True only when saved state recorded that the accessibility error was already shown.
    hasShownAccError = bundle != null && bundle.getBoolean("hasShownAccError") ? true : false;
    String invMode = extras.optString("inv_mode", null);
    // Accessibility setup opens only for noti_pn launches when the service is off and the setup
    // has not yet been shown for this screen.
    if( logger.string.equals(invMode, "noti_pn")
        && !logger.android.isAccServiceEnabled() && !hasShownAccError) {

      launchAccessibilitySetup();
      hasShownAccError = true;
    }

    // The interstitial loaded here is the one onKeyDown may show on back press.
    interstitialAd = PlacementAdLoader.create(this, "pl_landing_back").getGoogleInterstitial();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    return true;
  }

  @Override
  public void onMuPostResume() {

    super.onMuPostResume();

    // Sends USER_ACTIVATED once; the flag is saved right after queueing so later resumes skip it.
    if( !logger.ui.uiSettings.isUserActivationSent()) {

      logger.beam.sendOfflineRequest("USER_ACTIVATED", new Json());
      logger.ui.uiSettings.markUserActivationSent().save();
    }

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    // Both values are read back in onMuCreate from the restored bundle.
    outState.putBoolean("hasShownAccError", hasShownAccError);
    outState.putInt("lndCurPage", currentPage);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onMuDestroy() {

    // Both event groups are unsubscribed regardless of which were subscribed.
    logger.eventBus.unsubscribe(this, "UiEvent.SimInserted.EventId", "UiEvent.SimUpdated.EventId");
    logger.eventBus.unsubscribe(this, "UiEvent.FeedbackAction.EventId");
    super.onMuDestroy();
  }

  @Override
  public void onMuResponse(int requestId, ResponseCode responseCode, Json response) {

    // Every non-success response goes to the base class before any request id is compared.
    if( responseCode != ResponseCode._SUCCESS_) {
      super.onMuResponse(requestId, responseCode, response);
      return;
    }

    if( requestId == nayaCountRequestId) {

      logger.log.trace("Received NayaUnreadMessageCount {}", response);

      // The inbox tab is the third page from the end, or the second when there is no offers tab
      int fragmentCount = adapter.getCount();
      // Example: two SIM pages, inbox, offers and family make 5 pages, so inbox is 5 - 3 = 2;
      // without offers, 4 pages give 4 - 2 = 2. This relies on buildPages putting family last and
      // offers right after inbox.
      int inboxPage = fragmentCount - (logger.ui.isShowOffers() ? 3 : 2);
      if( currentPage != inboxPage) {

        long latestNayaPubTs = logger.ui.uiSettings.getLatestNayaPubTs();
        // The badge is set only when the latest message is newer than the stored latest publish
        // time, and it is capped at 99, so 150 unread shows 99.
        int unreadMsgCount = response.optInt("unreadMsgCount", 0);
        if( response.optLong("latestMsgTs", Long.MIN_VALUE) > latestNayaPubTs) {
          setTabCounter(inboxPage, unreadMsgCount > 99 ? 99 : unreadMsgCount);
        }
      }

    } else if( requestId == faqRequestId) {
      Json genConValJson = response.optJson("genericClientValue");
      String faqUrlValue = genConValJson.getString("url");
      // The LANGUAGE placeholder in the configured URL is replaced with the language from init
      // state, defaulting to en.
      faqUrlValue = faqUrlValue.replace("LANGUAGE", (CharSequence) logger.app.getInitState("language", "en"));

      Bundle bundle = new Bundle();
      bundle.putString("url", faqUrlValue);
      bundle.putString("title", getString(R.string.faq_title));
      logger.ui.navigator.invokeActivity(this, WebViewActivity.class, bundle);


    } else if( requestId == postpaidRequestId) {

      logger.log.trace("Got response of postpaid entry added");

      String callError = response.optString("callError", null);
      // callError is null when the response lacks it.
      SimCallUtils.showToastForCallError(callError);

    } else if( requestId == this.chatBotRequestId) {

      Json chatBotData = response.optJson("chatBotData");
      Json chatBotGc = chatBotData.optJson("chatBotGc");
      String chatUrl = chatBotGc.getString("url");

      Bundle bundle = new Bundle();
      bundle.putString("url", chatUrl);
      logger.ui.navigator.invokeActivity(this, ChatBotActivity.class, bundle);

    } else {
      super.onMuResponse(requestId, responseCode, response);
    }
  }

  @Override
  public void onMuEvent(String eventName, Json eventData) {

    switch (eventName) {

      case "UiEvent.SimInserted.EventId":

        /*
         * Sim inserted so reload activity
         */
        logger.ui.navigator.restartAppUi(this);
        break;

      case "UiEvent.SimUpdated.EventId":

        // Looks up the SIM by serial and hands it to reloadSim, which stores it in its slot and
        // refreshes its page.
        String simSerial = eventData.getString("simSerial");
        Json vaSim = logger.ui.uiState.findVaadukaSimBySerial(simSerial);
        reloadSim(vaSim);
        break;

      case "UiEvent.FeedbackAction.EventId":

        // Dropped first so the dialog is considered once per subscription; recency is checked
        // again because the setting may have changed since onMuCreate.
        logger.eventBus.unsubscribe(this, "UiEvent.FeedbackAction.EventId");

        if( logger.android.isInternetActive() && !logger.ui.uiSettings.feedbackDialogShownRecently()) {
          logger.ui.uiSettings.setFeedbackShown();

          ShareUsDialog shareDlg = ShareUsDialog.newInstance("lnd");
          shareDlg.show(getSupportFragmentManager(), getString(R.string.share_hint));
        }
        break;

      default:
        super.onMuEvent(eventName, eventData);
        break;
    }
  }

  @Override
  public void onMuCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.landing_activity_activity, menu);
    setupRateUsAction(menu);
    setupShareAction(menu);
  }

  /**
   * The page is found by the custom tag equal to the SIM serial; a SIM with no such page is only
   * stored in simSlots.
   */
  private void reloadSim(Json vaSim) {

    String simSerial = vaSim.getString("serial");
    int simSlot = vaSim.getInt("slot");

    simSlots[simSlot] = vaSim;
    MuFragment3 simFr = this.adapter.getFragmentByCustomTag(simSerial);
    if( simFr != null)
      simFr.loadData();
  }

  private void setupRateUsAction(Menu menu) {

    MenuItem itemRateUs = menu.findItem(R.id.mnu_rate_us);
    MenuItemCompat.setActionView(itemRateUs, R.layout.card_setting_item);
    View rateUs = MenuItemCompat.getActionView(itemRateUs);
    logger.screen.setText(rateUs, R.id.setting_item_text, R.string.rate_us_title);
    rateUs.setOnClickListener(v -> showRateDialog());
  }

  private void setupShareAction(Menu menu) {

    MenuItem itemShare = menu.findItem(R.id.mnu_share_action);
    MenuItemCompat.setActionView(itemShare, R.layout.card_setting_item);
    View shareUs = MenuItemCompat.getActionView(itemShare);
    logger.screen.setText(shareUs, R.id.setting_item_text, R.string.settings);
    // The share menu item's action view opens settings through SettingsClick, and its label is the
    // settings string.
    shareUs.setOnClickListener(new SettingsClick(this));
  }

  @Override
  public void onMuOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case R.id.mnu_faq:

        logAction("act_faq");
        // Only sends the request; the WebView opens when onMuResponse matches faqRequestId.
        faqRequestId = logger.ui.master.getGenericClientValue(logger, this, "FAQ_CONFIG", "URL");
        break;

      case R.id.mnu_fdb:

        logAction("act_fdb");
        logger.ui.navigator.invokeActivity(this, FeedbackActivity.class);
        break;

      case R.id.mnu_cmn_abt_app:

        logAction("act_abt_app");
        logger.ui.navigator.invokeActivity(this, AboutAppActivity.class);
        break;

      case R.id.mnu_chat_bot:

        // Without internet, the chat request is not sent and a toast is shown; otherwise the chat
        // opens from the response.
        if( !logger.android.isInternetActive()) {
          logAction("act_cb_net_off_menu");
          logger.screen.showToast(R.string.internet_check_toast);
          return;
        }

        logAction("act_live_chat_menu");
        chatBotRequestId = logger.ui.master.getChatBotData(logger, this);
        break;

      case R.id.mnu_share:

        logAction("act_share_sel_menu");
        ShareUsDialog shareDlg = ShareUsDialog.newInstance("lnd");
        shareDlg.show(getSupportFragmentManager(), getString(R.string.share_hint));
        break;

    }
  }

  @Override
  public boolean handlePushNotification(Json bundle) {

    // Base handling takes precedence, and anything it handles stops here.
    if( super.handlePushNotification(bundle)) {
      return true;
    }

    if( bundle.has("popup")) {
      String type = bundle.optJson("popup").getString("type");
      // Removed from the intent's jsonArgs, where the push put it, so the popup is not handled
      // again when the activity is recreated.
      Json jsonArgs = logger.string.toJson(getIntent().getStringExtra("jsonArgs"));
      jsonArgs.remove("popup");
      getIntent().putExtra("jsonArgs", jsonArgs.toString());

      // RATE_US and SHARE_APP count as handled and any other popup type returns false; a bundle
      // without popup returns true.
      switch (type) {
        case "RATE_US":
          throwToPlayStore();
          return true;

        case "SHARE_APP":
          ShareUsDialog shareDlg = ShareUsDialog.newInstance("lnd");
          shareDlg.show(getSupportFragmentManager(), getString(R.string.share_hint));
          return true;

        default:
          return false;
      }
    }

    return true;
  }

  /**
   * Page order is one page per filled SIM slot in slot order, then inbox, then offers when
   * enabled, then family recharge last; onMuResponse depends on this order to find the inbox page.
   * A SIM whose op matches the RELIANCE_JIO code gets JioSimFragment, and any other gets
   * SimDetailFragment.
   */
  private List<MuFragment3> buildPages() {

    List<MuFragment3> pages = new ArrayList<>();

    for(Json slotJson : this.simSlots) {

      if( slotJson != null) {
        String serial = slotJson.getString("serial");
        String op = slotJson.getString("op");
        if( logger.string.equals(op, Operator.RELIANCE_JIO.opCode))
          pages.add(JioSimFragment.newInstance(serial));
        else
          pages.add(SimDetailFragment.newInstance(serial));
      }
    }

    pages.add(InboxFragment.newInstance());

    if( logger.ui.isShowOffers())
      pages.add(OfferFragment.newInstance());

    pages.add(FamilyRechargeFragment.newInstance());
    return pages;
  }

  public void launchAccessibilitySetup() {

    // The helper receives this activity, which implements AccessibilityEnabledCallback, and is
    // kept in a field rather than a local.
    accessibilityHelper = new AccessibilityHelper(this);
    accessibilityHelper.invokeAccessibilitySettings(this);
  }

  public void launchSelf() {

    Intent intent = new Intent(this, LandingActivity.class);
    Bundle bundle = new Bundle(1);
    intent.putExtras(bundle);
    // FLAG_ACTIVITY_CLEAR_TOP clears any screens above an existing instance instead of stacking
    // another copy on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    logger.ui.navigator.invokeActivity(this, intent);
  }

  /**
   * Example: with two active SIMs, slot 0 gives pl_sim1 and slot 1 gives pl_sim2; with any other
   * count the result is pl_sim. A SIM without a slot maps -1 + 1 = 0 to pl_sim2.
   */
  public String getPlacementStr(String simSerial) {

    boolean isDualSim;
    Json sim = logger.ui.uiState.findVaadukaSimBySerial(simSerial);
    isDualSim = logger.ui.uiState.getActiveVaadukaSimsCount() == 2;
    String placement = "pl_sim";
    if( isDualSim)
      placement = (sim.optInt("slot", -1) + 1) == 1 ? "pl_sim1" : "pl_sim2";
    return placement;
  }

  @Override
  public void onAccessibilityEnabled() {

    // Skipped while finishing so a closing screen does not relaunch itself.
    if( !isFinishing())
      launchSelf();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    if( event.getAction() == KeyEvent.ACTION_DOWN
        && keyCode == KeyEvent.KEYCODE_BACK) {

      logAction("sys_bck");
      // Starts at Long.MIN_VALUE, so when settings are missing the time-gap check below passes.
      long interstitialCloseTs = Long.MIN_VALUE;
      if( logger.ui.uiSettings != null) {
        interstitialCloseTs = logger.ui.uiSettings.getInterstitialCloseTs();
      } else {
        logger.codeBug(new ResponseBugException("Ui Setting is null"));
      }

      Json adGcJson = logger.ui.getAdGcConfigJson();

      // The ad is shown only when it is loaded and at least diff_inter_ad seconds (default 30)
      // have passed since the last close; a close at time T allows the ad after T + 30000 ms.
      // Otherwise the close time is reset and back proceeds. The key is consumed either way.
      if( interstitialAd != null && interstitialAd.isLoaded() &&
          interstitialCloseTs + (adGcJson.optLong("diff_inter_ad", 30) * 1000) < logger.date.getTime())

        interstitialAd.show();
      else {
        if( logger.ui.uiSettings != null)
          logger.ui.uiSettings.resetInterstitialCloseTs();

        onBackPressed();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }


  /**
   * Builds a recommendation header with primary actions, a browse-plans button and, only when ussd
   * data is given, a USSD button labelled with the operator's name. The card is appended to
   * insightsParent, and every listener gets a null data bundle.
   */
  public void addRecommendationsCard(final Json sim,  boolean success, ViewGroup insightsParent, Json ussd, final String screenName) {

    View recommendationHeader = View.inflate(this, R.layout.card_recommendation_header, null);
    TextView recommendationTitle = (TextView) recommendationHeader.findViewById(R.id.txv_reco_title);
    Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
    recommendationTitle.setTypeface(boldTypeface);
    recommendationTitle.setText(R.string.rechg_with_better_plan);

    String serial = sim.getString("serial");
    bindPrimaryActions(recommendationHeader, serial, success, screenName, null);
    String op = sim.getString("op");

    ViewGroup secondaryContainer = (ViewGroup) recommendationHeader.findViewById(R.id.layout_reco_actions);

    Button btnOffer = (Button) secondaryContainer.findViewById(R.id.btn_reco_tertiary_action);
    btnOffer.setText(R.string.brw_paln);

    if( ussd != null) {
      Button btnSecondary = (Button) secondaryContainer.findViewById(R.id.btn_reco_dual_action);
      btnSecondary.setVisibility(View.VISIBLE);
      btnSecondary.setText(getString(R.string.use_ussd, Operator.getUiOperatorName(op)));
      bindSecondaryButton(secondaryContainer, serial, ussd, screenName, null);
    }

    bindTertiaryButton(secondaryContainer, serial, screenName, null);

    insightsParent.addView(recommendationHeader);

  }

  private void bindPrimaryActions(View recommendationCard, String simSerial, boolean success, String screenName, Bundle dataBundle) {

    View primaryContainer = recommendationCard.findViewById(R.id.layout_reco_primary_action);
    primaryContainer.setVisibility(View.VISIBLE);

    ArrayList<String> fitlerList = new ArrayList<>();
    // A single-entry BEST filter list shared by all three primary listeners.
    fitlerList.add(RechargeFilter.BEST.name());

    View callTv = recommendationCard.findViewById(R.id.btn_reco_primary_first_action);
    callTv.setOnClickListener(new TopUpClick(this, screenName, dataBundle, fitlerList, simSerial));

    View imgSms = recommendationCard.findViewById(R.id.btn_reco_primary_second_action);
    imgSms.setOnClickListener(new RmdDataClickListener(this, screenName, dataBundle, fitlerList, simSerial));

    // On success, only the call circle's text turns royal blue; success is also passed to the
    // voice listener.
    if( success ) {
      MuCircleView cirCallTv = (MuCircleView) recommendationCard.findViewById(R.id.ccv_call);
      int color = logger.screen.getColor(R.color.mb_RoyalBlue);
      cirCallTv.setTextColor(color);
    }

    View imgCall = recommendationCard.findViewById(R.id.btn_reco_primary_third_action);
    imgCall.setOnClickListener(new RmdVoiceClickListener(this, screenName, dataBundle, success, fitlerList, simSerial));


  }

  private void openPlanBrowser(SuggestionCategory category, ArrayList<String> sourceList, String purpose) {

    // The plan browser is always opened with the adhoc source.
    RechargeUtils.openPlanBrowser(this, purpose, category, "adhoc", sourceList);
  }

  private void bindSecondaryButton(View recommendationCard, String simSerial, Json ussdData, String screenName, Bundle dataBundle) {

    Button btnUseUssd = (Button) recommendationCard.findViewById(R.id.btn_reco_dual_action);

    // Null USSD data hides the button and attaches no listener.
    if( ussdData == null) {
      btnUseUssd.setVisibility(View.GONE);
      return;
    }

    btnUseUssd.setVisibility(View.VISIBLE);

    btnUseUssd.setOnClickListener(new OfferUssdClickListener(this, screenName, dataBundle, ussdData, simSerial));
  }

  private void bindTertiaryButton(View recommendationCard, String simSerial, String screenName, Bundle dataBundle) {

    Button btnOfferAction = (Button) recommendationCard.findViewById(R.id.btn_reco_tertiary_action);
    btnOfferAction.setOnClickListener(new BrowsePlanClickListener(this, screenName, dataBundle, simSerial));
  }


}

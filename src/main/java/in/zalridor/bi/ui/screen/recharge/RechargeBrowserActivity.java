/*
 * Shows the recharge plans for one operator and circle as tabbed pages, one page per plan tag.
 * onMuCreate takes the operator, circle and number from the intent bundle. When a SIM serial is
 * given, it takes them from the stored SIM record instead. It then asks for the plan tags while a
 * progress bar shows. onMuResponse turns the tags reply into tabs or into a retry message, and it
 * enables the options menu only when tabs are built. The static accessors let the spinner and
 * click listeners read and change this activity's state and restart it for another SIM. SIM
 * updates arrive through the event bus only in the serial case.
 */
package in.zalridor.bi.ui.screen.recharge;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasePagerActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.Circle;
import unnamed.MuEnvironment;
import unnamed.Operator;
import unnamed.ResponseBugException;
import unnamed.ResponseCode;
import unnamed.RechargeFilterTutDialog;
import unnamed.RechargeOtherDialog;
import unnamed.RechargePlanFragment;
import unnamed.RechargeSpinnerListener;
import unnamed.SearchClickListener;
import unnamed.SimArrayAdapter;
import unnamed.SimCallUtils;
import unnamed.SuggestionCategory;

public class RechargeBrowserActivity extends BasePagerActivity {
  /**
   * Keys for the intent bundle that onMuCreate reads; restartWithSim writes only SIM_SERIAL and
   * SOURCE.
   */
  public static final String SOURCE = "source";
  public static final String NUMBER = "number";
  public static final String CR = "cr";
  public static final String OP = "op";
  public static final String PLAN_TAG = "planTag";
  public static final String FILTER_NEW = "filterNew";
  public static final String SIM_SERIAL = "simSerial";
  public static final String SHOW_SIM_SWITCH = "simSwitch";
  public static final String QUICK_RECHARGE = "quickRecharge";
  public static final String PLAN_TAG_FILTERS = "filters";
  private static final MuEnvironment mu = MuEnvironment.get("RechargeBrowserActivity");
  
  private String source;
  private String number;
  private String simSerial ;
  private String op ;
  private String circleCode;
  private boolean simSwitch;
  /**
   * Ids of the requests in flight, which onMuResponse compares against to tell the plan tags reply
   * from the browsing reply.
   */
  private int planTagsRequestId;
  private int browsingRequestId;
  private SuggestionCategory planTag;
  private boolean filterNew;
  /**
   * Stays null when the tags reply carries no filterConfig, and then showTutorial does nothing.
   */
  private Json tutorialConfig;
  private String filterExp;
  /**
   * Index selected in the SIM spinner; set by setupSimSpinner and by the listeners through
   * setSimSlot.
   */
  private int simSlot;
  /**
   * False until a plan tags reply succeeds with tabs; onMuCreateOptionsMenu reads it each time the
   * menu is rebuilt.
   */
  private boolean optionsMenuEnabled;
  private List filters;
  /**
   * Set by the first showTutorial call that gets past its guard, whatever branch it takes, so the
   * dialog is tried at most once per activity instance.
   */
  private boolean tutorialShown;
  private boolean quickRecharge;
  
  public RechargeBrowserActivity() {
  }

  // Accessors used by the listeners

  public static MuEnvironment checkLaunchState() {
    // Returns the shared environment, the same object getMu returns.
    return mu;
  }

  public static String getOp(RechargeBrowserActivity activity) {
    return activity.op;
  }

  public static String getCircleCode(RechargeBrowserActivity activity) {
    return activity.circleCode;
  }

  public static String getSimSerial(RechargeBrowserActivity activity) {
    return activity.simSerial;
  }

  public static String getNumber(RechargeBrowserActivity activity) {
    return activity.number;
  }

  public static int getSimSlot(RechargeBrowserActivity activity) {
    return activity.simSlot;
  }

  public static int setSimSlot(RechargeBrowserActivity activity, int simSlot) {
    // Stores the slot and hands the same value back to the caller.
    activity.simSlot = simSlot;
    return simSlot;
  }

  public static void showPlanTagInfo(RechargeBrowserActivity activity) {
    activity.showPlanTagInfoDialog();
  }

  public static void restartWithSimSerial(RechargeBrowserActivity activity, String serial) {
    activity.restartWithSim(serial);
  }
  
  @Override
  public MuEnvironment getMu() {
    return mu;
  }
  
  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentBundle) {
    
    mu.asserT(!intentBundle.isEmpty(), "Intent bundle cannot be null");
       
    // A false result from the base class stops setup here and is passed back.
    if(!super.onMuCreate(savedInstanceState, intentBundle))
      return false;
  
    mu.log.trace("Bundle : {}", intentBundle);

    this.simSerial = intentBundle.optString(SIM_SERIAL, null);
    this.number = intentBundle.optString(NUMBER, null);
    this.source = intentBundle.getString(SOURCE);
    // A missing plan tag falls back to the top-up tag, which populatePlanTabs uses to pick the tab
    // that opens first.
    this.planTag = SuggestionCategory.getTag(intentBundle.optString(PLAN_TAG,
            SuggestionCategory.TOPUP.name));
    this.filterNew = intentBundle.optBoolean(FILTER_NEW, false);
    this.quickRecharge = intentBundle.optBoolean(QUICK_RECHARGE, false);
    // Read straight from the intent extras rather than the Json bundle; when it is null, the
    // chosen tab gets an empty filter list.
    this.filters = getIntent().getExtras().getStringArrayList(PLAN_TAG_FILTERS);
    
    // With a serial, operator and circle come from the stored SIM record rather than the bundle,
    // and the toolbar shows the SIM spinner. Updates to that SIM are also listened for until
    // onMuDestroy.
    if (mu.string.isNotBlank(simSerial)) {
      Json currSim = mu.ui.uiState.findVaadukaSimBySerial(simSerial);
      this.op = currSim.getString("op");
      this.circleCode = currSim.getString("cir");
      this.simSwitch = true;
      mu.eventBus.subscribe(this, "UiEvent.SimUpdated.EventId");
    } else {
      this.op = intentBundle.getString(OP);
      this.circleCode = intentBundle.getString(CR);
      boolean simSwitch = intentBundle.optBoolean(SHOW_SIM_SWITCH, false);
      // A given number forces the spinner off, so the toolbar shows that number; without one, the
      // bundle flag decides.
      this.simSwitch = mu.string.isNotBlank(number) ? false : simSwitch;
    }
    
    this.setScreen(R.layout.activity_recharge_browser);
    this.setupToolbarForNumber(number);
    // Progress stays visible until onMuResponse either builds tabs or shows a message.
    this.showProgress();
    
    // Operator, circle and serial must already be set here; the reply reaches onMuResponse under
    // this id.
    this.planTagsRequestId = mu.ui.rechargeMonitor.getPlanTags(mu, this, op,
            circleCode, simSerial);

    mu.eventBus.post(mu, "UiEvent.FeedbackAction.EventId", new Json());
    
    return true;
  }
  
  @Override
  public void onMuCreateOptionsMenu(Menu menu) {
    // Before a successful tags reply, and after any failure, the menu stays empty; onMuResponse
    // calls supportInvalidateOptionsMenu to rerun this when the flag changes.
    if (optionsMenuEnabled) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.recharge_browser, menu);
      setupFeedbackAction(menu);
    }
  }
  
  @Override
  public void onMuDestroy() {
    super.onMuDestroy();
    // Undoes the subscription made in onMuCreate for the serial case.
    mu.eventBus.unsubscribe(this, "UiEvent.SimUpdated.EventId");
  }
  
  @Override
  public void onMuEvent(String eventId, Json event) {
    
    if (mu.string.equals(eventId, "UiEvent.SimUpdated.EventId")) {
      
      String eventSimSerial = event.getString(SIM_SERIAL);
      Json updatedSim = mu.ui.uiState.findVaadukaSimBySerial(eventSimSerial);
      String updatedNumber = updatedSim.optString("number", null);
      // Acts only when the updated SIM is the one this screen shows and it now has a non-blank
      // number; the spinner is then rebuilt from the current SIM list.
      if (mu.string.equals(simSerial, eventSimSerial)) {
        if (mu.string.isNotBlank(updatedNumber)) {
          number = updatedNumber;
          setupSimSpinner();
        }
      }
      
    } else {
      super.onMuEvent(eventId, event);
    }
  }
  
  @Override
  public void onMuResponse(int requestId, ResponseCode responseCode, Json params) {
    
    if (requestId == this.planTagsRequestId) {
      
      // Any failure ends with a retry message and no menu; only failures other than no-internet
      // are reported as a data bug.
      if (responseCode != ResponseCode._SUCCESS_) {
        
        if (responseCode != ResponseCode._NO_INTERNET_) {
          mu.dataBug("PLANS_LOADING_FAILED", "Response code {}", responseCode);
        }
        
        showResponseMessage(responseCode);
        optionsMenuEnabled = false;
        supportInvalidateOptionsMenu();
        return;
      }
      
      Json planTagConfig = params.optNewJson("planTags");
      // Kept for the tutorial dialog and logged as the filter_tut config.
      filterExp = params.getString("filterExp");
      Bundle bundle = new Bundle(1);
      bundle.putString("config", filterExp);
      this.logConfig("filter_tut", bundle);
      
      boolean supported = planTagConfig.optBoolean("supported", false);
      JsonArray tagsList = planTagConfig.optNewJsonArray("tagsList");
      String baseTagTitle = planTagConfig.optString("baseTagTitle", this.getString(SuggestionCategory.BASE.getValResId()));
      // Long.MIN_VALUE marks a missing check time and is passed on unchanged to each fragment.
      long lastCheckTs = planTagConfig.optLong("lastCheckTs", Long.MIN_VALUE);
      boolean stale = planTagConfig.optBoolean("stale", false);
      
      // When supported is false, showResponseMessage gets the success code, which selects the
      // no-plans text.
      if (!supported) {
        
        showResponseMessage(responseCode);
        optionsMenuEnabled = false;
        supportInvalidateOptionsMenu();
        
      } else if (tagsList.isEmpty()) {
        
        // An empty tag list in a supported reply is reported as a code bug, and no tabs or menu
        // are set up.
        mu.codeBug(new ResponseBugException(), "plan tags list can not be empty");
        
      } else {
        
        // Only this branch replaces the progress layout with tabs; the browsing request follows,
        // and its reply is just logged.
        populatePlanTabs(tagsList, baseTagTitle, lastCheckTs, stale, params.optJson("filterConfig"));
        this.browsingRequestId = mu.ui.rechargeMonitor.setBrowsing(mu, this);
        optionsMenuEnabled = true;
        supportInvalidateOptionsMenu();
      }
      
    } else if (requestId == this.browsingRequestId) {
      mu.log.trace("Got Response code for Set Browsing {}", responseCode);
    } else {
      super.onMuResponse(requestId, responseCode, params);
    }
  }
  
  public String getSource() {
    return source;
  }
  
  public boolean isQuickRecharge() {
    return quickRecharge;
  }
  
  private void setupToolbarForNumber(String number) {
    // Shows either a plain title built from operator, number and circle, or the SIM spinner. It is
    // called again after populatePlanTabs swaps the content view, because the toolbar views are
    // new.
    if (!simSwitch) {
      Pair<String, String> title = buildToolbarTitle(number);
      this.setupToolbar(title.first, title.second, true);
    } else {
      this.setupToolbarWithSpinner(true);
      this.setupSimSpinner();
    }
  }
  
  private void setupSimSpinner() {
    
    List<Json> vaadukaSims = mu.ui.uiState.getActiveVaadukaSims();
    List<Json> vaadukaSimList;
    
    // With several SIMs, the slot 0 SIM comes first
    if (vaadukaSims.size() > 1) {
      // Each slot 0 SIM is added in list order, then only the last SIM with another slot is
      // appended; SIMs listed as slot 1 then slot 0 end up as [slot 0, slot 1].
      vaadukaSimList = new ArrayList(2);
      Json slot1 = null;
      for (Json iterator : vaadukaSims) {
        if (iterator.getInt("slot") == 0) {
          vaadukaSimList.add(iterator);
        } else {
          slot1 = iterator;
        }
      }
      vaadukaSimList.add(slot1);
    } else {
      vaadukaSimList = vaadukaSims;
    }
    
    int entriesRes;
    // Fewer than two SIMs, including none, use the single-entry array; simCount is that array's
    // length, not the number of SIMs.
    if (vaadukaSimList.size() < 2) {
      entriesRes = R.array.sim_switch_single;
    } else {
      entriesRes = R.array.sim_switch_recharge;
    }
    
    int simCount = getResources().getStringArray(entriesRes).length;
    
    // With a serial and two SIMs, the slot number is used as the spinner index, which lines up
    // with the order built above for slots 0 and 1. With one SIM the index is 0. Without a serial
    // it is the array's last entry, e.g. index 2 for a three-entry array.
    if (mu.string.isNotBlank(this.simSerial)) {
      if (vaadukaSimList.size() > 1) {
        this.simSlot = mu.ui.uiState.findVaadukaSimBySerial(this.simSerial).getInt("slot");
      } else {
        this.simSlot = 0;
      }
    } else {
      this.simSlot = simCount - 1;
    }
    
    String op = Operator.getUiOperatorName(this.op);
    String circle = Circle.getCircleName(this.circleCode);
    
    SameSelectSpinner simSpinner = (SameSelectSpinner) findViewById(R.id.op_circle_switch);
    SimArrayAdapter adapter = new SimArrayAdapter(this,
            R.layout.custom_op_circle_recharge_spinner_item_with_logout,
            vaadukaSimList, op, circle);
    simSpinner.setAdapter(adapter);
    simSpinner.setSelection(simSlot, false);
    // The listener gets the same ordered list the adapter shows, so its positions match the
    // spinner's.
    simSpinner.setOnItemSelectedListener(new RechargeSpinnerListener(this, simCount, vaadukaSimList));
    
  }
  
  private void restartWithSim(String serial) {
    // Passes only serial and source, so the restarted screen takes the serial branch of
    // onMuCreate; number, plan tag, filters, filterNew and quickRecharge fall back to their
    // defaults.
    Bundle bundle = new Bundle();
    bundle.putString(SIM_SERIAL, serial);
    bundle.putString(SOURCE, source);
    mu.ui.navigator.restartActivity(this, bundle, false);
  }
  
  private void showPlanTagInfoDialog() {
    RechargeOtherDialog.newInstance(planTag).show(getSupportFragmentManager(),
            this.getString(R.string.plan_tag_info_dialog_tag));
  }
  
  /**
   * Returns title and subtitle: with a number, the title is the operator's display name, a comma
   * and the formatted number; without one, it is the operator name alone. The subtitle is always
   * the circle name.
   */
  private Pair<String, String> buildToolbarTitle(String frmNumber) {
    String operator = Operator.getUiOperatorName(this.op);
    String circle = Circle.getCircleName(this.circleCode);
    String finalOpCr;
    
    if (mu.string.isNotBlank(frmNumber)) {
      finalOpCr = operator + ", " + SimCallUtils.getUiContactNumber(frmNumber);
    } else {
      finalOpCr = operator;
    }
    
    return Pair.create(finalOpCr, circle);
  }
  
  /**
   * Replaces the loading layout with the tab layout, builds one fragment per tag in list order,
   * and shows a page indicator only when there are more than four tabs.
   */
  private void populatePlanTabs(JsonArray tagsList, String baseTagTitle, long lastCheckTs, boolean stale, Json filterConfig) {
    this.setContentView(R.layout.activity_tab);
    this.setupToolbarForNumber(this.number);
    setTutorialConfig(filterConfig);
    
    List fragments = new ArrayList();
    int currentItem = 0;
    
    for (int index = 0; index < tagsList.size(); index++) {
      String tagName = (String) tagsList.get(index);
      SuggestionCategory tag = SuggestionCategory.getTag(tagName);
      // The base tag takes the server's title when that title is not blank; every other tag uses
      // its own string resource.
      String pageTitle = tag == SuggestionCategory.BASE
                      && mu.string.isNotBlank(baseTagTitle) ? baseTagTitle : this.getString(tag.getValResId());
      List<String> filters = new ArrayList();
      // Only the tab whose tag matches the requested plan tag opens first and gets the intent
      // filters; with tags A, B and plan tag B, the screen opens on index 1.
      if ((this.planTag != null) && (this.planTag == tag)) {
        currentItem = index;
        filters = (this.filters != null) ? this.filters : filters;
      }
      RechargePlanFragment fragment = RechargePlanFragment.newInstance(
              simSerial, op, circleCode, number, pageTitle, tagName, stale,
              lastCheckTs, filters, filterNew);
      fragments.add(fragment);
    }
    
    boolean showIndicator = tagsList.size() > 4;
    this.setScreen(fragments, showIndicator, currentItem);
  }
  
  public void showTutorial() {
    // When the tutorial is neither disabled nor completed, it is held back if it was last shown
    // within interval of now. With interval 1000 and a last show 400 earlier, 400 <= 1000, so no
    // dialog appears. Long.MIN_VALUE means it was never shown, so the dialog goes ahead.
    if (this.tutorialShown || tutorialConfig == null) return;
    
    boolean disabled = this.tutorialConfig.getBoolean("disabled");
    boolean completed = mu.ui.uiSettings.hasTutorialCompleted("rch_filter");
    if (!disabled && !completed) {
      long repressInterval = this.tutorialConfig.getInt("interval");
      long lastShownTs = mu.ui.uiSettings.getTutorLastShownTs("rch_filter");
      if (lastShownTs != Long.MIN_VALUE && mu.date.getTime() - lastShownTs <= repressInterval) {
        this.tutorialShown = true;
      } else {
        int retry = tutorialConfig.getInt("retry");
        RechargeFilterTutDialog.newInstance(this.filterExp, retry)
                .show(this.getSupportFragmentManager(), this.getString(R.string.recharge_filter_tut_dialog_tag));
        this.tutorialShown = true;
      }
    } else {
      this.tutorialShown = true;
    }
  }
  
  private void setTutorialConfig(Json config) {
    // Creates the tutorial settings entry before storing the config, so the settings that
    // showTutorial looks up already exist.
    if (config == null) return;
    mu.ui.uiSettings.createTutorSettingsIfAbsent("rch_filter");
    this.tutorialConfig = config;
  }
  
  private void showResponseMessage(ResponseCode responseCode) {
    // The message depends on the code: success means no plans, no-internet has its own text, and
    // any other code shows the failure text.
    this.hideProgress();
    View responeView = LayoutInflater.from(this).inflate(R.layout.view_recharge_retry, null);
    if (responseCode == ResponseCode._SUCCESS_) {
      ((TextView) responeView.findViewById(R.id.retryMsg)).setText(R.string.recharge_plans_none);
    } else if (responseCode == ResponseCode._NO_INTERNET_) {
      ((TextView) responeView.findViewById(R.id.retryMsg)).setText(R.string.recharge_plans_no_internet);
    } else {
      ((TextView) responeView.findViewById(R.id.retryMsg)).setText(R.string.recharge_plans_failed);
    }
    this.showContentView(responeView);
  }
  
  private void hideProgress() {
    ((ProgressBar) findViewById(R.id.page_progress)).setVisibility(View.GONE);
  }
  
  private void showProgress() {
    ((ProgressBar) findViewById(R.id.page_progress)).setVisibility(View.VISIBLE);
  }
  
  private void showContentView(View view) {
    ViewGroup instance = (ViewGroup) findViewById(R.id.content);
    // Clears what the content container held before adding the view, so repeated calls leave
    // exactly one child.
    instance.removeAllViews();
    instance.addView(view);
  }
  
  private void setupFeedbackAction(Menu menu) {
    MenuItem item = menu.findItem(R.id.action_feedback);
    // A custom action view replaces the item's default look, so clicks go to the view's listener
    // set below.
    MenuItemCompat.setActionView(item, R.layout.feedback_item);
    View view = MenuItemCompat.getActionView(item);
    
    // The action opens plan search, and says so.
    mu.screen.setText(view, R.id.feedback_tv, R.string.plan_search);
    
    view.setOnClickListener(new SearchClickListener(this));
  }
  
  @Override
  public String getAoiScreenName() {
    // Fixed screen name reported to the base class.
    return "rch_browse";
  }
  
  
}

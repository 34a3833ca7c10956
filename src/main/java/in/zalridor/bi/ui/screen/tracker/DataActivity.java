/*
 * Shows the daily mobile-data usage for one SIM, chosen by a serial taken from saved state or the
 * launch extras. onMuCreate resolves the serial and sets the toolbar. loadData sends the data
 * request, and onDataLoaded caches the metering flag, the data account and the day list. paintUI
 * then builds the usage card as one of three things: a permission card, an empty-usage card, or up
 * to 30 day rows with animated bars. It may also open a balance dialog from notification extras.
 * Static accessors let the listener classes read and change private state, watch the usage-access
 * permission and relaunch the screen.
 */
package in.zalridor.bi.ui.screen.tracker;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.app.GApp;
import in.zalridor.bi.ui.base.BaseLoaderActivity;
import in.zalridor.bi.ui.screen.settings.SettingsActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.HashMap;

import unnamed.AccountType;
import unnamed.AccountUtils;
import unnamed.DayDataUsageViewHolder;
import unnamed.FancyTimeFormatter;
import unnamed.MuEnvironment;
import unnamed.Operator;
import unnamed.PermissionGroup;
import unnamed.PhoneContact;
import unnamed.PlacementAdLoader;
import unnamed.SimCallUtils;
import unnamed.DataEntryClick;
import unnamed.DialogDismissClick;
import unnamed.InfoMenuClick;
import unnamed.PermissionCardClick;
import unnamed.UsageModeListener;

public class DataActivity extends BaseLoaderActivity {
  
  
  /**
   * Shared environment for this screen, also returned by checkLaunchState and getMu.
   */
  private static final MuEnvironment utils = MuEnvironment.get("DataActivity");
  /**
   * Set from isDataMeteringSupported in onDataLoaded; it decides whether the permission card can
   * appear and which empty-state text is shown.
   */
  private boolean dataMeteringSupported;
  /**
   * In the shown code this flag is written and read only through setPermissionGranted and
   * isPermissionGranted; the screen itself checks the permission through PermissionGroup.
   */
  private boolean permissionGranted;
  /**
   * Becomes false only when dataMeterError is appLevelNotAvailable; its negation is handed to
   * every day row holder.
   */
  private boolean appLevelAvailable;
  
  private Json dataAccount;
  private JsonArray dataDays;
  
  private String simSerial;
  /**
   * Maps each day's date stamp to its row holder, so a repeated stamp replaces the earlier holder.
   */
  private HashMap dayUsageViews = new HashMap();
  
  private View usageCard;
  private ViewGroup dataContainer;
  private PlacementAdLoader nativeAd;
  private UsageModeListener usageModeListener;
  
  /**
   * The same key is used in launch extras, saved state and notification extras.
   */
  public static final String SIM_SERIAL = "simSerial";

  public static MuEnvironment checkLaunchState() {
    return utils;
  }

  // Accessors used by the listener classes
  public static boolean isAppLevelAvailable(DataActivity activity) {
    return activity.appLevelAvailable;
  }

  /**
   * Stores the flag and returns it unchanged, so a caller can assign and test in one expression.
   */
  public static boolean setPermissionGranted(DataActivity activity, boolean granted) {
    activity.permissionGranted = granted;
    return granted;
  }

  public static void openPermissionDialog(DataActivity activity) {
    activity.showPermissionDialog();
  }

  public static void startWatchingUsagePermission(DataActivity activity) {
    activity.watchUsagePermission();
  }

  public static boolean isPermissionGranted(DataActivity activity) {
    return activity.permissionGranted;
  }

  public static void relaunch(DataActivity activity) {
    activity.relaunchWithSim();
  }

  @Override
  public MuEnvironment getMu() {
    return utils;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json intentBundle) {
    // Stops early if the base class declines creation.
    if (!super.onMuCreate(savedInstanceState, intentBundle))
      return false;

    // Saved state takes precedence over launch extras when the activity is recreated.
    if (savedInstanceState != null)
      simSerial = savedInstanceState.getString(SIM_SERIAL);
    else {
      utils.asserT(!intentBundle.isEmpty(), "Intent bundle cannot be null in data activity");
      simSerial = intentBundle.optString(SIM_SERIAL, null);
    }
    // A blank or missing serial fails here, before the toolbar lookups below need it.
    utils.asserT(utils.string.isNotBlank(simSerial), "No sim serial provided in data activity");
    setupToolbar(getSimTitle(), getSimSubtitle(), true);
    return true;
  }
  
  @Override
  public void onMuCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_aoi_info, menu);

    MenuItem aoiInfoMenuItem = menu.findItem(R.id.aoi_info);
    MenuItemCompat.setActionView(aoiInfoMenuItem, R.layout.menu_aoi_info);
    View actionView = MenuItemCompat.getActionView(aoiInfoMenuItem);
    utils.screen.setText(actionView, R.id.aoiInfoTextView, R.string.dataUsageInfo);
    // The listener sits on the custom action view because such a view does not route clicks
    // through onOptionsItemSelected.
    actionView.setOnClickListener(new InfoMenuClick(this));
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString(SIM_SERIAL, simSerial);
    super.onSaveInstanceState(outState);
  }
  
  @Override
  public void onMuStart() {
    super.onMuStart();

    // The ad exists only after a list of three or more rows was shown, so its timer runs only
    // while the screen is started.
    if (nativeAd != null)
      nativeAd.startTimer();
  }
  
  @Override
  public void onMuStop() {
    if (nativeAd != null)
      nativeAd.stopTimer();
    super.onMuStop();
  }
  
  @Override
  public void onMuDestroy() {
    // Clearing the reference makes later start, stop and destroy calls skip the ad.
    if (nativeAd != null) {
      nativeAd.destroyAd();
      nativeAd = null;
    }
    // Unregisters the AppOps listener so it stops referring to this destroyed activity.
    stopWatchingUsagePermission();
    super.onMuDestroy();
  }

  @Override
  public void loadData() {
    // The request id goes into the inherited dataLoadReqId, and the result arrives through
    // onDataLoaded.
    dataLoadReqId = utils.ui.umbrella.getDataFragmentData(utils, this, simSerial);
  }
  
  @Override
  public void onDataLoaded(Json rootMap) {
    
    Json flow = rootMap.optJson("dataFragmentData");
    dataMeteringSupported = flow.getBoolean("isDataMeteringSupported");
    dataAccount = flow.optNewJson("dataAccount");

    Json dayWiseUsage = flow.optNewJson("dayWiseUsage");
    dataDays = dayWiseUsage.optNewJsonArray("dataDays");
    String dataMeterError = dayWiseUsage.optString("dataMeterError", null);
    appLevelAvailable = utils.string.notEquals(dataMeterError, "appLevelNotAvailable");
    
  }

  @Override
  public void paintUI() {
    // Inflates without attaching and then replaces the old children, so a repaint does not stack
    // layouts.
    View dataView = LayoutInflater.from(this).inflate(R.layout.activity_data, containerContent, false);
    dataContainer = (ViewGroup) dataView.findViewById(R.id.dataContainer);
    containerContent.removeAllViews();
    containerContent.addView(dataView);
    
    inflateUsageView();
    // Runs after the rows exist; with the prefix "data_", the keys become values such as
    // "data_d_aan_got_it".
    handleNotificationIntent(getAoiScreenName() + "_");
    
  }
  
  private void inflateUsageView() {
    
    utils.log.trace("Initializing UI with sim serial {}", simSerial);
    dataContainer.removeAllViews();
    
    // With a non-null parent the layout is attached and the parent is returned, so usageCard
    // refers to dataContainer; lookups on it still reach the card's children.
    usageCard = View.inflate(GApp.getContext(), R.layout.usage_card, dataContainer);

    showDayUsageEntries(dataDays);

  }
  
  private String getSimTitle() {
    // Maps the SIM's "op" operator id to a display name for the title.
    Json sim = utils.ui.uiState.findVaadukaSimBySerial(simSerial);
    String operatorId = sim.getString("op");
    
    String operatorName = Operator.getUiOperatorName(operatorId);
    return getString(R.string.dataActivityTitle, operatorName);
  }
  
  /**
   * Builds text like "<number>, Prepaid". With no number and more than one active SIM, slot 0
   * gives "<sim> 1, Postpaid" because slots are zero-based. A single SIM with no number gives the
   * plan type alone.
   */
  private String getSimSubtitle() {
    Json sim = utils.ui.uiState.findVaadukaSimBySerial(simSerial);
    boolean postpaid = sim.optBoolean("postpaid", false);
    String phoneNumber = sim.optString("number", "");
    int simSlot = sim.getInt("slot");
    
    String suffix = "";
    if (utils.string.isNotBlank(phoneNumber))
      suffix = PhoneContact.stripCountryCodeFromIndianMobile(phoneNumber);
    else if (utils.ui.uiState.getActiveVaadukaSimsCount() > 1)
      suffix = getString(R.string.sim) + " " + (simSlot + 1);
    
    if (utils.string.isNotBlank(suffix))
      suffix += ", ";

    suffix += (postpaid) ? getString(R.string.postpaid) : getString(R.string.prepaid);
    return suffix;
    
  }
  
  /**
   * Returns null before the card is inflated; showDayUsageEntries asserts against that.
   */
  private ViewGroup findUsageContainer() {
    if (usageCard == null)
      return null;
    return (ViewGroup) usageCard.findViewById(R.id.usageContainer);
  }

  private void showUsageTotal(double avgDeduction) {
    
    utils.asserT(usageCard != null, "Usage container is null");
    // An average of exactly zero shows the not-available text instead of a zero amount.
    String dataValue = avgDeduction == 0 ? utils.screen.getString(R.string.usageNotAvailable) :
      utils.screen.getString(R.string.avgUsage, AccountUtils.getSimpleAmount(AccountType.DATA, avgDeduction));
    
    TextView tv = (TextView) usageCard.findViewById(R.id.usageTotal);
    tv.setText(dataValue);
    
  }
  
  /**
   * A missing deduction counts as 0 but still adds to the divisor: 100, none and 200 average to
   * 100. The only caller passes a list with at least one entry, so size is never zero here.
   */
  private double averageDeduction(JsonArray dataDays) {
    double sum = 0;
    
    for (Json dayUsage : (Iterable<Json>) dataDays)
      sum += dayUsage.optDouble("deduction", 0);

    return sum / (double) dataDays.size();
  }
  
  /**
   * The single caller passes false, so the metered case shows the spare-data text.
   */
  private void addEmptyUsageEntry(ViewGroup container, boolean fullPackConsumed) {
    
    utils.log.trace("adding for no DayUsageEntry, {}", fullPackConsumed);

    showUsageTotal(0D);
    
    View cardLayout = utils.screen.getCardLayout(GApp.getContext(), R.layout.rectangular_card_entry, null);

    if (dataMeteringSupported) {
      utils.screen.setTextInRectangularView(cardLayout, R.id.entryHeading, R.string.unable_to_track_usage);
      utils.screen.setText(cardLayout, R.id.description, fullPackConsumed ? R.string.unable_to_track_full : R.string.unable_to_track_spare);
    } else {
      utils.screen.setTextInRectangularView(cardLayout, R.id.entryHeading, R.string.unsupported_heading);
      utils.screen.setText(cardLayout, R.id.description, R.string.unsupported_detail);
    }
    
    container.addView(cardLayout);
    
  }

  private void addDayUsageEntry(LayoutInflater inflater, ViewGroup container, Json dayUsage,
      int position, HashMap dayUsages, boolean lastEntry, long maxDeduction) {

    utils.log.trace("addDayUsageEntry {} {}", position, dayUsage);

    double deduction = dayUsage.optDouble("deduction", 0);
    double autoPerc = dayUsage.optDouble("autoPerc", 0);
    // Uses the entry's own simSerial, not the field, for the row's click handler.
    String simSerial = dayUsage.optString("simSerial", null);
    String ds = dayUsage.optString("ds", null);

    Pair<String, String> pair = AccountUtils.getBalance(AccountType.DATA, deduction);

    String dataUsageHeading = pair.first + " " + pair.second;
    // autoPerc is a percentage of the day's deduction: 500 at 20 gives 100.
    double autoDeduction = (deduction * autoPerc) / 100.0;
    String incomeUsage = getString(R.string.incomeUsage, AccountUtils.getSimpleAmount(AccountType.DATA, autoDeduction));
    // Turns the "ds" date stamp into a date, then into a friendly day label.
    String dateDisplay = FancyTimeFormatter.getFancyDay(utils.date.getDateByDateStamp(ds).getTime());

    DayDataUsageViewHolder dayUsageViewHolder = DayDataUsageViewHolder.create(inflater, R.layout.day_usage_card_entry, 
        dataUsageHeading, incomeUsage, dateDisplay, lastEntry, !appLevelAvailable);
    dayUsageViewHolder.inflatedView.setOnClickListener(new DataEntryClick(this, ds, simSerial));
    
    dayUsages.put(ds, dayUsageViewHolder);
    // Inserting at the loop index keeps the rows in list order.
    container.addView(dayUsageViewHolder.inflatedView, position);
    animateUsageBar((ProgressBar) dayUsageViewHolder.inflatedView.findViewById(R.id.dataUsageProgress), maxDeduction, deduction);
  }

  /**
   * The bar is a percentage of the largest day. For example, 300 against 1200 gives 25, which
   * animates over 425 ms.
   */
  private void animateUsageBar(ProgressBar dataUsageProgress, double maxDeduction, double deduction) {
    
    // A zero day leaves the bar hidden.
    if (deduction == 0)
      return; // self-progressbar should be invisible
    
    dataUsageProgress.setVisibility(View.VISIBLE);
    int progress =  (int) ((deduction * 100.0) / maxDeduction);
    // Small values up to 10% make the bar visible but skip the animation.
    if (progress <= 10)
      return;

    ObjectAnimator animation = ObjectAnimator.ofInt(dataUsageProgress, "progress", dataUsageProgress.getProgress(), progress);
    animation.setDuration(progress * 17);
    animation.setInterpolator(new AccelerateInterpolator());
    animation.start();
    
  }

  private void showDayUsageEntries(JsonArray dayUsageList) {

    utils.log.trace("onDayUsageEntries {}", simSerial);

    ViewGroup container = findUsageContainer();
    utils.asserT(container != null, "Usage container is NULL");
    if (container.getChildCount() > 0)
      container.removeAllViews();

    // On Android M and later with metering supported, usage access is required first; otherwise a
    // grant card replaces the list and need_perm is logged.
    if (dataMeteringSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 
        && !PermissionGroup.APPS_USAGE.hasPermission()) {
      logAction("need_perm");
      addPermissionCard(container);
      return;
    }

    int itemCount = dayUsageList.size();
    // An empty list, or one day with zero deduction, shows the empty-usage card instead of rows.
    if (itemCount == 0 || (itemCount == 1 && ((Json) dayUsageList.opt(0, null)).optDouble("deduction", 0) == 0)) {
      addEmptyUsageEntry(container, false);
      return;
    }

    showUsageTotal(averageDeduction(dayUsageList));
    // The maximum is taken over whole units read with optLong, across the full list, not just the
    // shown rows.
    long maxDeduction = 0;
    
    for (Json dayUsage : (Iterable<Json>) dayUsageList) {
      
      long deduction = dayUsage.optLong("deduction", 0);
      if (maxDeduction < deduction)
        maxDeduction = deduction;
      
    }
    
    LayoutInflater inflater = LayoutInflater.from(GApp.getContext());
    // At most 30 rows are drawn; the last drawn row is flagged as the final entry.
    int count = Math.min(itemCount, 30);
    for (int index = 0; index < count; index++)
      addDayUsageEntry(inflater, container, (Json) dayUsageList.opt(index, null), index, dayUsageViews, 
          index + 1 == count, maxDeduction);
    
    // Any earlier ad is stopped and destroyed before a new one is loaded, with position 3 passed
    // to the loader.
    if (count >= 3) {
      if (nativeAd != null) {
        nativeAd.stopTimer();
        nativeAd.destroyAd();
      }
      nativeAd = PlacementAdLoader.create(this, "pl_data_usage");
      nativeAd.loadNativeAdvanced(container, 3);
    }

  }
  
  private void addPermissionCard(ViewGroup container) {

    View view = utils.screen.getCardLayout(GApp.getContext(), R.layout.permission_warning_card_entry, null);
    utils.screen.setCardLayoutButtons(GApp.getContext(), view, getString(R.string.grant_permission), null)
        .findViewById(R.id.cardShareButton).setOnClickListener(new PermissionCardClick(this));
    container.addView(view);

  }
  
  /**
   * Records the permission state before registering, so the listener can compare it against later
   * changes. Any earlier listener is removed first, so only one watches usage-stats changes for
   * the app's package.
   */
  @TargetApi(Build.VERSION_CODES.M)
  private void watchUsagePermission() {
    boolean initialState = PermissionGroup.APPS_USAGE.hasPermission();
    
    stopWatchingUsagePermission();
    UsageModeListener onModeChangedListener = new UsageModeListener(this, initialState);
    usageModeListener = onModeChangedListener;
    AppOpsManager appOps = (AppOpsManager) utils.app.getContext().getSystemService(Context.APP_OPS_SERVICE);
    appOps.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
        "in.zalridor.bi", onModeChangedListener);
  }

  @TargetApi(Build.VERSION_CODES.M)
  private void stopWatchingUsagePermission() {
    // Does nothing when no listener is registered.
    if (usageModeListener == null)
      return;
    AppOpsManager appOps = (AppOpsManager) utils.app.getContext().getSystemService(Context.APP_OPS_SERVICE);
    appOps.stopWatchingMode(usageModeListener);
    usageModeListener = null;
  }

  /**
   * Restarts this screen for the same SIM. FLAG_ACTIVITY_CLEAR_TOP without single-top finishes the
   * existing instance and creates a new one.
   */
  private void relaunchWithSim() {
    Intent intent = new Intent(this, DataActivity.class);

    Bundle bundle = new Bundle(1);
    bundle.putString(SIM_SERIAL, this.simSerial);
    intent.putExtras(bundle);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    utils.ui.navigator.invokeActivity(DataActivity.this, intent);
  }

  /**
   * Reuses the shared custom dialog layout, hiding the title, input field and negative button so
   * that only the info text and one button remain.
   */
  private void showPermissionDialog() {
    
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
    final View inflatedDialog = View.inflate(this, R.layout.custom_dialog, null);
    builder.setView(inflatedDialog);
    
    TextView textTitle = (TextView) inflatedDialog.findViewById(R.id.textTitle);
    TextView textInfo = (TextView) inflatedDialog.findViewById(R.id.textInfo);
    TextView negativeButton = (TextView) inflatedDialog.findViewById(R.id.negativeButton);
    TextView positiveButton = (TextView) inflatedDialog.findViewById(R.id.positiveButton);
    EditText editText = (EditText) inflatedDialog.findViewById(R.id.editText);
    
    textTitle.setVisibility(View.GONE);
    textInfo.setVisibility(View.VISIBLE);
    editText.setVisibility(View.GONE);
    negativeButton.setVisibility(View.GONE);
    
    // Android N and later use a generic manufacturer phrase; older versions name
    // Build.MANUFACTURER.
    String deviceMaker = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? getString(R.string.phone_manufacturer) : Build.MANUFACTURER;
    textInfo.setPadding(0, 30, 0, 0);
    textInfo.setText(getString(R.string.enable_usage_access, deviceMaker));
    positiveButton.setText(R.string.gotIt);

    final AlertDialog dialog = builder.create();
    // The no-title feature must be requested before show().
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    positiveButton.setOnClickListener(new DialogDismissClick(this, dialog));
    dialog.show();
    // Window attributes are set after show(), and the width comes from utils.screen.calculate with
    // 90 and the screen width.
    int width = utils.screen.calculate(90, utils.screen.getScreenWidth(this));
    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
    layoutParams.width = width;
    dialog.getWindow().setAttributes(layoutParams);
    
  }

  /**
   * Acts only when accountKey, the SIM serial and inv_mode are all non-blank, the serial matches
   * this screen and the account data loaded. Unknown modes do nothing.
   */
  private void handleNotificationIntent(String notiKsPrefix) {
    
    Bundle bundle = getIntent().getExtras();
    if (bundle == null)
      return;

    String accountKey = bundle.getString("accountKey");
    String incomingSimSerial = bundle.getString(SIM_SERIAL);
    String incomingInvMode = bundle.getString("inv_mode");
    if (utils.string.isAnyBlank(accountKey, incomingSimSerial, incomingInvMode))
      return;

    if (utils.string.notEquals(incomingSimSerial, simSerial))
      return;

    if (dataAccount == null)
      return;

    switch (incomingInvMode) {
    
      case "noti_aan":
        long bestBalance = dataAccount.getLong("bestBalance");
        // Long.MIN_VALUE marks a missing expiry, and in that case the body leaves out the expiry
        // date.
        long expiry = dataAccount.optLong("expiry", Long.MIN_VALUE);
        
        String dataAlmostOverHeading = getString(R.string.data_almost_over_therefore);
        String settingsStr =          getString(R.string.settings);
        String gotItStr =             getString(R.string.gotIt);
        String neverShowAgainKs =     notiKsPrefix + "d_aan_settings";
        String gotItKs =              notiKsPrefix + "d_aan_got_it";
        Intent settingsIntent =       buildSettingsIntent("noti_d_aan");
        
        Pair<String, String> pair = AccountUtils.getBalance(AccountType.DATA, bestBalance);
        String dataBalance =          getString(R.string.aan_data_balance, 
                                        pair.first + " " + pair.second);
        
        String dataAlmostOverBody =   expiry != Long.MIN_VALUE ? dataBalance + ", " +
                                      getString(R.string._expiring_on_, utils.date.formatDate(expiry, "MMM dd yyyy")) : dataBalance;
        dataAlmostOverBody += "\n" + getString(R.string.dataTips);
        
        showNotificationDialog(dataAlmostOverHeading, dataAlmostOverBody, gotItStr, 
            gotItKs, settingsStr, neverShowAgainKs, settingsIntent);
        
        // Removing accountKey makes a later repaint stop at the blank check, so the dialog appears
        // once per intent.
        getIntent().removeExtra("accountKey");
        break;
        
      case "noti_adbn":
        // Reuses the variables declared in the other case because switch cases share one scope.
        bestBalance = dataAccount.getLong("bestBalance");
        pair = AccountUtils.getBalance(AccountType.DATA, bestBalance);
        
        String headingDataBalance = getString(R.string.data_balance);
        String aanDataBalance =     getString(R.string.data_balance_info, 
                                       pair.first + " " + pair.second);
        String ksPrefix =           notiKsPrefix + "d_adbn_";
        gotItStr =                  getString(R.string.gotIt);
        
        showNotificationDialog(headingDataBalance, aanDataBalance, gotItStr, ksPrefix + "got_it");
        
        getIntent().removeExtra("accountKey");
        break;
    }
    
  }
  
  /**
   * Opens settings with inv_mode set to the given value, e.g. noti_d_aan.
   */
  private Intent buildSettingsIntent(String invMode) {
    
    Intent intent = new Intent(this, SettingsActivity.class);
    
    Bundle bundle = new Bundle(1);
    bundle.putString("inv_mode", invMode);
    
    intent.putExtras(bundle);
    return intent;
  }
  
  @Override
  public Bundle getAoiScreenInitState() {
    Bundle bundle = new Bundle(1);
    bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
    return bundle;
  }

  @Override
  public String getAoiScreenName() {
    return "data";
  }

  @Override
  public void logAction(String action) {
    Bundle bundle = new Bundle(1);
    bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
    logAction(action, bundle);
  }

  @Override
  public void logAction(String action, Bundle bundle) {
    // A null bundle is replaced. sim_type is then written into every logged bundle, overwriting
    // any caller value.
    if (bundle == null)
      bundle = new Bundle(1);
    
    bundle.putString("sim_type", SimCallUtils.getAoiSimName(simSerial));
    super.logAction(action, bundle);
    
  }

}

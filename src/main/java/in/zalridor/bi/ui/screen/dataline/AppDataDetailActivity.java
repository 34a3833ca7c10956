/*
 * Shows one SIM's per-app data usage for a chosen time period, and lets the user change that
 * period, sort, share the app or navigate up. The SIM serial, an optional package and the period
 * mode come from the launch JSON; on recreation the mode comes from saved state instead. loadData
 * turns the mode into a from/to date-stamp pair and requests the page data. onDataLoaded stores
 * the totals and app list in fields, and paintUI inflates the content and builds an AppDataAdapter
 * from those fields, so paintUI relies on onDataLoaded having run first. Static accessors let
 * other classes read and change the mode, map dialog indexes to modes and reach the adapter.
 */
package in.zalridor.bi.ui.screen.dataline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BaseLoaderActivity;
import in.zalridor.mu.ds.Json;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import unnamed.AppDataAdapter;
import unnamed.FancyTimeFormatter;
import unnamed.IconDrawable;
import unnamed.MuEnvironment;
import unnamed.ResponseBugException;
import unnamed.SortClickListener;
import unnamed.TimePeriodClickListener;

public class AppDataDetailActivity extends BaseLoaderActivity {

    private static final MuEnvironment mu = MuEnvironment.get("AppDataDetailActivity");

    /**
     * APP_PKG_NAME and SIM_SERIAL are read from the launch JSON; TIME_PERIOD_MODE is read from it
     * and also from the saved-state bundle.
     */
    public static final String APP_PKG_NAME = "appPkg";
    public static final String SIM_SERIAL = "simSerial";
    public static final String TIME_PERIOD_MODE = "timePeriodMode";
    /**
     * Preset period modes; getDateRange, hasMessage and getMessage treat any other mode string as
     * a single yyyyMMdd date stamp.
     */
    public static final String MODE_TIME_TODAY = "today";
    public static final String MODE_TIME_7_DAYS = "7days";
    public static final String MODE_TIME_30_DAYS = "30days";

    private String simSerial;
    private long totalUsage;
    private long systemApps;
    private long removedApps;
    private long top3AppsDataUsage;
    /**
     * Raw list from the response's appList array, handed unchanged to the adapter.
     */
    private List appList;
    private String timePeriodMode;
    /**
     * Null until the first paintUI, which is why the start, stop and destroy hooks check it before
     * touching the ad timer.
     */
    private AppDataAdapter adapter;
    private RecyclerView recyclerView;
    private ViewGroup contentView;
    /**
     * Set after the first uninstall-triggered share, so the uninstall path shares at most once per
     * activity instance.
     */
    private boolean shareDone;
    /**
     * Optional package from the launch JSON; only the first adapter receives it, because setupList
     * clears it afterwards.
     */
    private String appPkg;

    @Override
    public MuEnvironment getMu() {
        return mu;
    }

    @Override
    public String getAoiScreenName() {
        return "app_det";
    }

    /**
     * Returns false without further setup when the base class refuses creation. A saved bundle
     * takes priority over the launch JSON, so a recreated screen keeps the period the user last
     * picked; a fresh launch without a mode defaults to the last 7 days.
     */
    @Override
    public boolean onMuCreate(Bundle savedState, Json json) {
        if(!super.onMuCreate(savedState, json)) {
            return false;
        }

        setupToolbar(getString(R.string.app_data), true);
        simSerial = json.getString(SIM_SERIAL);
        appPkg = json.optString(APP_PKG_NAME, null);
        if(savedState != null) {
            timePeriodMode = savedState.getString(TIME_PERIOD_MODE);
        } else {
            timePeriodMode = json.optString(TIME_PERIOD_MODE, MODE_TIME_7_DAYS);
        }
        return true;
    }

    @Override
    public void onMuOptionsItemSelected(MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.share) {
            logAction("act_shr");
            mu.screen.shareApp(AppDataDetailActivity.this);

        } else if (menuItem.getItemId() == android.R.id.home) {
            logAction("hm_bck");
            // Up navigation returns to the parent screen carrying the SIM serial as fragmentTag,
            // this screen's name and the current time, so the extras are attached before
            // navigateUpTo.
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            Bundle extras = new Bundle(3);
            extras.putString("fragmentTag", simSerial);
            extras.putString("inv_mode", getAoiScreenName());
            extras.putLong("inv_time", mu.date.getTime());
            upIntent.putExtras(extras);
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    @Override
    public void onMuCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_app_details, menu);
        // The icon is set on item 0 by position, which assumes the share entry comes first in
        // menu_app_details.
        IconDrawable shareIcon = new IconDrawable(this, "mu", R.string.i_share, 25,
                R.color.white);
        menu.getItem(0).setIcon(shareIcon);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current period so onMuCreate can restore it on recreation instead of falling
        // back to the launch default.
        outState.putString(TIME_PERIOD_MODE, timePeriodMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMuStart() {
        super.onMuStart();

        if (adapter != null) {
            adapter.resumeAdTimer();
        }
    }

    @Override
    public void onMuStop() {

        if (adapter != null) {
            adapter.pauseAdTimer();
        }

        super.onMuStop();
    }

    @Override
    public void onMuDestroy() {

        if (adapter != null) {
            adapter.destroyAd();
        }
        super.onMuDestroy();
    }

    @Override
    public void loadData() {
        // The wait view stays up and the content stays hidden until paintUI swaps them back.
        containerWait.setVisibility(View.VISIBLE);
        containerContent.setVisibility(View.GONE);

        // Example: in 7-day mode fromDate is the stamp of six days back and toDate is today's,
        // which gives seven days inclusive.
        Pair dateRange = getDateRange(timePeriodMode);
        String fromDate = (String) dateRange.first;
        String toDate = (String) dateRange.second;
        dataLoadReqId = mu.ui.umbrella.getAppUsagePageData(mu, this, simSerial, fromDate, toDate);
    }

    @Override
    public void onDataLoaded(Json json) {
        mu.log.trace("Received Response {}", json);
        // Totals are read as longs from the appUsagePageData object; setupList later passes them
        // and appList to the adapter.
        Json appUsagePageData = json.optJson("appUsagePageData");

        totalUsage = appUsagePageData.getLong("totalUsage");
        systemApps = appUsagePageData.getLong("systemApps");
        removedApps = appUsagePageData.getLong("removedApps");
        top3AppsDataUsage = appUsagePageData.getLong("top3AppsDataUsage");
        appList = appUsagePageData.optNewJsonArray("appList");
    }

    @Override
    public void paintUI() {

        containerWait.setVisibility(View.GONE);
        containerContent.setVisibility(View.VISIBLE);

        // Inflated without attaching, then added after removeAllViews, so a repeat paint after an
        // uninstall reload replaces the previous content rather than stacking a second copy.
        contentView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.content_app_details, containerContent, false);

        containerContent.removeAllViews();
        containerContent.addView(contentView);

        setupList();
    }

    @Override
    public void onMuEvent(String aoiName, Json json) {

        // An uninstall event logs the removed package and reloads the usage data so the list
        // reflects the change; every other event goes to the base class.
        if (mu.string.equals(aoiName, "Android.AppUninstall")) {

            String pckgToUninstall = json.getString("packageName");
            Bundle extras = new Bundle(1);
            extras.putString("pckg", pckgToUninstall);
            logAction("app_uns", extras);
            reloadAfterUninstall();

        } else {
            super.onMuEvent(aoiName, json);
        }
    }

    /**
     * Shows the time period options (today, last 7 days, last 30 days) in a dialog
     */
    public void showTopApps() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppDataDetailActivity.this);

        dialogBuilder.setItems(R.array.usage_time_options,
                new TimePeriodClickListener(this)).create();
        dialogBuilder.show();
    }

    /**
     * @param mode: Depending on this mode from and to date is set
     * @return: {@link android.util.Pair} with from Date and to Date
     */
    private Pair getDateRange(String mode) {
        String fromDate;
        String toDate;

        // Ranges end today and include it: 7 days starts at the beginning of the day 6 days back
        // and 30 days at 29 days back, so today plus 6 earlier days makes 7.
        switch (mode) {
            case MODE_TIME_TODAY:
                fromDate = mu.date.getDateStampToday();
                toDate = mu.date.getDateStampToday();
                break;

            case MODE_TIME_7_DAYS:
                fromDate = mu.date.getDateStamp(mu.date.getBeginningOfBackDay(6));
                toDate = mu.date.getDateStampToday();
                break;

            case MODE_TIME_30_DAYS:
                fromDate = mu.date.getDateStamp(mu.date.getBeginningOfBackDay(29));
                toDate = mu.date.getDateStampToday();
                break;

            default:
                // Any other mode is taken as a yyyyMMdd stamp for a single day. An unparseable
                // value is reported through codeBug but is still used as both ends of the range.
                fromDate = mode;

                if (!isValidDateStamp(fromDate)) {
                    mu.codeBug(new ResponseBugException("Invalid DateStamp: " + fromDate));
                }

                toDate = fromDate;
                break;
        }

        return Pair.create(fromDate, toDate);
    }

    // Returns true if string has a valid format as required by our date stamp handling.
    private boolean isValidDateStamp(String timeStampDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        try {
            formatter.parse(timeStampDate);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public boolean hasMessage() {

        // True only for the three preset modes; a date-stamp mode returns false.
        switch (timePeriodMode) {
            case MODE_TIME_TODAY:
            case MODE_TIME_7_DAYS:
            case MODE_TIME_30_DAYS:
                return true;

            default:
                return false;
        }
    }

    /**
     * @return: {@link String} label for the time period such as {@code today, last 7 days,
     * last 30 days, or specific date}
     */
    public String getMessage() {

        String label = null;

        switch (timePeriodMode) {
            case MODE_TIME_TODAY:
                // Indexes 0, 1 and 2 of usage_time_options are the same entries the period dialog
                // lists, in the order modeForIndex expects.
                label = getResources().getStringArray(R.array.usage_time_options)[0];
                break;

            case MODE_TIME_7_DAYS:
                label = getResources().getStringArray(R.array.usage_time_options)[1];
                break;

            case MODE_TIME_30_DAYS:
                label = getResources().getStringArray(R.array.usage_time_options)[2];
                break;

            default:
                // A date-stamp mode equal to today's stamp gets the plain today label; other
                // stamps are converted to a Date and formatted by FancyTimeFormatter.
                if (mu.string.equals(timePeriodMode, mu.date.getDateStampToday())) {
                    label = mu.screen.getString(R.string.today);
                } else {
                    label = FancyTimeFormatter.getFancyDate((mu.date.getDateByDateStamp
                            (timePeriodMode)).getTime());
                }
                break;
        }

        return label;
    }

    /**
     * Maps the index picked in the time period dialog to its time period mode
     */
    private String modeForIndex(int which) {
        // The order must match usage_time_options: 0 is today, 1 is seven days and 2 is thirty
        // days. Any other index throws ResponseBugException.
        switch (which) {
            case 0:
                return MODE_TIME_TODAY;

            case 1:
                return MODE_TIME_7_DAYS;

            case 2:
                return MODE_TIME_30_DAYS;

            default:
                throw new ResponseBugException("Invalid Switch selection");
        }
    }

    public void showSortMenu() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppDataDetailActivity.this);

        dialogBuilder.setItems(R.array.options,
                new SortClickListener(this)).create();
        dialogBuilder.show();
    }

    private void setupList() {
        mu.log.debug("setting app details");

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // A fresh adapter is built on each paint from the fields onDataLoaded filled.
        adapter = new AppDataAdapter(this, totalUsage,
                top3AppsDataUsage, systemApps, removedApps, appList, appPkg);
        recyclerView.setAdapter(adapter);
        // Cleared so that later rebuilds, such as after an uninstall reload, do not pass the
        // launch package again.
        appPkg = null;
    }

    public void scrollListTo(int position) {
        // Works only after setupList has run, since recyclerView is null before the first paint.
        recyclerView.scrollToPosition(position);
    }

    /**
     * These static accessors expose private state of a given instance to other classes;
     * setTimePeriodMode returns the value it stored.
     */
    public static String getTimePeriodMode(AppDataDetailActivity appDetailActivity) {
        return appDetailActivity.timePeriodMode;
    }

    public static String getModeForIndex(AppDataDetailActivity appDetailActivity, int which) {
        return appDetailActivity.modeForIndex(which);
    }

    public static String setTimePeriodMode(AppDataDetailActivity appDetailActivity, String
            timePeriodMode) {
        appDetailActivity.timePeriodMode = timePeriodMode;
        return timePeriodMode;
    }

    public static AppDataAdapter getAdapter(AppDataDetailActivity appDetailActivity) {
        return appDetailActivity.adapter;
    }

    /**
     * Registers for Android.AppUninstall, the event onMuEvent handles.
     */
    public void subscribeUninstallEvents() {
        mu.eventBus.subscribe(this, "Android.AppUninstall");
    }

    private void reloadAfterUninstall() {
        loadData();
        // Reloads on every uninstall but shares only on the first, guarded by shareDone.
        if (!shareDone) {
            mu.screen.shareApp(AppDataDetailActivity.this);
            shareDone = true;
        }
    }

    public static MuEnvironment getLogger() {
        return mu;
    }

}

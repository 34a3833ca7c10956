/*
 * Shows a horizontally swipeable set of deduction entries with a date header for the selected one.
 * onMuCreate reads the chosen entry and the full list from the launch map, finds the chosen
 * entry's position by its eventTs, draws its header and requests active accounts for its serial.
 * The pager is built only when that request succeeds in onMuResponse. items and currentPage are
 * shared state: onPageSelected moves currentPage and redraws the header, and removeItem drops an
 * entry from items and from the pager at the same index so the two stay aligned.
 */
package in.zalridor.bi.ui.screen.moneyline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.base.ParcelableJson;
import in.zalridor.bi.base.ParcelableJsonArray;
import in.zalridor.bi.ui.base.BaseActivity;
import in.zalridor.mu.ds.Json;
import in.zalridor.mu.ds.JsonArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResponseCode;
import unnamed.FancyTimeFormatter;
import unnamed.DeductionDetailFragment;
import unnamed.DeductionPagerAdapter;
import unnamed.MuEnvironment;
import unnamed.ValueSource;

public class DeductionDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

  private static final MuEnvironment log = MuEnvironment.get("DeductionDetailActivity");

  public static final String DED_DETAIL_PARCEL = "dedDetailParcel";
  public static final String DED_LIST_PARCEL = "dedListParcel";

  private ViewPager pager;
  /**
   * Holds the Json entries in pager order; page index N shows items.get(N).
   */
  private List items;
  private String serial;
  /**
   * Stays -1 until onMuCreate sets it from indexOfEvent.
   */
  private int currentPage = -1;
  private JsonArray accounts;
  /**
   * Lets onMuResponse tell the accounts reply apart from other replies, which go to the base
   * class.
   */
  private int accountsRequestId;

  @Override
  public MuEnvironment getMu() {
    return log;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json muMap) {
    // Checked before super.onMuCreate, so an empty launch map fails before any base setup runs.
    log.asserT(!muMap.isEmpty(), "Intent bundle cannot be null");
    if (!super.onMuCreate(savedInstanceState, muMap)) return false;

    ParcelableJsonArray listParcel = (ParcelableJsonArray) muMap.opt(DED_LIST_PARCEL);
    ParcelableJson detailParcel = (ParcelableJson) muMap.opt(DED_DETAIL_PARCEL);
    // Both parcels are required; the list supplies the pages and the detail picks the starting
    // page.
    boolean b = detailParcel != null && listParcel != null;
    log.asserT(b, "Illegal State");

    Json currentDeduction = detailParcel.toJson();
    log.log.trace("Received Deduction {}", currentDeduction);

    // Null when absent; the value is used both for the accounts request and for the up-navigation
    // bundle.
    this.serial = currentDeduction.optString("serial", null);

    items = listParcel.toJsonArray();

    // Computed before the pager exists and applied later in setupPager.
    currentPage = indexOfEvent(currentDeduction);
    setupToolbar("", "", true);
    setScreen(R.layout.activity_mu_deduction_detail);
    showHeader(currentDeduction);
    this.accountsRequestId = log.ui.vaaduka.getActiveAccounts(log, this, serial);

    log.eventBus.post(log, "UiEvent.FeedbackAction.EventId", new Json());
    return true;
  }

  @Override
  public void onMuOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      logAction("hm_bck");
      // The parent intent carries the serial, this screen's name and the current time so the
      // parent can restore its state.
      Intent upIntent = NavUtils.getParentActivityIntent(this);
      Bundle bundle = new Bundle(4);
      bundle.putString("simSerial", this.serial);
      bundle.putString("inv_mode", getAoiScreenName());
      bundle.putLong("inv_time", log.date.getTime());
      upIntent.putExtras(bundle);
      NavUtils.navigateUpTo(this, upIntent);
    }
  }

  @Override
  public void onMuResponse(int requestId, ResponseCode status, Json response) {
    if (status != ResponseCode._SUCCESS_) {
      super.onMuResponse(requestId, status, response);
      return;
    }

    if (requestId == accountsRequestId) {
      this.accounts = response.optNewJsonArray("accounts");
      // accounts is set before setupPager runs, so checkLaunchState already returns it once pages
      // are created.
      setupPager();
    } else
      super.onMuResponse(requestId, status, response);
  }

  private void setupPager() {
    List pages = buildPages(items);
    DeductionPagerAdapter adapter = new DeductionPagerAdapter(this, getSupportFragmentManager(), pages);
    pager = (ViewPager) findViewById(R.id.pager);
    ViewGroup.LayoutParams lp = pager.getLayoutParams();
    // Width is the screen width less 40dp; for example, if dpToPx(40) gives 120 on a 1080-pixel
    // screen, the pager is 960 pixels wide.
    lp.width = log.screen.getScreenWidth(this) - log.screen.dpToPx(40);
    pager.setLayoutParams(lp);
    pager.setAdapter(adapter);
    // Keeps up to three pages on each side of the current one alive instead of recreating them
    // while swiping.
    pager.setOffscreenPageLimit(3);
    pager.addOnPageChangeListener(this);

    pager.setCurrentItem(currentPage);
  }

  public JsonArray checkLaunchState() {
    return accounts;
  }

  /**
   * Matches by eventTs and returns the first entry with the same value, or 0 when none matches; an
   * entry without eventTs is treated as Long.MIN_VALUE.
   */
  private int indexOfEvent(Json movement) {
    long eventTs = movement.optLong("eventTs", Long.MIN_VALUE);
    for (Json item : (List<Json>) items) {
      long ts = item.optLong("eventTs", Long.MIN_VALUE);
      if (ts == eventTs) {
        return items.indexOf(item);
      }
    }
    return 0;
  }

  private void showHeader(Json deduction) {
    ValueSource valueType = (ValueSource) deduction.opt("valueType");
    long ts = deduction.optLong("eventTs", Long.MIN_VALUE);
    // CHECKS_OUT and ESTIMATED entries get the future-date prefix; every other value type gets the
    // past-date prefix.
    String valueString = (valueType.equals(ValueSource.CHECKS_OUT) || valueType.equals(ValueSource.ESTIMATED)) ? getString(
        R.string.activity_headerdate_future_prefix) : getString(R.string.activity_headerdate_nofuture_prefix);

    String title = FancyTimeFormatter.getFancyDay(ts) + ", " + FancyTimeFormatter.getFancyTime(ts);

    TextView value = (TextView) findViewById(R.id.date_cardtitle);
    TextView prefix = (TextView) findViewById(R.id.date_cardprefix);
    prefix.setText(valueString);
    value.setText(title);
  }

  /**
   * Tags each page by position: the first is "left", the last "right", the others "mid", and a
   * single entry is "loner". For example, three entries give left, mid, right; an empty list gives
   * no pages.
   */
  private List buildPages(List items) {
    List fragments = new ArrayList();
    int index = 0;
    String type = "left";

    for (Object cItem : items) {

      if (index == 0) {
        type = "left";
        if (items.size() == 1) type = "loner";
      } else if (index == (items.size() - 1)) type = "right";
      else type = "mid";

      fragments.add(DeductionDetailFragment.newInstance(type, (Json) cItem));
      index++;
    }
    return fragments;
  }

  /**
   * Finds the index through the same eventTs lookup, then removes it from both items and the
   * adapter so page indexes keep matching items.
   */
  public void removeItem(Json item) {
    int index = indexOfEvent(item);
    DeductionPagerAdapter adapter = (DeductionPagerAdapter) pager.getAdapter();
    items.remove(index);
    DeductionPagerAdapter.removePageAt(adapter, pager, index);
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  @Override
  public void onPageSelected(int index) {
    // Logged as a 1-based page number while currentPage stays 0-based.
    log.log.trace("Navigating to page {}", (index + 1));
    this.currentPage = index;
    Object obj = items.get(index);
    Json deduction = (Json) obj;
    logAction("ded_swiped");
    showHeader(deduction);
  }

  @Override
  public String getAoiScreenName() {
    return "ded_detail";
  }
}

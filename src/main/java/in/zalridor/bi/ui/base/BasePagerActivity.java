/*
 * Hosts a tabbed ViewPager of MuFragment3 pages on top of the launch gating. setScreen inflates
 * the tab and pager stubs, builds the adapter and custom tab views, selects the default page,
 * resets stay times and installs the page listener. The tab and page listeners receive this
 * activity. currentPage and previousPage drive isCurrentPage and isPreviousPage, and the start and
 * stop callbacks send visibility hints to the current page. Per-fragment stay times build up
 * through reportFragmentStayTime and are handed out, then reset, by getAoiScreenExitState. Methods
 * that read adapter or stayTimes directly need setScreen to have run first.
 */
package in.zalridor.bi.ui.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.reusable.customview.MuCircleView;
import in.zalridor.mu.ds.Json;

import java.util.List;

import unnamed.PagerTabSelectionListener;
import unnamed.PagerPageChangeListener;
import unnamed.MuFragment3;
import unnamed.MuPagerAdapter;
import unnamed.FontType;
import unnamed.AppLocale;
import unnamed.MuEnvironment;

public abstract class BasePagerActivity extends BaseActivity {
  public int currentPage;     // Fragment currently selected position
  public boolean recreated;   // True if the activity is re-created from a saved state

  private int previousPage;
  /**
   * Stay times accumulated per fragment tag since the last exit-state read.
   */
  private Bundle stayTimes;
  private MuEnvironment mu;
  protected MuPagerAdapter adapter;
  public static final String CURRENT_PAGE = "currentPage";

  public BasePagerActivity() {
    super();
    this.mu = getMu();
  }

  /**
   * Returns a copy of the accumulated times and starts a fresh bundle. Each exit report therefore
   * covers only the time since the previous one.
   */
  @Override
  public Bundle getAoiScreenExitState() {
    if (adapter == null || stayTimes == null) {
      return super.getAoiScreenExitState();
    }

    Bundle tmp = new Bundle();
    tmp.putAll(stayTimes);
    initStayTimes(stayTimes.size());
    return tmp;
  }

  @Override
  public boolean onMuCreate(Bundle savedInstanceState, Json bundle) {
    // Set only for a restore from saved state, and cleared again in onMuDestroy.
    if (savedInstanceState != null) {
      recreated = true;
    }
    return super.onMuCreate(savedInstanceState, bundle);
  }

  @Override
  public void onMuStart() {
    super.onMuStart();

    // The adapter stays null until setScreen runs, so no hint is sent before that.
    if (adapter != null) {
      MuFragment3 frag = adapter.getFragmentByPosition(currentPage);
      if (frag != null) {
        frag.onUserVisibleHint(true);
      }
    }
  }

  @Override
  public void onMuStop() {
    super.onMuStop();

    if (adapter != null) {
      MuFragment3 frag = adapter.getFragmentByPosition(currentPage);
      if (frag != null) {
        frag.onUserVisibleHint(false);
      }
    }
  }

  @Override
  public void onMuDestroy() {
    recreated = false;
    super.onMuDestroy();
  }

  @Override
  public void onMuLocaleChange(AppLocale oldLocale, AppLocale newLocale) {
    // We don't want to re-create activity when same locale code is chosen again
    if (oldLocale != newLocale) {
      // The page is passed on so the recreated activity can reopen the same tab.
      mu.log.trace("Recreating activity on locale change, currentPage: {}", currentPage);
      recreateWithSameArgs(currentPage);
    }
  }

  /**
   * Exposes this activity's private environment to code outside the class.
   */
  public static MuEnvironment getMuOf(BasePagerActivity activity) {
    return activity.mu;
  }

  public void setScreen(List<MuFragment3> allFragments, boolean supportsTabCounters, int defaultPage) {
    ViewStub viewStubTab = (ViewStub) findViewById(R.id.vs_tabs);
    viewStubTab.setLayoutResource(supportsTabCounters ? R.layout.tabs_with_counters : R.layout.tab);
    TabLayout tabLayout = (TabLayout) viewStubTab.inflate();

    ViewStub viewStubPager = (ViewStub) findViewById(R.id.vs_pager);
    viewStubPager.setLayoutResource(R.layout.pager);

    adapter = new MuPagerAdapter(getSupportFragmentManager(), allFragments);

    ViewPager pager = (ViewPager) viewStubPager.inflate();
    pager.setAdapter(adapter);
    // Tabs must exist before setUpTabLayout, which fetches each one by index.
    tabLayout.setupWithViewPager(pager); // attach pager with custom tab layout

    // Set custom view on each tab i.e. font of the text
    setUpTabLayout(allFragments, tabLayout, defaultPage, pager);
    // Passing false jumps to the page without a smooth-scroll animation.
    pager.setCurrentItem(defaultPage, false);

    // Both markers start on the default page, so at first isPreviousPage and isCurrentPage agree.
    previousPage = defaultPage;
    currentPage = defaultPage;

    // Reset the stay times for all pages
    initStayTimes(allFragments.size());
    addPageListener(pager);
  }

  public void setUpTabLayout(List<MuFragment3> allFragments, TabLayout tabLayout, int defaultPage, ViewPager pager) {
    for (int i = 0; i < allFragments.size(); i++) {
      String tabTitle = allFragments.get(i).getPageTitle();
      FontType tabFont = allFragments.get(i).getTabFont();

      ViewGroup tabHolder = (ViewGroup) View.inflate(this, R.layout.tab_view, null);
      TextView tvTab = (TextView) tabHolder.findViewById(R.id.ttv_tab);
      tvTab.setText(tabTitle);

      // Only the MU font gets size 18. Other fonts keep the layout's size.
      if (tabFont == FontType.MU) {
        tvTab.setTextSize(18);
      }
      tvTab.setTypeface(tabFont.getTypeface(this));

      // add custom view on each tab
      TabLayout.Tab tab = tabLayout.getTabAt(i);  // get each tab using tabLayout.getTabAt(i)
      tab.setCustomView(tabHolder); // sets the custom  view on each tab
      tab.setText(tabTitle);
    }
    // A single selection listener is set, bound to this activity and the pager.
    tabLayout.setOnTabSelectedListener(new PagerTabSelectionListener(this, pager));
  }

  private void addPageListener(ViewPager pager) {
    pager.addOnPageChangeListener(new PagerPageChangeListener(this));
  }

  protected int getFragmentPositionForTag(List<MuFragment3> allFragments, String fragTag) {
    for (int i = 0; i < allFragments.size(); i++) {
      MuFragment3 frag = allFragments.get(i);
      if (mu.string.equals(fragTag, frag.getFragmentTag())) {
        return i;
      }
    }
    // An unknown or null tag falls back to the first page.
    return 0;
  }

  public void setTabCounter(int pagePosition, int count) {
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_tabs);
    TabLayout.Tab tab = tabLayout.getTabAt(pagePosition);
    // This assumes the tab's custom view contains the counter view, which is found in the counter
    // tab layout.
    MuCircleView mcvCounter = (MuCircleView) tab.getCustomView().findViewById(R.id.mcv_tab_counter);
    // A zero or negative count hides the badge instead of showing it.
    if (count <= 0) {
      mcvCounter.setVisibility(View.GONE);

    } else {
      mcvCounter.setVisibility(View.VISIBLE);
      mcvCounter.setText(String.valueOf(count));
      mcvCounter.setTextFont(FontType.RL.name());
    }
  }

  private void hideTabCounter(int pagePosition) {
    TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_tabs);
    TabLayout.Tab tab = tabLayout.getTabAt(pagePosition);
    MuCircleView mcvCounter = (MuCircleView) tab.getCustomView().findViewById(R.id.mcv_tab_counter);
    mcvCounter.setVisibility(View.GONE);
  }


  private void initStayTimes(int allFragmentCount) {
    stayTimes = new Bundle(allFragmentCount);
  }

  public void reportFragmentStayTime(String fragTag, long stayTime) {
    // getLong gives 0 for a missing tag, so a tag reported at 1000 and then 500 holds 1500.
    long existing = stayTimes.getLong(fragTag);
    stayTimes.putLong(fragTag, existing + stayTime);
  }

  public boolean isCurrentPage(MuFragment3 muFragment){
    int pagePossition = adapter.getFragmentPosition(muFragment);
    return currentPage == pagePossition;
  }

  public boolean isPreviousPage(MuFragment3 muFragment){
    int pagePossition = adapter.getFragmentPosition(muFragment);
    return previousPage == pagePossition;
  }

  protected String getCurrentFragmentTag() {
    MuFragment3 frag = (MuFragment3) adapter.getFragmentByPosition(currentPage);
    return frag.getFragmentTag();
  }

  /**
   * Returns the value it was given unchanged.
   */
  public static int setPreviousPage(BasePagerActivity activity,int previousPage) {
    activity.previousPage = previousPage;
    return previousPage;
  }

  public static void hideTabCounterOf(BasePagerActivity activity, int pagePosition) {
    activity.hideTabCounter(pagePosition);
  }

}

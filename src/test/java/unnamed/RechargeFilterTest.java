package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.zalridor.bi.ui.screen.recharge.RechargeBrowserActivity;
import in.zalridor.mu.ds.Json;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The browser's plan filters: a plan matches a type by its tags, a validity range by its validity
 * (in ms) in whole days, a price range by its rc, and NEW by its "new" flag.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeFilterTest {

  private static final long DAY = 86400000L;

  private static Json plan(int rc, long validityDays, boolean isNew, String... tags) {
    Json plan = new Json();
    plan.put("rc", rc);
    plan.put("validity", validityDays * DAY);
    plan.put("new", isNew);
    Json holder = new Json("{\"tags\":[]}");
    for (String tag : tags) holder.optNewJsonArray("tags").add(tag);
    plan.put("tags", holder.optNewJsonArray("tags"));
    return plan;
  }

  @Test
  public void typeFiltersMatchThePlansTags() {
    Json plan = plan(149, 24, false, "VOICE", "4G");
    assertTrue(RechargeFilter.matches(plan, RechargeFilter.DATA_4G));
    assertTrue(RechargeFilter.matches(plan, RechargeFilter.VOICE));
    assertFalse(RechargeFilter.matches(plan, RechargeFilter.DATA_3G));
  }

  @Test
  public void validityFiltersSplitAtSevenAndTwentySevenDays() {
    assertTrue(RechargeFilter.matches(plan(11, 0, false), RechargeFilter.VAL_SHORT));
    assertTrue(RechargeFilter.matches(plan(11, 6, false), RechargeFilter.VAL_SHORT));
    assertTrue(RechargeFilter.matches(plan(11, 7, false), RechargeFilter.VAL_MEDIUM));
    assertTrue(RechargeFilter.matches(plan(11, 27, false), RechargeFilter.VAL_MEDIUM));
    assertTrue(RechargeFilter.matches(plan(11, 28, false), RechargeFilter.VAL_LONG));
    assertFalse(RechargeFilter.matches(plan(11, 28, false), RechargeFilter.VAL_MEDIUM));
  }

  @Test
  public void priceFiltersSplitAtOneHundredAndThreeHundredRupees() {
    assertTrue(RechargeFilter.matches(plan(99, 0, false), RechargeFilter.RS_LOW));
    assertTrue(RechargeFilter.matches(plan(100, 0, false), RechargeFilter.RS_MEDIUM));
    assertTrue(RechargeFilter.matches(plan(300, 0, false), RechargeFilter.RS_MEDIUM));
    assertTrue(RechargeFilter.matches(plan(301, 0, false), RechargeFilter.RS_HIGH));
    assertFalse(RechargeFilter.matches(plan(301, 0, false), RechargeFilter.RS_MEDIUM));
  }

  @Test
  public void newMatchesOnlyPlansMarkedNew() {
    assertTrue(RechargeFilter.matches(plan(199, 28, true), RechargeFilter.NEW));
    assertFalse(RechargeFilter.matches(plan(199, 28, false), RechargeFilter.NEW));
  }

  @Test
  public void anOffnetSubtypeTagPreselectsTheOffnetFilter() {
    assertEquals(List.of("OFFNET"), RechargeFilter.getFilterNamesForAccSubtype(Arrays.asList("offnet")));
  }

  @Test
  public void theHeaderCountsOnlyThePlansThatMatchTheFilters() {
    RechargeBrowserActivity activity = Robolectric.buildActivity(RechargeBrowserActivity.class).get();
    List<Json> plans = List.of(plan(49, 0, false), plan(99, 0, false), plan(149, 0, false),
        plan(199, 0, false), plan(399, 0, false));
    RechargePlanAdapter adapter = new RechargePlanAdapter(activity, "9845001122", "AT", "KA",
        "prepaid", SuggestionCategory.TOPUP, null, plans, List.of(RechargeFilter.RS_LOW),
        Long.MIN_VALUE);
    RecyclerView.ViewHolder header =
        adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
    adapter.onBindViewHolder(header, 0);

    TextView title = header.itemView.findViewById(R.id.infoTitleView);
    assertEquals("2 of 5 plans", title.getText().toString());
  }
}

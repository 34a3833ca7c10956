package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.zalridor.bi.ui.screen.recharge.RechargePlanSearchActivity;
import in.zalridor.mu.ds.Json;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanWithTagsHolderTest {

  /** A plan marked new, as the search results show it, carries the NEW tag. */
  @Test
  public void aNewPlanShowsTheNewTag() {
    // The settings the UI half gets from the background one in the handshake.
    AppStateManager app = (AppStateManager) MuEnvironment.get("PlanWithTagsHolderTest").app;
    Json configs = app.snapshotConfigs();
    configs.put("GLOBAL_SETTING", new Json());
    app.restoreConfigs(configs);
    RechargePlanSearchActivity activity = Robolectric.buildActivity(RechargePlanSearchActivity.class).get();
    PlanSearchAdapter adapter = new PlanSearchAdapter(activity, activity, "9845001122", "AT", "KA", "prepaid",
        List.of(new Json("{\"new\":true,\"rc\":149}")), false);
    RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
    adapter.onBindViewHolder(holder, 0);

    TextView tag = (TextView) ((PlanWithTagsHolder) holder).tagsContainer.getChildAt(0);
    assertEquals(activity.getString(R.string.new_star), tag.getText().toString());
  }
}

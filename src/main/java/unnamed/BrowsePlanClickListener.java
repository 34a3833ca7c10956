/*
 * Handles a tap on a browse-plans control. It logs the tap under the given source with the extras,
 * then asks the landing screen to open the plan browser for the stored plan URL, passing no
 * category and no item list.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.landing.LandingActivity;

public final class BrowsePlanClickListener extends MuClickListener {

  final LandingActivity activity;
  final String source, planUrl;
  final Bundle extras;

  public BrowsePlanClickListener(LandingActivity activity, String source, Bundle extras,
      String planUrl) {

    this.activity = activity;
    this.source = source;
    this.extras = extras;
    this.planUrl = planUrl;
  }

  @Override public void onMuClick(View v) {
    activity.logAction(source, "brw_plan", extras);
    LandingActivity.openPlanBrowser(activity, null, null, planUrl);
  }

}

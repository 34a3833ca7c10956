/*
 * Handles a tap on the data recommendation. It logs "rmd_data" with the source and extras, then
 * opens the plan browser in the DATA category with the stored items and title.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.landing.LandingActivity;

import java.util.ArrayList;

public final class RmdDataClickListener extends MuClickListener{
  final LandingActivity activity;
  final String source, dataTitle;
  final Bundle extras;
  final ArrayList items;

  public RmdDataClickListener(LandingActivity activity, String source, Bundle extras,
      ArrayList items, String dataTitle) {

    this.activity = activity;
    this.source = source;
    this.extras = extras;
    this.items = items;
    this.dataTitle = dataTitle;
  }

  @Override public void onMuClick(View v) {
    activity.logAction(source, "rmd_data", extras);
    LandingActivity.openPlanBrowser(activity, SuggestionCategory.DATA, items,
        dataTitle);
  }


}

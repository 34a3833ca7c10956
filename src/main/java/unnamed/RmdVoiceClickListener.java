/*
 * Handles a tap on the voice recommendation. It logs "rmd_voice", then either shows a
 * not-supported toast or opens the plan browser in the CALLING category with the stored items and
 * title.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.landing.LandingActivity;

import java.util.ArrayList;

public final class RmdVoiceClickListener extends MuClickListener {

  final LandingActivity activity;
  final String source, title;
  final ArrayList items;
  final Bundle extras;
  /**
   * When true, a tap never opens the browser, and items and title go unused.
   */
  final boolean toastOnly;

  public RmdVoiceClickListener(LandingActivity activity, String source, Bundle extras,
      boolean toastOnly, ArrayList items, String title) {

    this.activity = activity;
    this.source = source;
    this.extras = extras;
    this.toastOnly = toastOnly;
    this.items = items;
    this.title = title;
  }

  @Override public void onMuClick(View v) {
    activity.logAction(source, "rmd_voice", extras);

    if (toastOnly)
      LandingActivity.checkLaunchState()
          .screen.showToast(R.string.on_nw_rmd_nt_supported);
    else
      LandingActivity.openPlanBrowser(activity, SuggestionCategory.CALLING,
          items, title);
  }

}

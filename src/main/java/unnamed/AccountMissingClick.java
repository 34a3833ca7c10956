/*
 * Click handler that logs an "acc_miss" action on the tracker activity and then opens the
 * accessibility settings through the activity's static helper.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class AccountMissingClick extends MuClickListener {

  final TalktimeActivity activity;


  public AccountMissingClick(final TalktimeActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onMuClick(final View view) {
    activity.logAction("acc_miss");
    TalktimeActivity.openAccessibilitySettingsStatic(activity);
  }
}

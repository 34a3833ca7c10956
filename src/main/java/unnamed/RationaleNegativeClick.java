/*
 * Negative-button listener for a permission rationale dialog: it logs the "neg" choice, shows a
 * permission-not-granted toast and finishes the activity, so the screen closes without the
 * permission.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import in.zalridor.bi.ui.screen.tracker.TalktimeActivity;

public final class RationaleNegativeClick implements DialogInterface.OnClickListener {

  final TalktimeActivity activity;
  final Bundle extras;


  public RationaleNegativeClick(final TalktimeActivity activity, final Bundle extras) {
    this.activity = activity;
    this.extras = extras;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    activity.logAction("d_rationale", null, "neg", extras);
    TalktimeActivity.checkLaunchState().screen.showToast(R.string.permission_not_granted);
    activity.finish();
  }
}

/*
 * Skips the update screen on click: marks the update dialog as shown, logs "exp", starts
 * LandingActivity in a fresh task and finishes the update activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import in.zalridor.bi.ui.screen.landing.LandingActivity;
import in.zalridor.bi.ui.screen.update.UpdateAppActivity;

public final class UpdateSkipClick extends MuClickListener {
  final UpdateAppActivity activity;
  
  public UpdateSkipClick(UpdateAppActivity activity) {
    this.activity = activity;
  }
	
	@Override
	public void onMuClick(View v) {

		UpdateAppActivity.checkLaunchState().ui.uiSettings.setUpdateDialogShown();
    activity.logAction("exp");
		Intent intent = new Intent(activity, LandingActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK; the pair clears the existing task
		// so back cannot return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UpdateAppActivity.checkLaunchState().ui.navigator.invokeActivity(activity, intent);
    activity.finish();
	}
}

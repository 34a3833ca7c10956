/*
 * Handles the OK button on the accessibility error screen: it logs "ok" and asks the shared
 * navigator to restart the app UI from this activity.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.error.AccErrorActivity;

public final class AccErrorOkClickListener extends MuClickListener {
	
	final AccErrorActivity activity;
	
	public AccErrorOkClickListener(AccErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMuClick(View clickedView) {
		activity.logAction("ok");
		AccErrorActivity.checkLaunchState().ui.navigator.restartAppUi(activity);
	}
}

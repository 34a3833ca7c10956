/*
 * Handles a tap on the accessibility-settings button of the error screen. It logs the tap,
 * subscribes for connection events, and opens the system accessibility settings. It then posts
 * OverlayLaunchRunnable to open an overlay activity 300 ms later.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import in.zalridor.bi.ui.screen.error.AccErrorActivity;

public final class AccErrorAccessibilityClickListener extends MuClickListener {

	final AccErrorActivity activity;

	public AccErrorAccessibilityClickListener(AccErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMuClick(View clickedView) {
		activity.logAction("on_mub");
		// Subscribing happens before the settings screen opens, so an event sent while the user is
		// in settings is received.
		AccErrorActivity.getStepManager(activity).subscribeToEvents();
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		activity.startActivity(intent);
		// A Handler made with no arguments is bound to the current thread's Looper, so the delayed
		// runnable runs on the thread that handled the click.
		Handler handler = new Handler();
		// start overlay activity only after sometime
		handler.postDelayed(new OverlayLaunchRunnable(this), 300);
	}
}

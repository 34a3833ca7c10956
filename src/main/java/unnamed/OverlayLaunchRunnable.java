/*
 * Posted with a delay by AccErrorAccessibilityClickListener; when run, it opens
 * AccessibilityOverlayActivity from that listener's activity through the shared navigator.
 */
package unnamed;

import in.zalridor.bi.ui.screen.error.AccErrorActivity;
import in.zalridor.bi.ui.screen.setup.accessibility.AccessibilityOverlayActivity;

final class OverlayLaunchRunnable implements Runnable {

	final AccErrorAccessibilityClickListener parent;

	OverlayLaunchRunnable(AccErrorAccessibilityClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		AccErrorActivity.checkLaunchState().ui.navigator.invokeActivity(parent.activity, AccessibilityOverlayActivity.class);
	}
}

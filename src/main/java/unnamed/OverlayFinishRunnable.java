/*
 * Deferred task that finishes AccessibilityOverlayActivity. The isFinishing check skips a second
 * finish when the activity is already closing.
 */
package unnamed;

import in.zalridor.bi.ui.screen.setup.accessibility.AccessibilityOverlayActivity;

public final class OverlayFinishRunnable implements Runnable {

    final AccessibilityOverlayActivity activity;

    public OverlayFinishRunnable(AccessibilityOverlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing())
            activity.finish();
    }
}

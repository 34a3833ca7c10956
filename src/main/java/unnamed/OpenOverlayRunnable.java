/*
 * Runnable that, when run, uses the shared navigator to open AccessibilityOverlayActivity from the
 * SetupActivity it holds.
 */
package unnamed;

import in.zalridor.bi.ui.screen.setup.accessibility.AccessibilityOverlayActivity;
import in.zalridor.bi.ui.screen.setup.accessibility.SetupActivity;

public final class OpenOverlayRunnable implements Runnable {

    final SetupActivity activity;

    public OpenOverlayRunnable(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SetupActivity.getMuInstance().ui.navigator.invokeActivity(activity, AccessibilityOverlayActivity.class);
    }
}

/*
 * Close control of AccessibilityOverlayActivity: a click finishes the overlay activity and returns
 * to whatever it was launched over.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.setup.accessibility.AccessibilityOverlayActivity;

public final class OverlayCloseListener extends MuClickListener {
    final AccessibilityOverlayActivity activity;

    public OverlayCloseListener(AccessibilityOverlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View view) {
        activity.finish();
    }
}

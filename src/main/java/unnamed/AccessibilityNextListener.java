/*
 * Next-button handler for AccessibilityFragment: logs "next", then asks the host SetupActivity to
 * continue past the accessibility screen.
 */
package unnamed;

import android.view.View;

final class AccessibilityNextListener extends MuClickListener {
    final AccessibilityFragment fragment;

    AccessibilityNextListener(AccessibilityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {
        fragment.logAction("next");
        fragment.activity.initScreenAfterAccessibility();
    }
}

/*
 * Click handler that logs "acc_stp" and has the owner fragment open accessibility setup itself,
 * not through the activity.
 */
package unnamed;

import android.view.View;

final class AccessibilityStopClick extends MuClickListener {

    final JioSimFragment owner;

    AccessibilityStopClick(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMuClick(View v) {
        owner.logAction("acc_stp");
        owner.openAccessibilitySetup();
    }
}

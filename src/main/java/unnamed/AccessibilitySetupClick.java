/*
 * Click handler that logs "acc_miss" and has the owner fragment's activity, which must be a
 * LandingActivity, launch accessibility setup.
 */
package unnamed;

import android.view.View;

import in.zalridor.bi.ui.screen.landing.LandingActivity;

final class AccessibilitySetupClick extends MuClickListener {

    final JioSimFragment owner;

    AccessibilitySetupClick(JioSimFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMuClick(View v) {
        owner.logAction("acc_miss");
        ((LandingActivity) owner.activity).launchAccessibilitySetup();
    }
}

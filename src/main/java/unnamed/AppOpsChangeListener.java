/*
 * One-shot app-ops watcher. If usage access was not granted when it was built and is granted now,
 * it logs "perm_given" and relaunches the landing screen.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;

import in.zalridor.bi.ui.screen.landing.LandingActivity;

final class AppOpsChangeListener implements AppOpsManager.OnOpChangedListener {

    final JioSimFragment owner;
    final boolean initiallyGranted;


    AppOpsChangeListener(JioSimFragment owner, boolean initiallyGranted) {
        this.owner = owner;
        this.initiallyGranted = initiallyGranted;
    }

    @Override
    public void onOpChanged(String op, String packageName) {

        // balAlertShown lives on the owner; setting it keeps any later callback from relaunching a
        // second time.
        if (!owner.balAlertShown && !initiallyGranted
                && PermissionGroup.APPS_USAGE.hasPermission()) {

            owner.logAction("perm_given");
            owner.balAlertShown = true;

            ((LandingActivity) owner.activity).launchSelf();
        }
        // Unregisters after the first callback whether or not access was granted, so later changes
        // go unseen.
        AppOpsManager appOpsManager = (AppOpsManager) JioSimFragment.mu.app.getContext().getSystemService(Context.APP_OPS_SERVICE);
        appOpsManager.stopWatchingMode(this);
    }
}

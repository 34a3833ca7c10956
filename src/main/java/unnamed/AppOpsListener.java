/*
 * Reacts to an app-op change the first time usage access goes from missing to granted: it logs the
 * grant, marks the fragment's ad as loaded and relaunches the landing activity. It then stops
 * watching, whatever the outcome.
 */
package unnamed;

import android.app.AppOpsManager;
import android.content.Context;

import in.zalridor.bi.ui.screen.landing.LandingActivity;

final class AppOpsListener implements AppOpsManager.OnOpChangedListener {

    final SimDetailFragment fragment;
    final boolean hadPermission;

    AppOpsListener(SimDetailFragment fragment, boolean hadPermission) {
        this.fragment = fragment;
        this.hadPermission = hadPermission;
    }

    @Override
    public void onOpChanged(String op, String packageName) {

        // All three checks must hold: no ad loaded yet, no permission when the watch began, and
        // permission present now. Setting adLoaded below keeps a later callback from relaunching
        // again.
        if(!this.fragment.adLoaded && !hadPermission && PermissionGroup.APPS_USAGE.hasPermission()){
            fragment.logAction("perm_given");
            this.fragment.adLoaded = true;
            ((LandingActivity) this.fragment.activity).launchSelf();
        }

        //stop watching after the first callback
        AppOpsManager mAppOps = (AppOpsManager) SimDetailFragment.muInstance.app.getContext().
                getSystemService(Context.APP_OPS_SERVICE);

        // Unregistering here makes the listener one-shot, so a callback that fails the check above
        // still ends the watch.
        mAppOps.stopWatchingMode(this);
    }
}

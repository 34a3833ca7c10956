package unnamed;

import android.app.AppOpsManager;
import android.content.Context;

import in.zalridor.bi.ui.screen.tracker.DataActivity;

/**
 * Watches the usage-access app-op for the data screen. When access is granted after the watch
 * began without it, the screen relaunches once with the data it can now read.
 */
public final class UsageModeListener implements AppOpsManager.OnOpChangedListener {

    final DataActivity activity;
    final boolean hadPermission;

    public UsageModeListener(DataActivity activity, boolean hadPermission) {
        this.activity = activity;
        this.hadPermission = hadPermission;
    }

    @Override
    public void onOpChanged(String op, String packageName) {

        if (!hadPermission && !DataActivity.isPermissionGranted(activity) && PermissionGroup.APPS_USAGE.hasPermission()) {
            activity.logAction("perm_given");
            // Set before relaunch, so a second callback cannot relaunch again.
            DataActivity.setPermissionGranted(activity, true);
            DataActivity.relaunch(activity);
        }

        AppOpsManager appOps = (AppOpsManager) DataActivity.checkLaunchState().app.getContext()
                .getSystemService(Context.APP_OPS_SERVICE);
        appOps.stopWatchingMode(this);
    }
}

package unnamed;

import android.os.Build;
import android.view.View;

/**
 * From Android M on, app usage needs usage access. Without it the tap opens that settings screen
 * instead of the detail.
 */
final class SimAppUsageClick extends MuClickListener {

SimDetailFragment fragment;

    SimAppUsageClick(SimDetailFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onMuClick(View view) {

        //on marshmallow and above, ask for usage access first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionGroup.APPS_USAGE.hasPermission()) {
            fragment.logAction("data_permit");
            fragment.openUsageAccessSettings();
        } else {
            fragment.logAction("app_usage");
            fragment.openDataDetail();
        }
    }
}

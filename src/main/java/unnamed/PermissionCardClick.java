package unnamed;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.DataActivity;

/**
 * "Grant permission" on the usage-access card: opens the system usage-access settings and
 * watches for the grant, on which the screen relaunches.
 */
public final class PermissionCardClick extends MuClickListener {

    final DataActivity activity;

    public PermissionCardClick(DataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View view) {
        activity.logAction("grnt_perm");
        DataActivity.startWatchingUsagePermission(activity);
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}

/*
 * On click, logs a continue action whose mode is perm when a runtime permission is needed and
 * intro otherwise, then starts the activity's permission check.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.ui.screen.coach.PermissionActivity;

public final class ContinueClickListener extends MuClickListener {

    final PermissionActivity activity;

    public ContinueClickListener(PermissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMuClick(View v) {
        Bundle bundle = new Bundle(1);
        bundle.putString("mode", PermissionActivity.isRuntimePermissionNeeded(activity) ? "perm" : "intro");
        activity.logAction("continue", bundle);

        PermissionActivity.runCheckPermissions(activity);

    }
}

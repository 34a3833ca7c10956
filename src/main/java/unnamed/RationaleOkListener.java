/*
 * Handles the positive button of a permission rationale dialog. It logs d_rationale with the pos
 * result, stores the current time on the activity as the request time, asks the system for the
 * permissions given at construction, and closes the dialog. The request time is stored before the
 * system prompt is shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.bi.ui.screen.coach.PermissionActivity;

public final class RationaleOkListener extends MuClickListener {
    final String[] permissions;
    final BasicBaseActivity baseActivity;
    final PermissionActivity activity;
    final AlertDialog dialog;
    final Bundle extras;

    public RationaleOkListener(PermissionActivity activity, BasicBaseActivity baseActivity, Bundle extras, String[] permissions, AlertDialog alertDialog) {
        this.activity = activity;
        this.baseActivity = baseActivity;
        this.extras = extras;
        this.permissions = permissions;
        this.dialog = alertDialog;

    }

    @Override
    public void onMuClick(View view) {
        baseActivity.logAction("d_rationale", null, "pos", extras);
        long requestedTime = PermissionActivity.checkLaunchState().date.getTime();
        PermissionActivity.setRequestTime(activity, requestedTime);
        // The result comes back to baseActivity's permission-result callback with request code 1,
        // whichever permissions the array holds.
        ActivityCompat.requestPermissions(baseActivity, permissions, 1);
        dialog.dismiss();

    }
}

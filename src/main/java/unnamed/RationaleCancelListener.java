/*
 * Handles the negative button of a permission rationale dialog. It logs d_rationale with the neg
 * result and the given extras, shows a toast warning that the permission was denied, marks the
 * permission request as no longer in progress on the activity, and closes the dialog. No
 * permission request is made.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.base.BasicBaseActivity;
import in.zalridor.bi.ui.screen.coach.PermissionActivity;

public final class RationaleCancelListener extends MuClickListener {

    final PermissionActivity activity;
    final BasicBaseActivity baseActivity;
    final AlertDialog dialog;
    final Bundle extras;

    public RationaleCancelListener(PermissionActivity activity, BasicBaseActivity baseActivity, Bundle extras, AlertDialog alertDialog) {
        this.activity = activity;
        this.baseActivity = baseActivity;
        this.extras = extras;
        this.dialog = alertDialog;

    }

    @Override
    public void onMuClick(View v) {
        baseActivity.logAction("d_rationale", null, "neg", extras);
        PermissionActivity.checkLaunchState().screen.showToast(R.string.perm_denied_warn);
        PermissionActivity.setRequestInProgress(activity, false);
        dialog.dismiss();
    }

}

/*
 * Dialog button handler for refusing a permission: logs a negative "perm" action with the caller's
 * extras and shows the permission-denied warning toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import in.zalridor.bi.R;
import in.zalridor.bi.ui.screen.coach.PermissionActivity;

public final class DeniedClickListener implements DialogInterface.OnClickListener {

    final PermissionActivity activity;
    final Bundle extras;

    public DeniedClickListener(PermissionActivity activity, Bundle extras) {
        this.activity = activity;
        this.extras = extras;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logAction("perm", null, "neg", extras);
        PermissionActivity.checkLaunchState().screen.showToast(R.string.perm_denied_warn);
    }
}

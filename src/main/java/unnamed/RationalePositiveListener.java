/*
 * Handles the "yes" answer of the permission rationale dialog: it logs the choice with the
 * permission group bundle and then requests the group's permissions with the group's request code.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import in.zalridor.bi.ui.base.BasicBaseActivity;

final class RationalePositiveListener implements DialogInterface.OnClickListener {

    final FamilyRechargeFragment fragment;
    final BasicBaseActivity activity;
    final Bundle bundle;
    final PermissionGroup permissionRequest;

    RationalePositiveListener(FamilyRechargeFragment mFamilyRechargeFragment, BasicBaseActivity activity, Bundle bundl, PermissionGroup permissionRequest) {
        this.fragment = mFamilyRechargeFragment;
        this.activity = activity;
        this.bundle = bundl;
        this.permissionRequest = permissionRequest;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logAction("d_rationale", null, "pos", bundle);
        // Requesting through the fragment sends the answer to its onRequestPermissionsResult.
        fragment.requestPermissions(permissionRequest.groupPermissions, permissionRequest.reqCode);
    }
}

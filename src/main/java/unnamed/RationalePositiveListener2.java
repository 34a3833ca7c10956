/*
 * Positive button of the permission rationale dialog: logs a "pos" d_rationale action. It then has
 * RechargeAdvisorDialog request the group's permissions under the group's request code, so the
 * result comes back to that fragment with that code.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import in.zalridor.bi.ui.base.BasicBaseActivity;

final class RationalePositiveListener2 implements DialogInterface.OnClickListener {
    final Bundle bundle;
    final PermissionGroup request;
    final BasicBaseActivity activity;
    final RechargeAdvisorDialog owner;

    RationalePositiveListener2(RechargeAdvisorDialog owner, BasicBaseActivity activity, Bundle bundle, PermissionGroup request) {
        this.owner = owner;
        this.activity = activity;
        this.bundle = bundle;
        this.request = request;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logAction("d_rationale", null, "pos", bundle);
        owner.requestPermissions(this.request.groupPermissions, this.request.reqCode);
    }
}

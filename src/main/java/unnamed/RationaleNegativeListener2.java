/*
 * Negative button of the permission rationale dialog for RechargeAdvisorDialog. It logs a "neg"
 * d_rationale action with the supplied bundle and shows the rationale_sms_neg_text toast, without
 * requesting any permission.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import in.zalridor.bi.ui.base.BasicBaseActivity;

final class RationaleNegativeListener2 implements DialogInterface.OnClickListener {
    final Bundle bundle;
    final BasicBaseActivity activity;
    final RechargeAdvisorDialog owner;

    RationaleNegativeListener2(RechargeAdvisorDialog owner, BasicBaseActivity activity, Bundle bundle) {
        this.owner = owner;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logAction("d_rationale", null, "neg", bundle);
        RechargeAdvisorDialog.LOG.screen.showToast(R.string.rationale_sms_neg_text);
    }
}

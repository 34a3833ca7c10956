/*
 * Handles the "no" answer of the permission rationale dialog by logging the choice with the
 * permission group bundle and showing a toast saying the contact permission was denied; no
 * permission is requested.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import in.zalridor.bi.ui.base.BasicBaseActivity;

final class RationaleNegativeListener implements DialogInterface.OnClickListener {

    final FamilyRechargeFragment fragment;
    final BasicBaseActivity activity;
    final Bundle bundle;

    RationaleNegativeListener(FamilyRechargeFragment mFamilyRechargeFragment, BasicBaseActivity activity, Bundle bundl) {
        this.fragment = mFamilyRechargeFragment;
        this.activity = activity;
        this.bundle = bundl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.logAction("d_rationale", null, "neg", bundle);
        FamilyRechargeFragment.__.screen.showToast(R.string.contact_permis_denied);
    }
}

/*
 * Handles the Next view of the wallet confirmation popup built in
 * RechargePayOptionsFragment.showConfirmDialog. It logs a "next" action with the package name
 * mapped through SimCallUtils.getAoiName, starts the wallet recharge, and then dismisses the
 * popup.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

final class NextButtonListener extends MuClickListener {

    final String packageName;
    final AlertDialog dialog;
    final RechargePayOptionsFragment fragment;

    NextButtonListener(RechargePayOptionsFragment fragment, String packageName, AlertDialog dialog) {
        this.fragment = fragment;
        this.packageName = packageName;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        Bundle bundle = new Bundle(1);
        bundle.putString("app_pckg", SimCallUtils.getAoiName(packageName));
        fragment.logAction("next", bundle);

        // The recharge is started before the dialog is dismissed, and it uses the selectedPartner
        // the fragment already holds.
        fragment.startWalletRecharge();
        dialog.dismiss();
    }
}

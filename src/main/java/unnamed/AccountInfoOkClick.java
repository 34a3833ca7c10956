/*
 * Handles the OK tap on an account-info dialog by logging "d_acc_info_ok" on the owning fragment
 * and then dismissing the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class AccountInfoOkClick extends MuClickListener {
    final SimDetailFragment owner;
    final AlertDialog dialog;

    AccountInfoOkClick(SimDetailFragment fragment, AlertDialog alertDialog) {
        owner = fragment;
        dialog = alertDialog;
    }

    @Override
    public void onMuClick(View view) {
        owner.logAction("d_acc_info_ok");
        dialog.dismiss();
    }
}

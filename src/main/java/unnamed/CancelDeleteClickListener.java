/*
 * Handles the cancel button of the delete confirmation: logs del_cancel on the account details
 * dialog and cancels only the confirmation, leaving the details dialog open.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class CancelDeleteClickListener extends MuClickListener {
    final AccountDetailsDialog detailsDialog;
    final AlertDialog confirmDialog;

    CancelDeleteClickListener(AccountDetailsDialog accountDetailsDialog, AlertDialog alertDialog) {
        super();
        this.detailsDialog = accountDetailsDialog;
        this.confirmDialog = alertDialog;
    }

    @Override
    public void onMuClick(View view) {
        this.detailsDialog.logAction("del_cancel");
        this.confirmDialog.cancel();
    }
}

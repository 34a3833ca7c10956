/*
 * Handles the OK button of the delete confirmation: logs del_confirm and sends the remove request
 * for the captured SIM serial and account key. The request id is stored on the details dialog for
 * onMuResponse, and then the confirmation and the details dialog are both dismissed.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmDeleteClickListener extends MuClickListener {
    final AccountDetailsDialog detailsDialog;
    final String simSerial;
    final String key;
    final AlertDialog confirmDialog;

    ConfirmDeleteClickListener(AccountDetailsDialog accountDetailsDialog, String simSerial, String key,
                               AlertDialog alertDialog) {
        super();
        this.detailsDialog = accountDetailsDialog;
        this.simSerial = simSerial;
        this.key = key;
        this.confirmDialog = alertDialog;
    }

    @Override
    public void onMuClick(View view) {
        this.detailsDialog.logAction("del_confirm");
        this.detailsDialog.removeRequestId = AccountDetailsDialog.mu.ui.vaaduka.
                removeAccount(AccountDetailsDialog.mu, this.detailsDialog, this.simSerial, this.key);
        this.confirmDialog.dismiss();
        this.detailsDialog.dismiss();
    }
}

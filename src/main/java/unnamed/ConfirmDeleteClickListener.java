/*
 * Handles OK in the delete confirmation. It logs "del_confirm", sends the removal request and
 * stores its id in removeRequestId so onMuResponse can recognise the reply, then closes both the
 * confirmation and the details dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class ConfirmDeleteClickListener extends MuClickListener {
    final AccountDetailsDialog dialog2;
    final String simSerial;
    final String key;
    final AlertDialog dialog;

    ConfirmDeleteClickListener(AccountDetailsDialog accountDetailsDialog, String str, String str2,
                               AlertDialog alertDialog) {
        super();
        this.dialog2 = accountDetailsDialog;
        this.simSerial = str;
        this.key = str2;
        this.dialog = alertDialog;
    }

    @Override
    public void onMuClick(View view) {
        this.dialog2.logAction("del_confirm");
        // The id is stored before either dismiss call runs.
        this.dialog2.removeRequestId = AccountDetailsDialog.mu.ui.vaaduka.
                removeAccount(AccountDetailsDialog.mu, this.dialog2, this.simSerial, this.key);
        this.dialog.dismiss();
        this.dialog2.dismiss();
    }
}

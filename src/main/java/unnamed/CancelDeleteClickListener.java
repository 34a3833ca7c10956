/*
 * Handles Cancel in the delete confirmation. It logs "del_cancel" and cancels only that alert, so
 * the account details dialog stays open.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class CancelDeleteClickListener extends MuClickListener {
    final AccountDetailsDialog dialog2;
    final AlertDialog dialog;

    CancelDeleteClickListener(AccountDetailsDialog accountDetailsDialog, AlertDialog alertDialog) {
        super();
        this.dialog2 = accountDetailsDialog;
        this.dialog = alertDialog;
    }

    @Override
    public void onMuClick(View view) {
        this.dialog2.logAction("del_cancel");
        this.dialog.cancel();
    }
}

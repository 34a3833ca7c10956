/*
 * Handles the details dialog's cancel button: logs "can", then dismisses the dialog without
 * touching the account.
 */
package unnamed;

import android.view.View;

final class CancelClickListener extends MuClickListener {
    final AccountDetailsDialog dialog;

    CancelClickListener(AccountDetailsDialog accountDetailsDialog) {
        super();
        this.dialog = accountDetailsDialog;
    }

    @Override
    public void onMuClick(View view) {
        this.dialog.logAction("can");
        this.dialog.dismiss();
    }
}

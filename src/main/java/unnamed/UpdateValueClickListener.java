/*
 * Attached to the red expiry text when the account has no expiry; logs "upd_val" and opens the
 * picker, which then starts at the end of today.
 */
package unnamed;

import android.view.View;

final class UpdateValueClickListener extends MuClickListener {
    final AccountDetailsDialog dialog;

    UpdateValueClickListener(AccountDetailsDialog accountDetailsDialog) {
        super();
        this.dialog = accountDetailsDialog;
    }

    @Override
    public void onMuClick(View view) {
        this.dialog.logAction("upd_val");
        this.dialog.showExpiryPicker();
    }
}

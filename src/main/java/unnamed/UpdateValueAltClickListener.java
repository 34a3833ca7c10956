/*
 * Handles the set-expiry row's button: logs "upd_val" and opens the date picker, seeded from the
 * account's current expiry.
 */
package unnamed;

import android.view.View;

final class UpdateValueAltClickListener extends MuClickListener {
    final AccountDetailsDialog dialog;

    UpdateValueAltClickListener(AccountDetailsDialog accountDetailsDialog) {
        super();
        this.dialog = accountDetailsDialog;
    }

    @Override
    public void onMuClick(View view) {
        this.dialog.logAction("upd_val");
        this.dialog.showExpiryPicker();
    }
}

/*
 * Handles the delete pack row of the account details dialog: logs del_pack and opens the delete
 * confirmation for the account key and SIM serial captured when the row was bound.
 */
package unnamed;

import android.view.View;

final class DeletePackClickListener extends MuClickListener {
    final AccountDetailsDialog dialog;
    final String key;
    final String simSerial;

    DeletePackClickListener(AccountDetailsDialog accountDetailsDialog, String key, String simSerial) {
        super();
        this.dialog = accountDetailsDialog;
        this.key = key;
        this.simSerial = simSerial;
    }

    @Override
    public void onMuClick(View view) {
        this.dialog.logAction("del_pack");
        this.dialog.showDeleteDialog(this.key, this.simSerial);
    }
}

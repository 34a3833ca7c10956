/*
 * Click handler bound to one AlertDialog: it logs "d_acc_info_ok", then dismisses that dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogClick extends MuClickListener {

    final JioSimFragment owner;
    final AlertDialog dialog;

    DismissDialogClick(JioSimFragment owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View v) {
        owner.logAction("d_acc_info_ok");
        dialog.dismiss();
    }
}

/*
 * Handles the cancel button of the bill dialog: it records the cancel action on the owning
 * BillActivity, then cancels the dialog it was built with.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.view.View;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class BillDialogCancelListener extends MuClickListener {

    final BillActivity activity;
    final AlertDialog dialog;

    public BillDialogCancelListener(BillActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View v) {
        activity.logAction("d_bill_can");
        dialog.cancel();
    }
}

/*
 * Logs show_op and opens a picker of operator names from the loaded data, with the operator view
 * as its target.
 */
package unnamed;

import android.view.View;

/* package */final class ShowOperatorListener extends MuClickListener {

    final RechargeOtherDialog dialog;

    ShowOperatorListener(RechargeOtherDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        dialog.logAction("show_op");
        dialog.showPickerDialog(dialog.operatorView, dialog.getOperatorList());
    }
}

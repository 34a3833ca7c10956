/*
 * Handles a tap in the single-choice picker built by RechargeOtherDialog.showPickerDialog, which
 * serves both the operator and circle lists. It closes the picker, copies the chosen entry into
 * the target text view and enables the dialog's submit view.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/* package */final class OperatorItemClickListener implements DialogInterface.OnClickListener {

    final RechargeOtherDialog dialog;
    final ArrayAdapter adapter;
    final TextView targetView;

    OperatorItemClickListener(RechargeOtherDialog dialog, ArrayAdapter adapter, TextView
            targetView) {
        this.dialog = dialog;
        this.adapter = adapter;
        this.targetView = targetView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        String op = (String) adapter.getItem(which);
        targetView.setText(op);
        dialog.submitButton.setEnabled(true);
    }
}

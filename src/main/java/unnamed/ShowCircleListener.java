/*
 * Opens the circle picker for the operator named in the operator view, after logging show_cr. The
 * name is first turned into a code; if the code is blank, a toast asks for an operator instead of
 * opening the picker.
 */
package unnamed;

import android.view.View;

/* package */final class ShowCircleListener extends MuClickListener {

    final RechargeOtherDialog dialog;

    ShowCircleListener(RechargeOtherDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View view) {
        dialog.logAction("show_cr");
        String operatorName = dialog.operatorView.getText().toString();
        String operatorCode = Operator.getOperatorCode(operatorName);
        if (RechargeOtherDialog.log.string.isBlank(operatorCode))
            RechargeOtherDialog.log.screen.showToast(R.string.choose_operator_first);
        else
            dialog.showPickerDialog(dialog.circleView, dialog.getCirclesForOperator(operatorCode));
    }
}

/*
 * Handles the send button of the bill email dialog. It checks the typed address, asks the UI layer
 * to send the bill for this SIM and billing start time, and keeps the returned request id on the
 * activity. It then shows a confirmation, disables the statement button and closes the dialog. An
 * empty entry is allowed and falls back to defaultEmail.
 */
package unnamed;

import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class BillEmailSendListener extends MuClickListener {

    final BillActivity activity;
    final EditText input;
    final String defaultEmail;
    final AlertDialog dialog;

    public BillEmailSendListener(BillActivity activity, EditText input, String defaultEmail, AlertDialog dialog) {
        this.activity = activity;
        this.input = input;
        this.defaultEmail = defaultEmail;
        this.dialog = dialog;
    }

    @Override
    public void onMuClick(View v) {
        String emailEntered = String.valueOf(input.getText());

        // Only non-blank text is validated. For example, "abc" fails the pattern and shows a toast
        // with the dialog left open, while "" skips the check.
        if (BillActivity.checkLaunchState().string.isNotBlank(emailEntered) && !Patterns.EMAIL_ADDRESS.matcher(emailEntered).matches()) {
            BillActivity.checkLaunchState().screen.showToast(R.string.invalid_email);
        } else {

            activity.logAction("d_bill_ok");

            // A second log entry is recorded only when the user typed an address in place of the
            // default.
            if (BillActivity.checkLaunchState().string.isNotBlank(emailEntered)) {
                activity.logAction("d_bill_ok_dif");
            }

            // The typed address wins when it is non-blank; otherwise defaultEmail is sent.
            int reqId = BillActivity.checkLaunchState().ui.vaaduka.sendBill(BillActivity.checkLaunchState(), activity, BillActivity.getSimSerial(activity), BillActivity.getBillStartTs(activity),
                    BillActivity.checkLaunchState().string.isNotBlank(emailEntered) ? emailEntered : defaultEmail);

            // The id is kept on the activity so the result of this send request can be matched to
            // it later.
            BillActivity.setSendBillReqId(activity, reqId);
            BillActivity.checkLaunchState().screen.showToast(R.string.bill_sent);
            BillActivity.setStatementButtonEnabled(activity, false);
            dialog.cancel();
        }
    }
}

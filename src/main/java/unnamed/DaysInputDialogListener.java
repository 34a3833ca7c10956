/*
 * Dialog button handler that parses the typed number of days. If the number is at most 30, it
 * dismisses the dialog and requests the SIM bill date for that many days.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import in.zalridor.bi.ui.screen.tracker.BillActivity;

public final class DaysInputDialogListener implements DialogInterface.OnClickListener {

    final BillActivity activity;
    final EditText input;

    public DaysInputDialogListener(BillActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int day;
        try {
            // Text beyond int range, such as 99999999999, also throws here, so the dialog stays
            // open with no message.
            day = Integer.parseInt(input.getText().toString());
        } catch (NumberFormatException e) {
            // Empty or non-numeric input
            return;
        }
        // A value above 30, such as 31, keeps the dialog open and shows a toast; zero and negative
        // numbers pass this check.
        if (day > 30) {
            BillActivity.checkLaunchState().screen.showToast(R.string.days_exceeds);
        } else {
            dialog.dismiss();
            BillActivity.requestSimBillDate(activity, day);
        }
    }
}

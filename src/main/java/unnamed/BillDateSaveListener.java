package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * Checks the entered day and, if it is 1 to 31, stores it as the SIM's "billDate" and closes.
 */
final class BillDateSaveListener extends MuClickListener {
    final BillDateStep step;
    final EditText input;

    BillDateSaveListener(BillDateStep step, EditText input) {
        this.step = step;
        this.input = input;
    }


    @Override
    public void onMuClick(View view) {
        String dateStr = input.getText().toString();
        int date = 0;

        // Text that is not an int, including values beyond int range, leaves date at 0.
        try {
            date = Integer.parseInt(dateStr);
        } catch (NumberFormatException e) {
            step.host.mu4.log.trace("NumberFormatException {}", e);
        }

        // Blank input gets its own message. Other unparseable input stays 0, fails the 1–31 check
        // and shows the invalid-date toast.
        if (step.host.mu4.string.isBlank(input.getText())) {
            step.host.mu4.screen.showToast(step.host.getString(R.string.error_edit_field));
        } else if (step.host.isBetween(1, 31, date)) {
            // Writes the parsed value back, so "07" shows as "7".
            input.setText(String.valueOf(date));
            step.host.mu4.ui.vaaduka.setSim(step.host.mu4, step.host, step.simSerial, "billDate", date);
            step.host.mu4.screen.showToast(step.host.getString(R.string.toast_billing_date_changed));
            step.host.logAction("date_set");
            step.host.dismiss();
        } else {
            step.host.mu4.screen.showToast(step.host.getString(R.string.toast_invalid_billing_date));
        }
    }
}

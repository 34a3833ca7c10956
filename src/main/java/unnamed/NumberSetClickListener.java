/*
 * Saves the phone number typed into the SIM number dialog. Trimmed input that fails
 * PhoneContact.isValidIndianMobile gets a toast and leaves the dialog open. A valid number is
 * normalised and sent only if it differs from the number in the fragment's SIM state.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class NumberSetClickListener extends MuClickListener {

	final AlertDialog dialog;
	final EditText numberField;
	final SimSettingsFragment owner;

	NumberSetClickListener(SimSettingsFragment owner, EditText numberField, AlertDialog dialog) {
		this.owner = owner;
		this.numberField = numberField;
		this.dialog = dialog;
		
	}

	@Override
	public void onMuClick(View view) {
		this.owner.logAction("num_set");
		String number = this.numberField.getText().toString().trim();
		if (!PhoneContact.isValidIndianMobile(number)) {
            SimSettingsFragment.__.screen.showToast(R.string.d_sim_toast_invalid_number);
            return;
        }

		number = PhoneContact.sanitizeNumber(number);
        String currNumber = this.owner.simState.optString("number", null);
		// An unchanged number sends no request, but the dialog still closes below; a changed one
		// stores the returned request id in errorRequestId.
		if (SimSettingsFragment.__.string.notEquals(number, currNumber)) {
            this.owner.errorRequestId = SimSettingsFragment.__.ui.vaaduka.setSim(SimSettingsFragment.__, this.owner, owner.simSerial,
                    "number", number);
            InputMethodManager imm = (InputMethodManager) SimSettingsFragment.__.app.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden only when a request is sent.
            imm.hideSoftInputFromWindow(this.numberField.getWindowToken(), 0);
        }

        this.dialog.cancel();
	}
	
}

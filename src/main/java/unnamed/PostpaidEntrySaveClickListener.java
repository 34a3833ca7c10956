/*
 * Saves a user-entered USSD number for one postpaid entry type and then reloads both postpaid
 * entries. Input that does not match PhoneContact.USSD_NUMBER gets a toast and leaves the dialog
 * open. After the save request, it requests the unbilled-due and outstanding-bill entries for the
 * SIM's op and cir values, stores each request id on the fragment, then logs and dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

final class PostpaidEntrySaveClickListener extends MuClickListener {

	final Dialog dialog;
	final SimSettingsFragment owner;
	final String type;
	final View view;

	PostpaidEntrySaveClickListener(SimSettingsFragment owner, View view, String type, Dialog dialog) {
		this.owner = owner;
		this.view = view;
		this.type = type;
		this.dialog = dialog;
	}

	@Override
	public void onMuClick(View view) {
		String number = ((EditText) this.view.findViewById(R.id.number)).getText().toString();
        if(!PhoneContact.USSD_NUMBER.matcher(number).matches()) {
            SimSettingsFragment.__.screen.showToast(R.string.invalid_ussd_number);
            return;
        }
        // Any type other than unbilled_due is saved as OUTSTANDING_BILL.
        String type = SimSettingsFragment.__.string.equals(this.type, "unbilled_due") ? "UNBILLED_DUE" : "OUTSTANDING_BILL";

        this.owner.noopRequestId = SimSettingsFragment.__.ui.ussdManager.addUserPostPaidEntry(SimSettingsFragment.__, this.owner,
                this.owner.simSerial, type, number);

        String op = this.owner.simState.optString("op", null);
        String cir = this.owner.simState.optString("cir", null);

        this.owner.unbilledDueRequestId = UssdManagerProxy.getDefault(SimSettingsFragment.__).getPostpaidEntry(SimSettingsFragment.__,
                this.owner, op, cir, "UNBILLED_DUE");
        this.owner.outstandingBillRequestId = UssdManagerProxy.getDefault(SimSettingsFragment.__).getPostpaidEntry(
                SimSettingsFragment.__, this.owner, op, cir, "OUTSTANDING_BILL");

        // Log label: bill_amount gives post_rec_bi_amt_save, and any other type gives
        // post_rec_un_due_save.
        String typeString = SimSettingsFragment.__.string.equals(this.type, "bill_amount") ? "bi_amt" : "un_due";
        this.owner.logAction("post_rec_" + typeString + "_save");
        this.dialog.dismiss();
	}
	
}

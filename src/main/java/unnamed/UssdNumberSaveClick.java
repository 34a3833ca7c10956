/*
 * Saves a user-typed USSD number for a postpaid account from a dialog's edit field, sending it to
 * the USSD manager and logging the save as type "bill_amnt".
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

final class UssdNumberSaveClick extends MuClickListener {
    final SimDetailFragment owner;
    final View view;
    final String accountNumber;
    final Dialog dialog;

    UssdNumberSaveClick(SimDetailFragment fragment, View contentView, String number, Dialog shownDialog) {
        owner = fragment;
        view = contentView;
        accountNumber = number;
        dialog = shownDialog;
    }

    @Override
    public void onMuClick(View clickedView) {
        String ussdNumber = ((EditText) view.findViewById(R.id.ussd_edit)).getText().toString();
        // Input that fails the USSD_NUMBER pattern shows a hint toast and returns early, leaving
        // the dialog open for correction.
        if (!PhoneContact.USSD_NUMBER.matcher(ussdNumber).matches()) {
            SimDetailFragment.__.screen.showToast(R.string.ussd_content_hint);
            return;
        }
        // The request id is stored in the fragment's postpaidEntryReqId, and the dialog closes
        // without waiting for the result.
        owner.postpaidEntryReqId = SimDetailFragment.__.ui.ussdManager.addUserPostPaidEntry(SimDetailFragment.__, owner, owner.simSerial, accountNumber, ussdNumber);
        Bundle savePostRecExtras = new Bundle(1);
        savePostRecExtras.putString("type", "bill_amnt");
        owner.logAction("d_post_rec_save", savePostRecExtras);
        dialog.dismiss();
    }
}

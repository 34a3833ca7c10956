/*
 * Handles the Proceed tap of AskNumberDialog: validates the typed number, then either starts two
 * server requests whose codes the dialog later matches in onMuResponse, or, when no known SIM
 * matches the serial, finishes at once by dismissing, notifying the listener and optionally
 * opening plan details.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

final class ConfirmNumberClickListener extends MuClickListener {

  final AskNumberDialog dialog;
  final EditText input;
  final Button button;

  ConfirmNumberClickListener(AskNumberDialog dialog, EditText input, Button confirm) {
    this.dialog = dialog;
    this.input = input;
    this.button = confirm;
  }

  @Override
  public void onMuClick(View v) {
    dialog.number = input.getText().toString().trim();

    if (!PhoneContact.isValidIndianMobile(dialog.number)) {
      AskNumberDialog.mu.screen.showToast(R.string.invalid_mobile_number_message);
      return;
    }

    // Disabled only after validation passes, so a bad number can be corrected and retried while a
    // valid one cannot be submitted twice.
    button.setEnabled(false);

    if (AskNumberDialog.mu.ui.uiState.findVaadukaSimBySerial(dialog.simSerial) != null) {
      dialog.simUpdateRequest = AskNumberDialog.mu.ui.vaaduka.setSim(AskNumberDialog.mu, dialog, dialog.simSerial, "number", dialog.number);
      // Both request codes are stored in the dialog so onMuResponse can match each reply to its
      // request.
      dialog.opCirRequest = AskNumberDialog.mu.ui.master.getOpCrForNumber(AskNumberDialog.mu, dialog, PhoneContact.sanitizeNumber(dialog.number));
    } else {
      dialog.dismiss();

      if (dialog.listener != null)
        dialog.listener.onNumberConfirm(PhoneContact.sanitizeNumber(dialog.number));

      if (dialog.openPartner)
        dialog.openPlanDetails();
    }
  }
}

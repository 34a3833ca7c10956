/*
 * Saves the pack dialog's entry when the value passes validateInput and a date is selected. It
 * then logs "save_pack", saves with the tagged expiry and dismisses.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import java.util.Date;

final class SavePackClickListener extends MuClickListener {

  final MissingRatePackDialog dialog;
  final EditText rateInput;

  SavePackClickListener(MissingRatePackDialog dialog, EditText rateInput) {

    this.dialog = dialog;
    this.rateInput = rateInput;
  }

  @Override
  public void onMuClick(View v) {
    String value = rateInput.getText().toString();
    // The date check runs only after the value is valid, so each tap shows at most one toast; on
    // any failure the dialog stays open.
    if (dialog.validateInput(value) && dialog.isDateSelected()) {
      dialog.logAction("save_pack");

      Date expiry = (Date) dialog.dateText.getTag(R.id.pack_date_tag);
      dialog.saveRateAccount(value, expiry);

      dialog.dismiss();
    }
  }

}

/*
 * Handles the negative button of the pack date picker: it logs "cancel_val" and closes the picker.
 */
package unnamed;

import android.content.DialogInterface;

final class DatePickerCancelListener2 implements DialogInterface.OnClickListener {

  final MissingRatePackDialog dialog;

  DatePickerCancelListener2(MissingRatePackDialog dialog) {

    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.dialog.logAction("cancel_val");
    // Here dialog is the parameter, which is the picker, not the field, so the pack dialog stays
    // open.
    dialog.dismiss();
  }

}

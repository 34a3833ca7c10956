/*
 * Submit handler for the data quota dialog: it rejects blank size text with a toast, and otherwise
 * hands the text and the selected unit to the dialog, confirms with a toast and closes it.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

final class DataQuotaSubmitClick extends MuClickListener {
  final PostpaidDataQuotaDialog dialog;
  final EditText sizeInput;
  final Spinner unitSpinner;


  DataQuotaSubmitClick(final PostpaidDataQuotaDialog fragment, final EditText sizeInput,
      final Spinner unitSpinner) {
    this.dialog = fragment;
    this.sizeInput = sizeInput;
    this.unitSpinner = unitSpinner;
  }

  @Override
  public void onMuClick(final View v) {
    final String editTextValue = this.sizeInput.getText().toString();
    // Blank input leaves the dialog open so the user can retry; no number parsing happens in this
    // class.
    if (PostpaidDataQuotaDialog.log.string.isBlank(editTextValue)) {
      PostpaidDataQuotaDialog.log.screen.showToast(R.string.data_quota_input_blank);
    } else {
      // The spinner's adapter holds unit tag strings, so the selected item is cast to String.
      final String spinnerValue = (String) this.unitSpinner.getSelectedItem();
      dialog.setDataPackSize(editTextValue, spinnerValue);
      PostpaidDataQuotaDialog.log.screen.showToast(R.string.data_quota_set_success);
      dialog.dismiss();
    }
  }
}

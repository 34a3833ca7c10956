/*
 * Responds to a tap on the pack dialog's date field: it hides the soft keyboard for the date
 * text's window, logs "inp_val", then opens the date picker.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import in.zalridor.bi.ui.base.BaseActivity;

final class InputClickListener extends MuClickListener {

  final MissingRatePackDialog dialog;

  InputClickListener(MissingRatePackDialog dialog) {

    this.dialog = dialog;
  }

  @Override
  public void onMuClick(View v) {
    // The cast requires the dialog's host activity to be a BaseActivity.
    InputMethodManager imm = (InputMethodManager) ((BaseActivity) dialog.getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
    // dateText is set only by createEntryView, which is also where this listener is attached.
    imm.hideSoftInputFromWindow(dialog.dateText.getWindowToken(), 0);

    dialog.logAction("inp_val");
    dialog.showDatePicker();
  }

}

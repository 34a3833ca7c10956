/*
 * Handles the dialog's cancel button: logs the action, falls back to the fragment's target
 * fragment when no listener was set, then reports onDateCancel.
 */
package unnamed;

import android.content.DialogInterface;

final class DatePickerCancelListener implements DialogInterface.OnClickListener {

  final DatePickerFragment fragment;

  DatePickerCancelListener(DatePickerFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.logAction("cancel");
    if (fragment.listener == null) {
      fragment.listener = (DatePickerListener) fragment.getTargetFragment();
    }

    fragment.listener.onDateCancel();
  }
}

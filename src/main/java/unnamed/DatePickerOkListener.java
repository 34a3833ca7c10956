/*
 * Handles the dialog's positive button: reads the year, month and day from the picker and writes
 * them into a fresh calendar stored on the fragment. It then resolves the listener the same way
 * the cancel handler does and reports the date through onDateSet.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

final class DatePickerOkListener implements DialogInterface.OnClickListener {

  final DatePickerFragment fragment;
  final DatePicker picker;

  DatePickerOkListener(DatePickerFragment fragment, DatePicker picker) {
    this.fragment = fragment;
    this.picker = picker;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    fragment.logAction("set");

    int year = picker.getYear();
    int month = picker.getMonth();
    int day = picker.getDayOfMonth();

    // Only the date fields are replaced, so the time-of-day parts of the result come from the
    // calendar the date helper returns.
    fragment.calendar = DatePickerFragment.muLogger.date.getCalendarInstance();
    fragment.calendar.set(Calendar.YEAR, year);
    fragment.calendar.set(Calendar.MONTH, month);
    fragment.calendar.set(Calendar.DATE, day);

    if (fragment.listener == null) {
      fragment.listener = (DatePickerListener) fragment.getTargetFragment();
    }

    Date date = fragment.calendar.getTime();
    fragment.listener.onDateSet(date);
  }
}

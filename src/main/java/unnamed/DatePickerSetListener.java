/*
 * Handles the picker's positive button: it reads the chosen year, month and day, builds a date at
 * the last second of that day, and stores it on the pack dialog as the selected expiry.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;
import java.util.Date;

final class DatePickerSetListener implements DialogInterface.OnClickListener {

  final MissingRatePackDialog dialog;
  final DatePickerDialog picker;

  DatePickerSetListener(MissingRatePackDialog dialog, DatePickerDialog picker) {

    this.dialog = dialog;
    this.picker = picker;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.dialog.logAction("set_val");
    int year = picker.getDatePicker().getYear();
    int month = picker.getDatePicker().getMonth();
    int day = picker.getDatePicker().getDayOfMonth();

    Calendar calendar = MissingRatePackDialog.log.date.getCalendarInstance();
    // The month stays zero-based, as DatePicker reports it. The time 23:59:59 makes the expiry
    // cover the whole chosen day, e.g. day 5 of month index 2 becomes that day at 23:59:59.
    calendar.set(year, month, day, 23, 59, 59);

    Date selected = calendar.getTime();
    this.dialog.setSelectedDate(selected);
    // Sets the date text to date_hint_color once a date has been picked.
    this.dialog.dateText.setTextColor(MissingRatePackDialog.log.screen.getColor(
        R.color.date_hint_color));
  }

}

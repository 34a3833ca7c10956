/*
 * Opens a date picker for an expiry date, starting on today and limited to the start of today
 * through the end of the day 60 days ahead. Its OK and cancel buttons are separate listener
 * objects, each given this click listener so they can reach its context, SIM serial and account
 * key.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

final class ExpiryDatePickerClick extends MuClickListener {
  final Context context;
  final String simSerial;
  final String accountKey;


  ExpiryDatePickerClick(final Context context, final String simSerial, final String accountKey) {
    this.context = context;
    this.simSerial = simSerial;
    this.accountKey = accountKey;
  }

  @Override
  public void onMuClick(final View view) {
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    final int year = calendar.get(Calendar.YEAR);
    // Calendar months are zero-based, which is the form DatePickerDialog expects.
    final int month = calendar.get(Calendar.MONTH);
    final int day = calendar.get(Calendar.DAY_OF_MONTH);
    // No date-set callback is passed; the custom positive button set below reads the chosen date
    // from the DatePicker instead.
    final DatePickerDialog datePickerDialog =
        new DatePickerDialog(context, R.style.ExpiryDatePickerTheme, null, year, month, day);
    final DatePicker datePicker = datePickerDialog.getDatePicker();
    datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
        AppContext.INSTANCE.screen.getString(R.string.ok),
        new ExpiryDateConfirmListener(this, datePicker));
    datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
        AppContext.INSTANCE.screen.getString(R.string.cancel), new ExpiryDateCancelListener(this));
    final long maxDate = AppContext.INSTANCE.date.addDay(new Date(), 60);
    datePicker.setMaxDate(AppContext.INSTANCE.date.getEndOfDay(maxDate));
    // Using the beginning of today keeps today selectable while blocking past dates.
    datePicker.setMinDate(AppContext.INSTANCE.date.getBeginningOfDay(new Date().getTime()));
    datePickerDialog.show();
  }
}

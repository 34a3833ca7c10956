/*
 * Positive-button listener for the expiry date picker: it reads the picked day, turns it into
 * epoch milliseconds and stores it as the expiry for the owner's SIM serial and account key
 * through vaaduka.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.DatePicker;

import in.zalridor.mu.ds.Json;

import java.util.Calendar;
import java.util.Date;

final class ExpiryDateConfirmListener implements DialogInterface.OnClickListener {
  final ExpiryDatePickerClick owner;
  final DatePicker picker;


  ExpiryDateConfirmListener(final ExpiryDatePickerClick owner, final DatePicker picker) {
    this.owner = owner;
    this.picker = picker;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    final int year = picker.getYear();
    final int month = picker.getMonth();
    final int day = picker.getDayOfMonth();
    // Only year, month and day are set, so time-of-day fields keep whatever the calendar instance
    // held; month is zero-based in both DatePicker and Calendar, so it passes through unchanged.
    final Calendar calendar = AppContext.INSTANCE.date.getCalendarInstance();
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    final Date expiryDate = calendar.getTime();
    // This listener itself is passed as the callback object for the request.
    AppContext.INSTANCE.ui.vaaduka.setAccountExpiry(AppContext.INSTANCE, this, owner.simSerial,
        owner.accountKey, expiryDate.getTime());
  }

  protected final void onResponse(final int reqId, final ResponseCode responseCode, final Json extras) {
  }
}

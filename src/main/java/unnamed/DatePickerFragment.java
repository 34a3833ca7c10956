/*
 * Shows a date picker dialog limited to a date range, with the chosen, earliest and latest dates
 * passed through the fragment arguments as date stamps. Either factory stores the three stamps,
 * onMuCreate turns them back into Date fields, and onMuCreateDialog builds the dialog from those
 * fields, so the dialog step depends on onMuCreate having run first.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public final class DatePickerFragment extends MuDialogFragment {

  /**
   * Shared static environment whose date helpers do all the stamp formatting, parsing and day
   * arithmetic in this class.
   */
  static final MuEnvironment muLogger = MuEnvironment.get("MuDatePicker");
  Calendar calendar;
  private Date selectedDate;
  private Date maxDate;
  private Date minDate;
  DatePickerListener listener;

  @Override

  public MuEnvironment getMu() {
    return muLogger;
  }

  @Override
  public String getAoiScreenName() {
    return "d_date_pick";
  }

  /**
   * pastDays is applied backwards and futureDays forwards from selectedDate through addDay, so for
   * pastDays 7 and futureDays 30 the range runs from a week before to thirty days after the
   * selected date.
   */
  public static DatePickerFragment newInstance(Date selectedDate, int pastDays, int futureDays) {

    DatePickerFragment fragment = new DatePickerFragment();
    Bundle args = new Bundle(3);
    args.putString("selectedDate", muLogger.date.getDateStamp(selectedDate));

    long minDateMillis = muLogger.date.addDay(selectedDate.getTime(), pastDays == 0 ? 0 : -pastDays);
    long maxDateMillis = muLogger.date.addDay(selectedDate.getTime(), futureDays);
    args.putString("maxDate", muLogger.date.getDateStamp(maxDateMillis));
    args.putString("minDate", muLogger.date.getDateStamp(minDateMillis));

    fragment.setArguments(args);

    return fragment;
  }

  public static DatePickerFragment newInstance(Date selectedDate, Date minDate, Date maxDate) {

    DatePickerFragment fragment = new DatePickerFragment();
    Bundle args = new Bundle(3);
    args.putString("selectedDate", muLogger.date.getDateStamp(selectedDate));
    args.putString("maxDate", muLogger.date.getDateStamp(maxDate));
    args.putString("minDate", muLogger.date.getDateStamp(minDate));

    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onMuCreate(Bundle savedInstanceState) {
    super.onMuCreate(savedInstanceState);

    Bundle arguments = getArguments();
    selectedDate = muLogger.date.getDateByDateStamp(arguments.getString("selectedDate"));
    maxDate = muLogger.date.getDateByDateStamp(arguments.getString("maxDate"));
    minDate = muLogger.date.getDateByDateStamp(arguments.getString("minDate"));
  }

  @Override
  public Dialog onMuCreateDialog(Dialog savedInstaceState, Bundle savedPreferances) {

    calendar = Calendar.getInstance();
    calendar.setTime(selectedDate);
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DATE);
    // The dialog gets no date-set callback, so the result comes only through the positive button
    // listener attached below; Calendar.MONTH is zero-based, which is what DatePickerDialog
    // expects.
    DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.TimePickerTheme, null,
        year, month, day);

    DatePicker datePicker = dialog.getDatePicker();
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.okay),
        new DatePickerOkListener(this, datePicker));
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
        new DatePickerCancelListener(this));
    // Moving the max to the end of its day and the min to the start of its day keeps both boundary
    // dates selectable.
    datePicker.setMaxDate(muLogger.date.getEndOfDay(maxDate.getTime()));
    datePicker.setMinDate(muLogger.date.getBeginningOfDay(minDate));

    return dialog;

  }

  public void setListener(DatePickerListener listener) {
    this.listener = listener;
  }
}// end of DatePickerFragment

package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helper of the environment ({@code env.date}). Times are epoch millis; a date stamp
 * is the local calendar day as yyyyMMdd, as text or as an int (20240131).
 */
public final class DateUtil extends HelperBase {

  public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

  /**
   * A device clock before 2018-01-01 (UTC) is taken as unset or broken.
   */
  private static final long MIN_WORKING_TIME = 1514764800000L;

  private static DateUtil instance;

  /**
   * Wall-clock time of the device boot, as told by the other process; 0 until then.
   */
  private long bootTime;

  public static DateUtil getDefault(MuEnvironment env) {
    if (instance == null) instance = new DateUtil(env);
    return instance;
  }

  private DateUtil(MuEnvironment env) {
    super(env);
  }

  public long getTime() {
    return System.currentTimeMillis();
  }

  public Calendar getCalendarInstance() {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(getTime());
    return cal;
  }

  public Calendar getCalendarInstance(long time) {
    return calendarAt(time);
  }

  private Calendar calendarAt(long time) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    return cal;
  }

  private SimpleDateFormat dateStampFormat() {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    format.setLenient(false);
    return format;
  }

  // Date stamps

  public String getDateStamp(long time) {
    return dateStampFormat().format(new Date(time));
  }

  public String getDateStamp(Date date) {
    return getDateStamp(date.getTime());
  }

  public String getDateStampToday() {
    return getDateStamp(getTime());
  }

  public int getDateStampInt(long time) {
    return Integer.parseInt(getDateStamp(time));
  }

  public int getDateStampInt(String dateStamp) {
    return __.string.toInt(dateStamp);
  }

  public int getDateStampIntToday() {
    return getDateStampInt(getTime());
  }

  public boolean isValidDateStamp(String dateStamp) {
    return getDateByDateStamp(dateStamp) != null;
  }

  /**
   * The start of the stamp's day; null when the text is not a valid yyyyMMdd date.
   */
  public Date getDateByDateStamp(String dateStamp) {
    if (dateStamp == null || dateStamp.length() != 8) return null;
    try {
      return dateStampFormat().parse(dateStamp);
    } catch (ParseException e) {
      return null;
    }
  }

  // Day arithmetic and bounds

  public long addDay(long time, int days) {
    Calendar cal = calendarAt(time);
    cal.add(Calendar.DAY_OF_MONTH, days);
    return cal.getTimeInMillis();
  }

  public long addDay(Date date, int days) {
    return addDay(date.getTime(), days);
  }

  public void setToBeginningOfDay(Calendar cal) {
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
  }

  public long getBeginningOfDay(long time) {
    Calendar cal = calendarAt(time);
    setToBeginningOfDay(cal);
    return cal.getTimeInMillis();
  }

  public long getBeginningOfDay(Date date) {
    return getBeginningOfDay(date.getTime());
  }

  /**
   * The start of the stamp's day; an invalid stamp throws MuException.
   */
  public long getBeginningOfDay(String dateStamp) {
    Date date = getDateByDateStamp(dateStamp);
    if (date == null) throw new MuException("Invalid date stamp:" + dateStamp);
    return date.getTime();
  }

  /**
   * The last millisecond of the time's day.
   */
  public long getEndOfDay(long time) {
    return addDay(getBeginningOfDay(time), 1) - 1;
  }

  public long getEndOfDay(Date date) {
    return getEndOfDay(date.getTime());
  }

  /**
   * The start of the day that lies the given number of days before today.
   */
  public long getBeginningOfBackDay(int days) {
    return getBeginningOfDay(addDay(getTime(), -days));
  }

  public long getBeginningOfMonth(long time) {
    Calendar cal = calendarAt(time);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    setToBeginningOfDay(cal);
    return cal.getTimeInMillis();
  }

  public long getBeginningDateOfCurrentMonth() {
    return getBeginningOfMonth(getTime());
  }

  /**
   * The first day of the current billing period, for a period that starts on day billDay of each
   * month (a day past the month's end means its last day).
   */
  public Date getBillingDate(int billDay) {
    Calendar cal = getCalendarInstance();
    setToBeginningOfDay(cal);
    if (cal.get(Calendar.DAY_OF_MONTH) < billDay) cal.add(Calendar.MONTH, -1);
    cal.set(Calendar.DAY_OF_MONTH, Math.min(billDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
    return cal.getTime();
  }

  // Comparisons

  public boolean isToday(long time) {
    return getBeginningOfDay(time) == getBeginningOfDay(getTime());
  }

  public boolean isToday(Date date) {
    return date != null && isToday(date.getTime());
  }

  public boolean isToday(String dateStamp) {
    return __.string.equals(dateStamp, getDateStampToday());
  }

  /**
   * True when the time lies less than the given number of days away from now, before or after.
   */
  public boolean isWithinDays(long time, int days) {
    return Math.abs(getTime() - time) < days * DAY_MILLIS;
  }

  /**
   * The number of calendar days between the two times, whichever comes first.
   */
  public int getDayDiff(long time1, long time2) {
    return Math.abs(calendarDaysBetween(time1, time2));
  }

  /**
   * Calendar days from today to the date: negative for a past day, 0 for today.
   */
  public int getDayDiff(Date date) {
    return calendarDaysBetween(getTime(), date.getTime());
  }

  private int calendarDaysBetween(long from, long to) {
    // Rounding absorbs the hour that a daylight-saving change adds to or takes from a day
    return (int) Math.round((getBeginningOfDay(to) - getBeginningOfDay(from)) / (double) DAY_MILLIS);
  }

  public int getHour() {
    return getCalendarInstance().get(Calendar.HOUR_OF_DAY);
  }

  // Formatting

  /**
   * Formats for display, in the device's language.
   */
  public String formatDate(long time, String pattern) {
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
  }

  public String formatDate(Date date, String pattern) {
    return formatDate(date.getTime(), pattern);
  }

  public String formatDateToLoggable(long time) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(time));
  }

  /**
   * A duration in words, largest unit first: 3725000 gives "1 hr 2 min 5 sec"; under a second,
   * the millis ("250 ms").
   */
  public String formatDurationWords(long millis) {
    if (millis < 1000) return millis + " ms";
    long secs = millis / 1000;
    long[] amounts = { secs / 86400, secs / 3600 % 24, secs / 60 % 60, secs % 60 };
    String[] units = { "day", "hr", "min", "sec" };
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < amounts.length; i++) {
      if (amounts[i] == 0) continue;
      if (sb.length() > 0) sb.append(' ');
      sb.append(amounts[i]).append(' ').append(units[i]);
    }
    return sb.toString();
  }

  // Clock state

  public void setBootTime(long bootTime) {
    this.bootTime = bootTime;
  }

  /**
   * The wall-clock time of the device boot: the value set from the other process if any, else
   * worked out from this clock.
   */
  public long getBootTime() {
    if (bootTime > 0) return bootTime;
    return getTime() - SystemClock.elapsedRealtime();
  }

  /**
   * The server clock minus this device's clock, in millis, as last stored by Global.setServerTime;
   * 0 before any server time is known.
   */
  public long getTimeDifference() {
    return __.app.getContext().getSharedPreferences("time_prefs", Context.MODE_PRIVATE)
        .getLong("timeDifference", 0);
  }

  public boolean isTimeWorking() {
    return getTime() >= MIN_WORKING_TIME;
  }
}

/*
 * Turns epoch-millisecond times and second counts into short, localized phrases for display.
 * getFancyValidity and getFancyDateTime phrase same-day times as minutes or hours before or after
 * now. Times on other days go to getFancyDay, which names nearby days and falls back to
 * getFancyDate once they are a week or more away. getFancyValidity, getFancyDateTime and
 * getFancyDay return "not available" for zero or negative input. Day differences, the current
 * time, date formatting and string lookup all come from the shared facade.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class FancyTimeFormatter {

    private static final MuEnvironment facade = MuEnvironment.get("DateTimeUtils");
    /**
     * Formats the time as hour, minutes and am/pm marker, then lowercases the whole result.
     */
    public static String getFancyTime(long epochTime) {
        return facade.date.formatDate(epochTime, "h:mm a").toLowerCase();
    }

    public static String getFancyValidity(long dateMillis) {
        return dateMillis <= 0 ? facade.screen.getString(unnamed.R.string.not_available) :
                facade.screen.getString(unnamed.R.string.valid_string) + " " + getFancyDateTime(dateMillis);
    }

    public static String getFancyDateTime(long dateMillis) {
        if (dateMillis <= 0) {
            return facade.screen.getString(unnamed.R.string.not_available);
        }
        final Date date = new Date(dateMillis);
        final int dayDiff = facade.date.getDayDiff(date);
        // Direction comes from comparing against the facade's current time, so equal times count
        // as upcoming.
        final boolean isPast = facade.date.getTime() > dateMillis;

        // Same day according to getDayDiff. The absolute gap is split into whole hours and
        // leftover minutes, so 2 h 30 min gives hour 2 and min 30.
        if (Math.abs(dayDiff) == 0) {
            // same day. show in hrs or min.
            double diffMillis = Math.abs(facade.date.getTime() - dateMillis);
            int hour = (int) (diffMillis / (1000 * 60 * 60)) % 24;
            int min = (int) (diffMillis / (1000 * 60)) % 60;

            // Only a gap under one hour reaches the minute phrases. With hour 1 or more the
            // minutes are dropped, so 2 h 30 min reads as a 2-hour phrase.
            if (hour == 0) {
                if (min == 0) {
                    return facade.screen.getString(isPast ?
                            unnamed.R.string.less_than_1_min_ago :
                            unnamed.R.string.less_than_1_min_more);
                } else {
                    if (min == 1) {
                        return facade.screen.getString(isPast ?
                                unnamed.R.string.a_min_ago :
                                unnamed.R.string.a_min_more);
                    } else {
                        return facade.screen.getString(isPast ?
                                unnamed.R.string.min_ago :
                                unnamed.R.string.min_more, min);
                    }
                }
            } else if (hour == 1) {
                return facade.screen.getString(isPast ?
                        unnamed.R.string.a_hr_ago :
                        unnamed.R.string.a_hr_more);
            } else {
                return facade.screen.getString(isPast ?
                        unnamed.R.string.hrs_ago :
                        unnamed.R.string.hrs_more, hour);
            }
        } else {
            // Any nonzero day difference is phrased by day instead of by hours.
            return getFancyDay(dateMillis);
        }
    }

    /**
     * The year is added only when the date falls outside the current calendar year, e.g. "MMM dd"
     * for this year and "MMM dd yyyy" otherwise.
     */
    public static String getFancyDate(long date) {
        final Calendar today = facade.date.getCalendarInstance();
        final Calendar calendar = facade.date.getCalendarInstance();
        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);
        int currentYear = today.get(Calendar.YEAR);

        return facade.date.formatDate(new Date(date),
                year == currentYear ? "MMM dd" : "MMM dd yyyy");
    }

    public static String getFancyDay(long dateMillis) {
        if (dateMillis <= 0) {
            return facade.screen.getString(unnamed.R.string.not_available);
        }
        final Date date = new Date(dateMillis);
        int dayDiff = facade.date.getDayDiff(date);
        // The sign is read before abs: negative means the date is in the past, so -1 gives
        // yesterday and +1 gives tomorrow.
        boolean isPast = dayDiff < 0;
        dayDiff = Math.abs(dayDiff);

        if (dayDiff == 0) {
            return facade.screen.getString(unnamed.R.string.today);
        } else if (dayDiff == 1) {
            return facade.screen.getString(isPast ?
                    unnamed.R.string.yesterday :
                    unnamed.R.string.tomorrow);
        } else if (dayDiff > 1 && dayDiff < 7) {
            return isPast ? facade.screen.getString(unnamed.R.string.days_ago, dayDiff) :
                    facade.screen.getString(unnamed.R.string.Jday_more, dayDiff);
        } else {
            return getFancyDate(dateMillis);
        }
    }

    public static String getFancyDuration(int seconds, boolean shortForm) {
        StringBuilder sb = new StringBuilder();

        // Days are checked first and returned alone, so when hours is reached it is a total below
        // 24. For example 90000 s gives days 1, and "1 d" in short form drops the extra hour.
        int days = seconds / 86400;
        int hours = seconds / 3600;
        int remainingSeconds = (seconds % 3600);
        int min = remainingSeconds / 60;
        int sec = remainingSeconds % 60;

        if (days >= 1) {
            sb.append(days);
            sb.append(" ");
            if (shortForm) {
                sb.append("d");
            } else {
                sb.append(days > 1 ? facade.screen.getString(unnamed.R.string.days) :
                        facade.screen.getString(unnamed.R.string.day));
            }
            return sb.toString();
        }
        // Each present part is followed by ", ". For example 3725 s gives hours 1, min 2 and sec
        // 5, which reads "1 h, 2 m, 5 s".
        if (hours > 0) {
            sb.append(hours);
            sb.append(" ");
            if (shortForm) {
                sb.append("h");
            } else {
                sb.append(hours > 1 ? facade.screen.getString(unnamed.R.string.hours) :
                        facade.screen.getString(unnamed.R.string.hour));
            }
            sb.append(", ");
        }
        if (min > 0) {
            sb.append(min);
            sb.append(" ");
            if (shortForm) {
                sb.append("m");
            } else {
                sb.append(min > 1 ? facade.screen.getString(unnamed.R.string.minutes) :
                        facade.screen.getString(unnamed.R.string.minute));
            }
            sb.append(", ");
        }
        // Seconds are also written when nothing else was, so 0 s yields "0 s" and the result is
        // never empty.
        if (sec > 0 || sb.length() == 0) {
            sb.append(sec);
            sb.append(" ");
            if (shortForm) {
                sb.append("s");
            } else {
                sb.append(sec > 1 ? facade.screen.getString(unnamed.R.string.seconds) :
                        facade.screen.getString(unnamed.R.string.second));
            }
        }
        String time = sb.toString();
        // Removes the separator left when the seconds part was skipped, so 3600 s goes from "1 h,
        // " to "1 h".
        if (time.endsWith(", ")) {
            time = time.substring(0, time.length() - 2);
        }

        return time;
    }
}

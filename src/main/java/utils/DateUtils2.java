package utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formats: the server's ("yyyyMMdd", "yyyyMMdd-HH:mm:ss", expiries "yyyyMMdd") and
 * the ones shown to the user. The shared format objects are for the UI thread; the methods make
 * their own.
 */
public final class DateUtils2 {

    public static final String SERVER_DATE = "yyyyMMdd";
    public static final String SERVER_DATE_TIME = "yyyyMMdd-HH:mm:ss";
    private static final String DISPLAY_DATE_TIME = "MMM d, yyyy HH:mm:ss";

    /** Shown dates and times. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy", Locale.US);
    public static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat(DISPLAY_DATE_TIME, Locale.US);
    public static final DateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.US);
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /** Contract expiries as the server sends them. */
    public static final DateFormat EXPIRY_FORMAT = new SimpleDateFormat(SERVER_DATE, Locale.US);
    public static final DateFormat parseFormat = EXPIRY_FORMAT;
    /** Dates of the screener filters (ISO, "2024-05-31"). */
    public static final DateTimeFormatter dateFormatter = DateTimeFormatter.ISO_LOCAL_DATE;

    private DateUtils2() {
    }

    public static DateFormat displayDateFormat() {
        return DATE_FORMAT;
    }

    public static DateFormat timeFormat() {
        return timeFormat;
    }

    /** The date as the server writes it. */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(SERVER_DATE, Locale.US).format(date);
    }

    public static String formatDate(long time) {
        return formatDate(new Date(time));
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat(SERVER_DATE_TIME, Locale.US).format(date);
    }

    /** The date and time as shown to the user. */
    public static String format(Date date) {
        return new SimpleDateFormat(DISPLAY_DATE_TIME, Locale.US).format(date);
    }

    /** A server date, with or without its time. */
    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(text.length() > SERVER_DATE.length() ? SERVER_DATE_TIME : SERVER_DATE, Locale.US).parse(text);
    }

    public static Date parseDateTime(String text) throws ParseException {
        return new SimpleDateFormat(SERVER_DATE_TIME, Locale.US).parse(text);
    }

    /** The calendar set to the time (milliseconds). */
    public static Calendar toCalendar(long time, Calendar calendar) {
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /** The time as shown to the user, in the calendar's time zone. */
    public static String format(long time, Calendar calendar) {
        DateFormat format = new SimpleDateFormat(DISPLAY_DATE_TIME, Locale.US);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(new Date(time));
    }

    /** The whole hours of a duration in milliseconds, past whole days. */
    public static long getHours(long duration) {
        return duration / 3600000L % 24;
    }

    /** The whole minutes of a duration in milliseconds, past whole hours. */
    public static long getMinutes(long duration) {
        return duration / 60000L % 60;
    }
}

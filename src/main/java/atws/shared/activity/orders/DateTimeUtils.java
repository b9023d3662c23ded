package atws.shared.activity.orders;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import app.ids.StringIds2;
import atws.shared.activity.alerts.AlertDateTimeField;
import resources.ResourceStrings;
import utils.DateUtils2;

/**
 * Reads back the date and time that a cancel-time picker shows: the date as the alert date field
 * formats it (or the today label), the time as DateUtils2.timeFormat; and splits the "date|time"
 * text it saves in its state.
 */
public final class DateTimeUtils {
    private DateTimeUtils() {
    }

    /** The shown date and time as one moment; null while either is not set or unreadable. */
    public static Calendar parseDateTime(String dateText, String timeText) {
        try {
            Date time = DateUtils2.timeFormat.parse(timeText);
            Calendar result = Calendar.getInstance();
            if (!ResourceStrings.getString(StringIds2.today).equals(dateText)) {
                result.setTime(AlertDateTimeField.defaultDateFormat.parse(dateText));
            }
            Calendar timeOfDay = Calendar.getInstance();
            timeOfDay.setTime(time);
            result.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
            result.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
            result.set(Calendar.SECOND, 0);
            result.set(Calendar.MILLISECOND, 0);
            return result;
        } catch (ParseException | RuntimeException e) {
            return null;
        }
    }

    /** The date and the time of a saved "date|time" text; a missing part is empty. */
    public static String[] splitDateTime(String dateTime) {
        int i = dateTime.indexOf('|');
        return i < 0 ? new String[]{dateTime, ""} : new String[]{dateTime.substring(0, i), dateTime.substring(i + 1)};
    }
}

/*
 * Drives a layout with hour, minute, second and AM/PM number pickers, inflating it and setting it
 * on the given alert dialog in the constructor. The constructor fixes the minute and second ranges
 * to 0–59, reads the locale's best hour-minute pattern to choose the separator text and the hour
 * range, and then shows or hides the AM/PM picker. In 12-hour view the shared am flag, together
 * with the hour picker value, gives the hour of day; listeners flip it when the hour crosses 11
 * and 12, and when a minute wrap, or a second wrap cascading into minutes, carries into the hour.
 * getHour and setHour convert between that form and a 0–23 hour.
 */
package atws.shared.ui;

import app.ids.LayoutIds2;
import app.ids.ViewIds;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Controls the hour, minute, second and AM/PM pickers of a time picker dialog.
 */
public class TimePickerController {

    public final NumberPicker hourPicker, minutePicker, secondPicker, amPmPicker;
    public final TextView separatorLeft, separatorRight;
    public final boolean is24Hour;
    /**
     * True for the morning half; read only in 12-hour view.
     */
    public boolean am;
    public final Locale locale;
    /**
     * One of H, h, K or k from the locale pattern; stays the zero char when the pattern has none,
     * which updateHourRange treats like H or h.
     */
    public char hourFormatChar;
    public final View view;

    public int getHour() {
        // In 12-hour view the picker shows 12, or 0 for a 0–11 range, for the first hour of a
        // half; the modulo maps both to 0, so picker 12 with am gives 0 and picker 3 without am
        // gives 15.
        int hour = hourPicker.getValue();
        if (is24HourView()) {
            return hour;
        } else if (am) {
            return hour % 12;
        } else {
            return hour % 12 + 12;
        }
    }

    public final void detectHourFormat() {
        // Uses the same skeleton as updateSeparators, so the hour letter matches the displayed
        // format.
        String pattern = DateFormat.getBestDateTimePattern(locale, is24Hour ? "Hm" : "hm");
        int length = pattern.length();
        for (int i = 0; i < length; ++i) {
            char c = pattern.charAt(i);
            // The first hour letter found wins; if none is found, hourFormatChar keeps its
            // previous value.
            if (c == 'H' || c == 'h' || c == 'K' || c == 'k') {
                hourFormatChar = c;
                return;
            }
        }
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    public int getSecond() {
        return secondPicker.getValue();
    }

    public final boolean is24HourView() {
        return is24Hour;
    }

    public final void handleMinuteWrap(int oldVal, int newVal) {
        // Only a jump straight from one end of the minute range to the other, such as 59 to 0 or 0
        // to 59, counts as a wrap; ordinary steps leave the hour alone.
        boolean rollOverFinished = oldVal == minutePicker.getMaxValue() && newVal == minutePicker.getMinValue();
        boolean rollUnderFinished = oldVal == minutePicker.getMinValue() && newVal == minutePicker.getMaxValue();
        if (rollOverFinished || rollUnderFinished) {
            int newHour;
            if (rollUnderFinished) {
                newHour = hourPicker.getValue() - 1;
                // In 12-hour view, stepping back from picker 12 to 11, or from 0 to -1, crosses
                // noon or midnight.
                if (!is24HourView() && (newHour == 11 || newHour == -1)) {
                    am = !am;
                    updateAmPmVisibility();
                }
            } else {
                newHour = hourPicker.getValue() + 1;
                // Stepping forward from 11 to 12 crosses noon or midnight in 12-hour view.
                if (!is24HourView() && newHour == 12) {
                    am = !am;
                    updateAmPmVisibility();
                }
            }
            // The AM/PM flip is done here because this path changes the hour by code, not by
            // scrolling the hour picker.
            hourPicker.setValue(newHour);
        }
    }

    public void clearFocus() {
        view.clearFocus();
    }

    public final void updateSeparators() {
        String skeleton = is24Hour ? "Hm" : "hm";
        String pattern = DateFormat.getBestDateTimePattern(locale, skeleton);
        // Looks for a 24-hour letter first and then a 12-hour one; K and k are not searched here.
        int hourIndex = pattern.lastIndexOf('H');
        if (hourIndex == -1)
            hourIndex = pattern.lastIndexOf('h');
        String separator;
        if (hourIndex == -1) {
            separator = ":";
        } else {
            // The separator is the text between the hour letter and the next m, so "H:mm" yields
            // ":" and "H.mm" yields "."; with no m after the hour, the single character after it
            // is used.
            hourIndex++;
            int minutesIndex = pattern.indexOf('m', hourIndex);
            if (minutesIndex == -1) {
                separator = Character.toString(pattern.charAt(hourIndex));
            } else {
                separator = pattern.substring(hourIndex, minutesIndex);
            }
        }
        // The same separator is shown between hours and minutes and between minutes and seconds.
        separatorLeft.setText(separator);
        separatorRight.setText(separator);
    }

    public void setHour(int hour) {
        // Compares against the current 0–23 hour, so an unchanged hour leaves the pickers and the
        // am flag untouched.
        if (hour == getHour()) return;
        if (!is24HourView()) {
            // For example 15 becomes picker 3 with am false, 12 stays 12 with am false, 0 becomes
            // 12 with am true, and 9 stays 9 with am true.
            if (hour >= 12) {
                am = false;
                if (hour > 12)
                    hour = hour - 12;
            } else {
                am = true;
                if (hour == 0)
                    hour = 12;
            }
            updateAmPmVisibility();
        }
        hourPicker.setValue(hour);
    }

    public void setMinute(int minute) {
        if (minute == getMinute()) return;
        minutePicker.setValue(minute);
    }

    public void setSecond(int second) {
        if (second == getSecond()) return;
        secondPicker.setValue(second);
    }

    public final void updateAmPmVisibility() {
        if (is24HourView()) {
            amPmPicker.setVisibility(View.GONE);
        } else {
            // Index 0 shows the first of the am/pm strings and 1 the second, so the picker is
            // rewritten from am every time.
            amPmPicker.setValue(am ? 0 : 1);
            amPmPicker.setVisibility(View.VISIBLE);
        }
    }

    public final void updateHourRange() {
        if (is24HourView()) {
            // k counts hours 1–24 and K counts 0–11; the other letters, or no letter, give 0–23 in
            // 24-hour view and 1–12 otherwise.
            if (hourFormatChar == 'k') {
                hourPicker.setMinValue(1);
                hourPicker.setMaxValue(24);
            } else {
                hourPicker.setMinValue(0);
                hourPicker.setMaxValue(23);
            }
        } else {
            if (hourFormatChar == 'K') {
                hourPicker.setMinValue(0);
                hourPicker.setMaxValue(11);
            } else {
                hourPicker.setMinValue(1);
                hourPicker.setMaxValue(12);
            }
        }
    }

    public TimePickerController(Context context, boolean is24Hour, AlertDialog dialog) {
        // Inflated with no parent and given to the dialog as its view; all pickers below are
        // looked up inside it.
        view = LayoutInflater.from(context).inflate(LayoutIds2.time_picker_dialog, null);
        dialog.setView(view);
        this.is24Hour = is24Hour;
        this.locale = context.getResources().getConfiguration().locale;
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(locale);
        String[] amPmTexts = dfs.getAmPmStrings();

        hourPicker = (NumberPicker) view.findViewById(ViewIds.hourPicker);
        hourPicker.setOnValueChangedListener(
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (!is24HourView()) {
                        // Scrolling the hour between 11 and 12, or 0 for a 0–11 range, in either
                        // direction crosses noon or midnight, so am flips; 12 to 1 does not flip.
                        if (oldVal == 11 && (newVal == 12 || newVal == 0)
                                || (oldVal == 12 || oldVal == 0) && newVal == 11) {
                            am = !am;
                            updateAmPmVisibility();
                        }
                    }
                }
            });

        minutePicker = (NumberPicker) view.findViewById(ViewIds.minutePicker);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        // While a step button is held, the value repeats every 100 ms.
        minutePicker.setOnLongPressUpdateInterval(100);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                handleMinuteWrap(oldVal, newVal);
            }
        });

        secondPicker = (NumberPicker) view.findViewById(ViewIds.secondPicker);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setOnLongPressUpdateInterval(100);
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int minValue = secondPicker.getMinValue();
                int maxValue = secondPicker.getMaxValue();
                // A second wrap moves the minute by one and then runs the minute wrap check by
                // hand, passing the value the picker settled on, so 59 to 0 in seconds can carry
                // on into the hour.
                if (oldVal == maxValue && newVal == minValue) {
                    int newMin = minutePicker.getValue();
                    minutePicker.setValue(newMin + 1);
                    handleMinuteWrap(newMin, minutePicker.getValue());
                } else if (oldVal == minValue && newVal == maxValue) {
                    int newMin = minutePicker.getValue();
                    minutePicker.setValue(newMin - 1);
                    handleMinuteWrap(newMin, minutePicker.getValue());
                }
            }
        });

        amPmPicker = (NumberPicker) view.findViewById(ViewIds.amPmPicker);
        amPmPicker.setMinValue(0);
        amPmPicker.setMaxValue(1);
        amPmPicker.setDisplayedValues(amPmTexts);
        amPmPicker.setOnValueChangedListener(
            new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    picker.requestFocus();
                    // Any change of the two-value picker flips am, and updateAmPmVisibility then
                    // writes the picker value back from am.
                    am = !am;
                    updateAmPmVisibility();
                }
            });

        separatorLeft = (TextView) view.findViewById(ViewIds.separatorLeft);
        separatorRight = (TextView) view.findViewById(ViewIds.separatorRight);
        updateSeparators();

        // Must run before updateHourRange, which reads hourFormatChar.
        detectHourFormat();
        updateHourRange();
        // am starts false, so PM is shown until setHour sets the half of the day.
        updateAmPmVisibility();
    }
}

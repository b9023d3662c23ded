/*
 * Contract for debug loggers, plus static helpers that append a timestamped, colored line to a
 * TextView.
 */
package atws.activity.debug;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface DebugLogger {
    /**
     * Interface constant, so every implementer and both helpers share this one instance.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);

    static void appendLog(final TextView tv, final String msg, final boolean forceNewLine, final int color) {
        // Hands the append to BaseUIUtil.runOnMainThread so the TextView is updated through that
        // call.
        BaseUIUtil.runOnMainThread(() -> appendLogNow(tv, forceNewLine, msg, color));
    }

    static void appendLogNow(TextView textView, boolean forceNewLine, String msg, int color) {
        // Copies the existing text with its spans so earlier lines keep their colors. The newline
        // prefix, optional blank line and timestamped message all take the given color.
        SpannableStringBuilder text = new SpannableStringBuilder(textView.getText());
        SpannableString s = new SpannableString("\n" + (forceNewLine ? "\n" : "")
                + timeFormat.format(System.currentTimeMillis()) + " " + msg);
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(s);
        textView.setText(text);
    }

    void log(String log, int colorId);
}

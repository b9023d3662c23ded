package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import java.text.NumberFormat;

/**
 * A text view for amounts: setAmount puts the amount, formatted, into a pattern ("%s available");
 * amounts hide in privacy mode like any PrivacyModeTextView.
 */
public class FormattedTextView extends PrivacyModeTextView {

    public FormattedTextView(Context context) {
        super(context);
    }

    public FormattedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormattedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** pattern gets the amount (two decimals, grouped) at its %s; a null pattern shows the amount alone. */
    public void setAmount(double amount, String pattern) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        String text = format.format(amount);
        setText(pattern != null ? String.format(pattern, text) : text);
    }

    public void setFormattedValue(double amount, String pattern) {
        setAmount(amount, pattern);
    }

    public void setPrivacyMode(PrivacyDisplayMode mode) {
        setDisplayMode(mode);
    }
}

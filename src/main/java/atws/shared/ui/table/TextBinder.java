package atws.shared.ui.table;

import android.graphics.Typeface;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;
import common.StringUtils;

/**
 * Puts a value into a cell's text view and styles it.
 */
public final class TextBinder {

    private TextBinder() {
    }

    /** Sets the text (an empty one for null) and marks the cell when the value changed. */
    public static void bind(RowIdProvider row, TextView view, Object value) {
        String text = value != null ? value.toString() : "";
        TableTextStyler.apply(row, view, text);
        view.setText(text);
    }

    /** Special values (text in place of a number) show in italics. */
    public static void applyRowStyle(TextView view, int colorType) {
        view.setTypeface(null, colorType == BaseUIUtil.COLOR_CODE_SPECIAL ? Typeface.ITALIC : Typeface.NORMAL);
    }

    /** An arrow after the value shows its trend: up for a positive trend, down for a negative one. */
    public static void applyFlags(TextView view, int trend) {
        int icon = BaseUIUtil.getIconForType(trend > 0 ? BaseUIUtil.COLOR_CODE_UP : trend < 0 ? BaseUIUtil.COLOR_CODE_DOWN : BaseUIUtil.COLOR_CODE_NONE);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0);
    }

    /** Sets the color and marks the cell when its value changed. */
    public static void bindColors(RowIdProvider row, TextView view, int color) {
        TableTextStyler.apply(row, view, String.valueOf(view.getText()));
        view.setTextColor(color);
    }

    /** The view remembers the index of the row it shows. */
    public static void bindRowIndex(TextView view, int index) {
        view.setTag(index);
    }

    /** The price flags of a position show as its trend arrow. */
    public static void bindPriceFlags(TextView view, int flags) {
        applyFlags(view, flags);
    }

    public static boolean hasText(TextView view) {
        return StringUtils.isNotEmpty(view.getText());
    }
}

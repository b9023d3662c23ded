package atws.shared.ui.table;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import common.StringUtils;

/**
 * Marks a cell whose value just changed: the cell of a row gets a light background on the bind
 * that shows a new value, and loses it on the next bind with the same value. The last value is
 * kept per text view together with the row it showed, so a view reused for another row does not
 * count as a change.
 */
public final class TableTextStyler {
    public static final int CHANGED_BACKGROUND = Color.argb(48, 255, 193, 7);
    private static final Map<TextView, String> lastValues = new WeakHashMap<>();

    private TableTextStyler() {
    }

    public static void apply(RowIdProvider row, TextView view, String value) {
        if (view == null) {
            return;
        }
        String rowKey = row != null ? String.valueOf(row.getRowId()) : "";
        String key = rowKey + "\u0000" + StringUtils.nullToEmpty(value);
        String previous = lastValues.put(view, key);
        boolean changed = previous != null && previous.startsWith(rowKey + "\u0000") && !previous.equals(key);
        view.setBackgroundColor(changed ? CHANGED_BACKGROUND : Color.TRANSPARENT);
    }

    public static void applyStyle(RowIdProvider row, TextView view, String value) {
        apply(row, view, value);
    }

    public static void style(Object row, TextView view, String value) {
        apply(row instanceof RowIdProvider ? (RowIdProvider) row : null, view, value);
    }

    /** The typeface style of a value: italic when the server marks it (an estimated value), else normal. */
    public static int styleFor(String value, String attributes) {
        return StringUtils.isNotEmpty(value) && StringUtils.isNotEmpty(attributes) ? Typeface.ITALIC : Typeface.NORMAL;
    }

    /** Colors the view by the size of what it stands for: wider than the mark's width shows it. */
    public static void applyColor(TextView view, int displaySize, int indicatorWidth) {
        view.setAlpha(displaySize > indicatorWidth ? 1f : 0.6f);
    }
}

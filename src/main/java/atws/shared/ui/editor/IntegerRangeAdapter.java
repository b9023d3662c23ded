package atws.shared.ui.editor;

import android.content.Context;

/**
 * Whole numbers from min to max; text that is no whole number of the range is no value.
 */
public class IntegerRangeAdapter extends ScreenerCriteriaStore {

    public IntegerRangeAdapter(Context context, int min, int max) {
        super(context, min, max, 1, 0);
    }

    @Override
    public Object parse(String text) {
        Object value = super.parse(text);
        double d = value instanceof Double ? (Double) value : Double.NaN;
        return d == Math.rint(d) ? (int) d : null;
    }
}

package atws.shared.ui.editor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Whole numbers from min to max; text that is no number of the range is no value.
 */
public class IntegerRangeAdapter extends SpinnerValueAdapter {
    private final int m_min;
    private final int m_max;

    public IntegerRangeAdapter(Context context, int min, int max) {
        super(context);
        m_min = min;
        m_max = max;
        updateAround(null);
    }

    @Override
    public Object parse(String text) {
        try {
            int value = Integer.parseInt(text.trim());
            return value >= m_min && value <= m_max ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected List<SpinnerItem> itemsAround(Object value) {
        List<SpinnerItem> items = new ArrayList<>();
        for (int i = m_min; i <= m_max; i++) {
            items.add(new SpinnerItem(i, Integer.toString(i)));
        }
        return items;
    }
}

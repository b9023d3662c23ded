package atws.shared.ui.editor;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Numbers from min to max in steps of step, shown with precision decimals; typed text outside the
 * range is no value.
 */
public class ScreenerCriteriaStore extends SpinnerValueAdapter {
    private final double m_min;
    private final double m_max;
    private final double m_step;
    private final int m_precision;
    private static final int WINDOW = 100;

    public ScreenerCriteriaStore(Context context, double min, double max, double step, int precision) {
        super(context);
        m_min = min;
        m_max = max;
        m_step = step;
        m_precision = precision;
        updateAround(null);
    }

    @Override
    public Object parse(String text) {
        try {
            double value = Double.parseDouble(text.trim());
            return value >= m_min && value <= m_max ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected List<SpinnerItem> itemsAround(Object value) {
        List<SpinnerItem> items = new ArrayList<>();
        long count = (long) Math.floor((m_max - m_min) / m_step + 1e-9);
        long center = value instanceof Number ? Math.round((((Number) value).doubleValue() - m_min) / m_step) : 0;
        center = Math.max(0, Math.min(count, center));
        for (long i = Math.max(0, center - WINDOW); i <= Math.min(count, center + WINDOW); i++) {
            double v = BigDecimal.valueOf(m_min + i * m_step).setScale(m_precision, RoundingMode.HALF_UP).doubleValue();
            items.add(new SpinnerItem(v, BigDecimal.valueOf(v).setScale(m_precision, RoundingMode.HALF_UP).toPlainString()));
        }
        return items;
    }
}

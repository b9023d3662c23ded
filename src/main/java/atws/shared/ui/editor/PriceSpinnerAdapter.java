package atws.shared.ui.editor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import control.PriceRule;

/**
 * The prices a price editor offers: steps of the price rule's increment (interval before a price
 * is known) above and below the entered price, formatted by the rule.
 */
public class PriceSpinnerAdapter extends SpinnerValueAdapter {
    private static final int STEPS = 5;

    private final PriceRule m_rule;
    private final double m_defaultInterval;

    public PriceSpinnerAdapter(Context context, PriceRule rule, double defaultInterval) {
        super(context);
        m_rule = rule;
        m_defaultInterval = defaultInterval;
    }

    @Override
    public Object parse(String text) {
        return text == null || text.trim().isEmpty() ? null : m_rule.parsePriceValue(text.trim());
    }

    @Override
    protected List<SpinnerItem> itemsAround(Object value) {
        List<SpinnerItem> items = new ArrayList<>();
        if (!(value instanceof Double)) {
            return items;
        }
        double price = (Double) value;
        double step = m_defaultInterval;
        for (int i = STEPS; i >= -STEPS; i--) {
            double p = price + i * step;
            items.add(new SpinnerItem(p, m_rule.createPrice(p).toString()));
        }
        return items;
    }
}

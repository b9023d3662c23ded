package fxui;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import atws.shared.ui.editor.SpinnerItem;
import atws.shared.ui.editor.SpinnerValueAdapter;

/**
 * The amounts a converter amount editor offers. With a balance (multiplier) they are its quarters up to
 * the whole balance (never more than the maximum amount); without one, steps of step around the entered
 * amount. Amounts are rounded to precision decimals; a precision above MAX_DECIMALS (a currency whose
 * decimals are unknown) leaves them as entered.
 */
public class AmountAdapter extends SpinnerValueAdapter {
    public static final int MAX_DECIMALS = 8;
    private static final double[] PARTS = {0.25, 0.5, 0.75, 1.0};
    private static final int STEPS = 3;

    private final double m_precision;
    private final Double m_step;
    private final Double m_multiplier;
    private Double m_maxAmount;

    public AmountAdapter(Context context, double precision, Double step, Double multiplier) {
        super(context);
        m_precision = precision;
        m_step = step;
        m_multiplier = multiplier;
    }

    /** No amount above max is offered (the FROM side's balance). */
    public void setMaxAmount(double max) {
        m_maxAmount = Math.abs(max);
        updateAround(null);
    }

    @Override
    public Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return round(Math.abs(Double.parseDouble(text.trim())));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** An amount shows in precision decimals (as set when they are unknown). */
    @Override
    public String format(Object value) {
        return value instanceof Double && m_precision <= MAX_DECIMALS && m_precision >= 0
                ? BigDecimal.valueOf((Double) value).setScale((int) m_precision, RoundingMode.DOWN).toPlainString() : null;
    }

    @Override
    protected List<SpinnerItem> itemsAround(Object value) {
        List<SpinnerItem> items = new ArrayList<>();
        if (m_multiplier != null && m_multiplier != 0) {
            for (double part : PARTS) {
                add(items, Math.abs(m_multiplier) * part);
            }
        } else if (m_step != null && value instanceof Double) {
            for (int i = -STEPS; i <= STEPS; i++) {
                double amount = (Double) value + i * m_step;
                if (amount > 0) {
                    add(items, amount);
                }
            }
        }
        return items;
    }

    private void add(List<SpinnerItem> items, double amount) {
        if (m_maxAmount != null && amount > m_maxAmount) {
            return;
        }
        double rounded = round(amount);
        String text = format(rounded);
        items.add(new SpinnerItem(rounded, text != null ? text : BigDecimal.valueOf(rounded).toPlainString()));
    }

    private double round(double amount) {
        if (m_precision > MAX_DECIMALS || m_precision < 0) {
            return amount;
        }
        return BigDecimal.valueOf(amount).setScale((int) m_precision, RoundingMode.HALF_UP).doubleValue();
    }
}

package atws.shared.ui.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import utils.NumberUtils;

/**
 * A price wheel in a drop-down: prices a step apart around a value, highest first. The price
 * tapped (or a label's price) is the one picked, and the wheel closes. Whether the price may also
 * be typed is the drop-down's (canType).
 */
public abstract class PriceWheelController {
    /** Prices shown on each side of the value. */
    public static final int ITEMS_EACH_SIDE = 10;

    private final ViewGroup m_container;
    private final double m_increment;
    private WheelDropDown m_wheel;
    private Double m_picked;

    public PriceWheelController(ViewGroup root, double increment, boolean canType) {
        m_container = root;
        m_increment = increment;
    }

    public abstract WheelDropDown createWheelView(View.OnClickListener listener, String initialText);

    /** Opens the wheel around the value. */
    public void show(double value) {
        String initialText = formatValue(value);
        m_wheel = createWheelView(v -> onItemClicked((String) v.getTag()), initialText);
        m_wheel.setItems(adjustRange(new PriceRange(value, m_increment, ITEMS_EACH_SIDE, -Double.MAX_VALUE)));
    }

    /** The range's prices from the highest down, none below its minimum. */
    public WheelItem[] adjustRange(PriceRange range) {
        List<WheelItem> items = new ArrayList<>();
        for (int i = range.getCount(); i >= -range.getCount(); i--) {
            double price = range.getValue() + i * range.getIncrement();
            if (price >= range.getMinimum()) {
                items.add(new WheelItem(price, formatValue(price)));
            }
        }
        return items.toArray(new WheelItem[0]);
    }

    public void onItemClicked(String priceText) {
        m_picked = parsePrice(priceText);
        dismiss();
    }

    /** A label of the drop-down's header picks its price; no view just closes the wheel. */
    public void onViewClicked(View view) {
        if (view instanceof TextView) {
            onItemClicked(((TextView) view).getText().toString());
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        unregisterListener();
        if (m_wheel != null) {
            m_wheel.dismiss();
        }
    }

    public void unregisterListener() {
    }

    public Double getPicked() {
        return m_picked;
    }

    public String formatValue(double value) {
        return NumberUtils.formatNumber(value * getMultiplier());
    }

    public Double parsePrice(String displayPrice) {
        return toDouble(displayPrice, Double.MAX_VALUE);
    }

    public double toDouble(String value, double fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public double getMultiplier() {
        return 1;
    }

    public ViewGroup getContainer() {
        return m_container;
    }
}

package atws.shared.ui.component;

import control.PriceRule;

/**
 * The order ticket's quantity slider: its position (in steps), step, minimum, maximum and digits,
 * and the checks of the values it steps through.
 */
public class OrderSliderWidget {
    private double m_position;
    private double m_step = 1;
    private double m_minimum;
    private double m_maximum = 100;
    private Integer m_digits;

    private OrderSliderWidget copy() {
        OrderSliderWidget slider = new OrderSliderWidget();
        slider.m_position = m_position;
        slider.m_step = m_step;
        slider.m_minimum = m_minimum;
        slider.m_maximum = m_maximum;
        slider.m_digits = m_digits;
        return slider;
    }

    public OrderSliderWidget withPosition(double position) {
        OrderSliderWidget slider = copy();
        slider.m_position = position;
        return slider;
    }

    public OrderSliderWidget withStep(double step) {
        OrderSliderWidget slider = copy();
        slider.m_step = step;
        return slider;
    }

    public OrderSliderWidget withMinimum(double minimum) {
        OrderSliderWidget slider = copy();
        slider.m_minimum = minimum;
        return slider;
    }

    public OrderSliderWidget withMaximum(double maximum) {
        OrderSliderWidget slider = copy();
        slider.m_maximum = maximum;
        return slider;
    }

    public double getStep() {
        return m_step;
    }

    public double getMaximum() {
        return m_maximum;
    }

    public Integer getDigits() {
        return m_digits;
    }

    public void setDigits(Integer digits) {
        m_digits = digits;
    }

    /** A value with no fraction (a whole number of slider steps). */
    public static boolean isWholeNumber(double value) {
        return !Double.isInfinite(value) && value == Math.floor(value);
    }

    /** No value: null or the empty sentinel. */
    public static boolean isEmptyValue(Double value) {
        return PriceRule.isEmpty(value);
    }

    public static boolean hasValue(Double value) {
        return !isEmptyValue(value);
    }
}

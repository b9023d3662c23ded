package atws.shared.ui.component;

import control.PriceRule;

import java.util.function.Consumer;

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

    /** A copy with the change made to it. */
    private OrderSliderWidget with(Consumer<OrderSliderWidget> change) {
        OrderSliderWidget slider = new OrderSliderWidget();
        slider.m_position = m_position;
        slider.m_step = m_step;
        slider.m_minimum = m_minimum;
        slider.m_maximum = m_maximum;
        slider.m_digits = m_digits;
        change.accept(slider);
        return slider;
    }

    public OrderSliderWidget withPosition(double position) {
        return with(slider -> slider.m_position = position);
    }

    public OrderSliderWidget withStep(double step) {
        return with(slider -> slider.m_step = step);
    }

    public OrderSliderWidget withMinimum(double minimum) {
        return with(slider -> slider.m_minimum = minimum);
    }

    public OrderSliderWidget withMaximum(double maximum) {
        return with(slider -> slider.m_maximum = maximum);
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

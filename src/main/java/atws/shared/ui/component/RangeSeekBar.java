package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.slider.RangeSlider;

/**
 * A bar with two thumbs that pick a range (its min and max values) between the bar's bounds, in
 * steps. The listener hears the picked range when a drag ends, and during the drag when asked.
 * A reverted bar runs right to left.
 */
public class RangeSeekBar extends RangeSlider {

    public interface OnRangeChangeListener {
        void onRangeChanged(RangeSeekBar bar, Number start, Number end);
    }

    private OnRangeChangeListener m_listener;
    private boolean m_notifyWhileDragging;
    private boolean m_dragging;

    public RangeSeekBar(Context context) {
        super(context);
        init();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnChangeListener((slider, value, fromUser) -> {
            if (fromUser && (m_notifyWhileDragging || !m_dragging)) {
                notifyRange();
            }
        });
        addOnSliderTouchListener(new OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull RangeSlider slider) {
                m_dragging = true;
            }

            @Override
            public void onStopTrackingTouch(@NonNull RangeSlider slider) {
                m_dragging = false;
                notifyRange();
            }
        });
    }

    private void notifyRange() {
        if (m_listener != null) {
            m_listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangeListener listener) {
        m_listener = listener;
    }

    public void setNotifyWhileDragging(boolean notify) {
        m_notifyWhileDragging = notify;
    }

    /** The bounds and the step; a step that does not divide the bounds' span makes the bar continuous. */
    public void setRangeValues(Number min, Number max, Number step) {
        setValueFrom(min.floatValue());
        setValueTo(max.floatValue());
        float span = (max.floatValue() - min.floatValue()) / step.floatValue();
        setStepSize(step.floatValue() > 0 && Math.abs(span - Math.round(span)) < 0.0001f ? step.floatValue() : 0f);
        setValues(getValueFrom(), getValueTo());
    }

    public Number getSelectedMinValue() {
        return getValues().get(0);
    }

    public Number getSelectedMaxValue() {
        return getValues().get(1);
    }

    public void setSelectedMinValue(Number value) {
        setValues(fit(value), Math.max(fit(value), getValues().get(1)));
    }

    public void setSelectedMaxValue(Number value) {
        setValues(Math.min(fit(value), getValues().get(0)), fit(value));
    }

    /** True: the min thumb is held, false: the max thumb, null: none. */
    public Boolean getSelectedThumb() {
        int index = getActiveThumbIndex();
        return index < 0 ? null : index == 0;
    }

    public Number getSelectedThumbValue() {
        Boolean thumb = getSelectedThumb();
        return thumb == null ? null : thumb ? getSelectedMinValue() : getSelectedMaxValue();
    }

    public boolean isReverted() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** The value within the bounds, on a step. */
    private float fit(Number value) {
        float from = getValueFrom();
        float fitted = Math.max(from, Math.min(getValueTo(), value.floatValue()));
        float step = getStepSize();
        return step > 0 ? Math.min(getValueTo(), from + Math.round((fitted - from) / step) * step) : fitted;
    }
}

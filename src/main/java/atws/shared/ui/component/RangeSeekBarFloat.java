package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A range bar whose values are floats.
 */
public class RangeSeekBarFloat extends RangeSeekBar {

    public RangeSeekBarFloat(Context context) {
        super(context);
    }

    public RangeSeekBarFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Float getSelectedMinValue() {
        return super.getSelectedMinValue().floatValue();
    }

    @Override
    public Float getSelectedMaxValue() {
        return super.getSelectedMaxValue().floatValue();
    }
}

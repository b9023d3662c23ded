package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The badge of a contract's impact flags: it shows how many flags the contract has.
 */
public class ImpactFlagsIcon extends AppCompatTextView {
    public ImpactFlagsIcon(Context context) {
        super(context);
    }

    public ImpactFlagsIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImpactFlagsIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The number of flags, as text. */
    public void setCount(String count) {
        setText(count);
        setContentDescription(count);
    }
}

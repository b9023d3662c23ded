package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The layout of a row part whose content changes size as the row is bound (an icon that comes and
 * goes beside a position's name): refresh lays it out again.
 */
public class ExpandableRowLayout extends LinearLayout {

    public ExpandableRowLayout(Context context) {
        super(context);
    }

    public ExpandableRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Measures and draws the row again after its content changed. */
    public void refresh() {
        requestLayout();
        invalidate();
    }
}

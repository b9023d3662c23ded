package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout whose measuring a subclass may take over in public: onMeasure is open to the row
 * layout that measures its cells (TableRowCellContainerLayout caches it per measure spec pair).
 */
public class MeasurableLinearLayout extends LinearLayout {

    public MeasurableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

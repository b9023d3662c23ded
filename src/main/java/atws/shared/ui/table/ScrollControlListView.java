package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a list screen (notifications, push rows) that scrolls a row into view on demand.
 */
public class ScrollControlListView extends ListView {

    public ScrollControlListView(Context context) {
        super(context);
    }

    public ScrollControlListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollControlListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Scrolls so that the row at this position shows, as near the top as the list allows. */
    public void scrollToRow(int position) {
        if (position >= 0 && position < getCount()) {
            smoothScrollToPositionFromTop(position, 0);
        }
    }
}

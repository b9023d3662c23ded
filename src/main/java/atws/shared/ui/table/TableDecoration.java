package atws.shared.ui.table;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The line between two rows of a table, for decorations that draw over it (a marker on a row's divider).
 */
public class TableDecoration extends RowDividerDecoration {

    public TableDecoration(Context context) {
        super(context);
    }

    /** The divider line's drawable (its height places what is drawn over it). */
    public Drawable dividerDrawable() {
        return getDrawable();
    }
}

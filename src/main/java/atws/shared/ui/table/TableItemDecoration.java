package atws.shared.ui.table;

import android.content.Context;

/**
 * The line between two rows of a table's list; a table's controller may own it, which changes
 * nothing in how it draws.
 */
public class TableItemDecoration extends RowDividerDecoration {

    public TableItemDecoration(Context context) {
        super(context);
    }

    public TableItemDecoration(Object table, Context context) {
        super(context);
    }
}

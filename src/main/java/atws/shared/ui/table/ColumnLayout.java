package atws.shared.ui.table;

import android.view.Gravity;

/**
 * The leading column of a table whose rows are laid out by one row layout: it has no header of its
 * own and binds the row view itself.
 */
public class ColumnLayout extends BaseTableRowFactory {

    public ColumnLayout(String id, int widthPercent) {
        super(id, widthPercent, Gravity.START, 0, new String[]{""});
    }
}

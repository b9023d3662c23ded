package atws.shared.ui.table;

import android.view.View;

import rows.TableRow;

/**
 * Makes the holders of whole rows, by view type or by row, and takes the rows' clicks.
 */
public class BaseRowFactory {

    public ColumnViewHolder createHolder(View view, int viewType) {
        return createViewHolder(view);
    }

    public ColumnViewHolder createViewHolder(View view) {
        return new ColumnViewHolder(view);
    }

    public ColumnViewHolder createRowHolder(View view, TableRow row) {
        return createHolder(view, 0);
    }

    /** The screen whose subscription the rows belong to. */
    public Object getScreen() {
        return null;
    }

    public void onInvalidate() {
    }

    public void onRowClick(TableRow row) {
    }
}

package atws.shared.ui.table;

import android.content.Context;
import android.view.View;

import rows.TableRow;

/**
 * Binds one cell (or one part) of a table row to the row it shows. The table calls
 * bind(position, row); a holder overrides the step of the bind that it needs, each step hands on
 * to the next by default: bind(position, row), bindRow(position, row), onBindRow(position, row),
 * bind(row) (or onBindEmptyRow for a missing row), bindRow(row), update(row), updateValue(row).
 */
public class RowHolder {
    private final View holderView;
    private ColumnSpec column;
    private boolean compact;

    public RowHolder(View view) {
        this.holderView = view;
    }

    public View getView() {
        return holderView;
    }

    public View getItemView() {
        return holderView;
    }

    public View cellView() {
        return holderView;
    }

    public Context getContext() {
        return holderView != null ? holderView.getContext() : null;
    }

    public Context context() {
        return getContext();
    }

    public Context viewContext() {
        return getContext();
    }

    /** The column that made this holder, when a column made it. */
    public ColumnSpec getColumn() {
        return column;
    }

    public void setColumn(ColumnSpec column) {
        this.column = column;
    }

    public boolean isCompact() {
        return compact;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void bind(int position, TableRow row) {
        bindRow(position, row);
    }

    public void bindRow(int position, TableRow row) {
        update(position, row);
    }

    /** The row at its position (a holder drawn by its place in the list overrides this). */
    public void update(int position, TableRow row) {
        onBindRow(position, row);
    }

    public void onBindRow(int position, TableRow row) {
        if (row == null) {
            onBindEmptyRow(row);
        } else {
            bind(row);
        }
    }

    public void onBindEmptyRow(TableRow row) {
    }

    public void bind(TableRow row) {
        bindRow(row);
    }

    public void bindRow(TableRow row) {
        update(row);
    }

    public void update(TableRow row) {
        updateValue(row);
    }

    public void updateValue(TableRow row) {
    }

    public void setClickListener(View.OnClickListener listener) {
        if (holderView != null) {
            holderView.setOnClickListener(listener);
        }
    }

    /** The view of the row that takes the whole table width, if this holder has one. */
    public View findStretchView(View rowParent, int viewType) {
        return null;
    }

    /** A table nested in the cell, to be laid out with the row. */
    public View getNestedTableView(View parent, TableRow row) {
        return null;
    }

    /** The container of the column in the row, sized to the table width. */
    public View getColumnContainer(View rowView, TableRow row) {
        return null;
    }
}

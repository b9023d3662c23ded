package atws.shared.ui.table;

import android.view.View;

import atws.shared.util.BaseUIUtil;
import rows.TableRow;

/**
 * The holder of a column's cell.
 */
public class ColumnViewHolder extends RowHolder {

    public ColumnViewHolder(View view) {
        super(view);
    }

    /** The text color of a cell with nothing special to show. */
    public int getDefaultColor() {
        return getContext() != null ? BaseUIUtil.getThemeColor(getContext(), android.R.attr.textColorPrimary) : 0xFF000000;
    }

    public int getDefaultTextColor() {
        return getDefaultColor();
    }

    /** Shows the row in the cell: where the binding chain (bind, update, updateValue) ends. */
    public void bindItem(TableRow row) {
    }

    @Override
    public void updateValue(TableRow row) {
        bindItem(row);
    }

    public int getTextColor(TableRow row) {
        return getDefaultColor();
    }

    /** Lets a plain row holder stand where a column holder is expected. */
    public static class Wrapper extends ColumnViewHolder {
        public final RowHolder holder;

        public Wrapper(RowHolder holder) {
            super(holder.getView());
            this.holder = holder;
            setColumn(holder.getColumn());
        }

        @Override
        public void bind(int position, TableRow row) {
            holder.bind(position, row);
        }

        @Override
        public View findStretchView(View rowParent, int viewType) {
            return holder.findStretchView(rowParent, viewType);
        }
    }
}

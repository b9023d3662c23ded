package app.orders.table;

import android.view.View;

import atws.app.R;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TextColumnBase;

import rows.TableRow;

/**
 * A text column of the orders table: each order row's cell shows the column's text of the row's
 * order (getCellText); a column names the order fields besides its own that its text reads
 * (getRelatedColumnIds), so the table asks the server for them too.
 */
public abstract class OrderColumnBase extends TableColumn {

    /** A column with its id, its share of the table's width, its cell gravity and its header title. */
    public OrderColumnBase(String id, int widthPercent, int gravity, String title) {
        super(id, widthPercent, gravity, R.id.textView, new String[]{title});
    }

    /** The text of the column's cell in an order row. */
    public abstract String getCellText(OrderRow row);

    /** The order fields besides the column's own that its text reads; none by default. */
    public Integer[] getRelatedColumnIds() {
        return new Integer[0];
    }

    /** The column's value in a row: the cell text of an order row, nothing in another row. */
    public Object getCellValue(TableRow row) {
        return row instanceof OrderRow ? getCellText((OrderRow) row) : null;
    }

    @Override
    public Object getValue(TableRow row) {
        return getCellValue(row);
    }

    /** The index of the column among the table's columns. */
    public int getPosition() {
        return columnIndex();
    }

    @Override
    public ColumnViewHolder createHolder(View view) {
        return new ColumnHolder(view, getPosition(), getWidth());
    }

    /** The cell of this column in one row: the text view that shows the row's cell text. */
    public class ColumnHolder extends TextColumnBase {
        private final int m_position;
        private final int m_width;

        public ColumnHolder(View view, int position, int width) {
            super(view, R.id.textView, 0);
            m_position = position;
            m_width = width;
            setColumn(OrderColumnBase.this);
        }

        public int getPosition() {
            return m_position;
        }

        public int getWidth() {
            return m_width;
        }

        @Override
        public String getCellText(TableRow row) {
            return row instanceof OrderRow ? OrderColumnBase.this.getCellText((OrderRow) row) : "";
        }
    }
}

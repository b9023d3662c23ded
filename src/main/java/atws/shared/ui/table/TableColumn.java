package atws.shared.ui.table;

import android.view.View;

import rows.TableRow;

/**
 * A column of market data values: a header and a text cell that shows its value for each row.
 */
public class TableColumn extends BaseTableRowFactory {

    public TableColumn(String id, int widthPercent) {
        super(id, widthPercent);
    }

    public TableColumn(String id, int widthPercent, int gravity, int cellResId, String[] headerTexts) {
        super(id, widthPercent, gravity, cellResId, headerTexts);
    }

    public void setLayoutRes(int layoutId) {
        setCellLayoutId(layoutId);
    }

    /** A value column has a cell of its own: the plain text cell unless it names one. */
    @Override
    public int getCellLayout() {
        int layout = super.getCellLayout();
        return layout != 0 ? layout : atws.app.R.layout.table_text_cell;
    }

    /** A text cell that shows the column's value of its row. */
    public static class TableColumnHolder extends TextColumnBase {
        public TableColumnHolder(View view) {
            super(view, atws.app.R.id.textView, 0);
        }

        @Override
        public String getCellText(TableRow row) {
            ColumnSpec column = getColumn();
            Object value = column != null ? column.getValue(row) : null;
            return value != null ? value.toString() : "";
        }
    }
}

package tablecolumn;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TextColumnBase;

import control.ContractRecord;
import control.Record;

import portfolio.PortfolioRow;
import portfolio.Position;

import positionrows.PositionRow;

import rows.TableRow;

/**
 * A column whose cell shows one text of its row: the position's text on a portfolio row, else the
 * record's text. The subclass names the market data fields it needs and both texts.
 */
public abstract class BaseRecordColumn extends TableColumn {
    /** The header of the simple (one line) table; the regular header when not set. */
    public int simpleHeaderLayoutId;

    public BaseRecordColumn(String id, int widthPercent, int cellResId, String[] headerTexts) {
        super(id, widthPercent, Gravity.END, cellResId, headerTexts);
    }

    public void setSimpleHeaderLayout(int layoutId) {
        simpleHeaderLayoutId = layoutId;
    }

    public int getSimpleHeaderLayout() {
        return simpleHeaderLayoutId != 0 ? simpleHeaderLayoutId : getHeaderLayout();
    }

    public abstract Integer[] getResourceIds();

    public abstract String getRecordText(Record record);

    public abstract String getPositionText(Position position);

    public abstract ColumnViewHolder createColumnHolder(View view);

    @Override
    public Integer[] marketDataFields() {
        return getResourceIds();
    }

    @Override
    public ColumnViewHolder createColumnViewHolder(View view) {
        return createColumnHolder(view);
    }

    /** The position a row shows, when it is a position or portfolio row. */
    public static Position positionOf(TableRow row) {
        if (row instanceof PositionRow) {
            return ((PositionRow) row).position();
        }
        return row instanceof PortfolioRow ? ((PortfolioRow) row).getPosition() : null;
    }

    /** The cell: the position's text on a position row, the record's text on a record row. */
    public static class BaseColumnHolder extends TextColumnBase {
        public final int columnIndex;

        public BaseColumnHolder(View view, int textViewId, int columnIndex) {
            super(view, textViewId, columnIndex);
            this.columnIndex = columnIndex;
        }

        public String getTextForPosition(Position position) {
            ColumnSpec column = getColumn();
            return position != null && column instanceof BaseRecordColumn ? ((BaseRecordColumn) column).getPositionText(position) : "";
        }

        public String getTextForRecord(Record record) {
            ColumnSpec column = getColumn();
            return column instanceof BaseRecordColumn ? ((BaseRecordColumn) column).getRecordText(record) : valueText(record);
        }

        @Override
        public String getCellText(TableRow row) {
            Position position = positionOf(row);
            if (position != null) {
                String text = getTextForPosition(position);
                return text != null ? text : "";
            }
            ContractRecord record = ColumnSpec.getRecord(row);
            String text = record instanceof Record ? getTextForRecord((Record) record) : null;
            return text != null ? text : "";
        }

        /** The context whose theme colours the cell's values. */
        public Context colorMode() {
            return context();
        }
    }
}

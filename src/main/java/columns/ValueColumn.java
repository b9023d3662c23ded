package columns;

import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.ui.table.ColumnViewHolder;

import control.Record;

import portfolio.Position;

/**
 * A column of the position rows that shows one value: the position's (getPositionValue), or the
 * record's (getRecordValue) for a row that has no position. Its cells are ValueHolders, which a
 * column may make its own (createValueHolder) to change how a position's value reads.
 */
public abstract class ValueColumn extends BaseColumn {

    public ValueColumn(String key, int widthPercent, int cellViewId, String[] titles) {
        super(key, -1, widthPercent, cellViewId, titles);
    }

    public abstract String getRecordValue(Record record);

    public abstract String getPositionValue(Position position);

    /** The position's value as its cell shows it; empty when there is none. */
    public String formatValue(Position position) {
        String value = position != null ? getPositionValue(position) : null;
        return value != null ? value : "";
    }

    /** The header where the table is narrow; the header itself unless the column has a shorter one. */
    public String getShortHeader() {
        return getHeaderText();
    }

    @Override
    public String getShortHeaderText() {
        return getShortHeader();
    }

    @Override
    public String getPositionText(Position position) {
        return formatValue(position);
    }

    @Override
    public String getRecordText(Record record) {
        String value = record != null ? getRecordValue(record) : null;
        return value != null ? value : "";
    }

    public ValueHolder createValueHolder(View view) {
        return new ValueHolder(view, getWidth(), getGravity());
    }

    @Override
    public ColumnViewHolder createColumnViewHolder(View view) {
        return createValueHolder(view);
    }

    /**
     * The cell of a value: the column's text view (its cell view id) with the column's gravity; the
     * table gives the cell the column's width.
     */
    public class ValueHolder extends BaseColumnHolder {

        public ValueHolder(View view, int widthPercent, int gravity) {
            super(view, ValueColumn.this.getCellViewId() != 0 ? ValueColumn.this.getCellViewId() : R.id.textView,
                    ValueColumn.this.getViewType());
            TextView textView = getTextView();
            if (textView != null) {
                textView.setGravity(gravity);
            }
        }

        /** The text of the position's cell. */
        public String formatCell(Position position) {
            return formatValue(position);
        }

        @Override
        public String getCellText(Position position) {
            return position != null ? formatCell(position) : "";
        }
    }
}

package portfoliocolumns;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.RowHolder;

import control.Record;

import portfolio.Position;

import rows.TableRow;

/**
 * A column of the regular portfolio that shows one value of each position: the record's text when
 * the position has a live record (getRecordText), else the position's own (getPositionText). Its
 * cell is the text view textViewId of the row.
 */
public abstract class PositionColumn extends ColumnSpec {
    private final int m_textViewId;

    public PositionColumn(String key, int type, int textViewId, String[] headers) {
        super(key, type, Gravity.END, textViewId, headers);
        m_textViewId = textViewId;
    }

    public int getTextViewId() {
        return m_textViewId;
    }

    public int getWeight() {
        return widthPercent;
    }

    /** The position's value as the position itself gives it. */
    public abstract String getPositionText(Position position);

    /** The value as the position's live record gives it; null leaves it to the position. */
    public String getRecordText(Record record) {
        return null;
    }

    /** The cell's text: the live record's value when there is one, else the position's. */
    public String formatCellText(Position position) {
        if (position == null) {
            return "";
        }
        Record record = position.isRecordBacked() ? position.getRecord() : null;
        String text = record != null ? getRecordText(record) : null;
        if (text == null) {
            text = getPositionText(position);
        }
        return text != null ? text : "";
    }

    public CellHolder createCellHolder(View rowView) {
        return new CellHolder(rowView, m_textViewId, widthPercent);
    }

    @Override
    public RowHolder createRowHolder(View view) {
        return createCellHolder(view);
    }

    /** The cell of a position column in one row. */
    public class CellHolder extends RowHolder {
        private final TextView m_textView;
        private final int m_weight;

        public CellHolder(View rowView, int textViewId, int weight) {
            super(rowView);
            View view = rowView.findViewById(textViewId);
            m_textView = view instanceof TextView ? (TextView) view : rowView instanceof TextView ? (TextView) rowView : null;
            m_weight = weight;
        }

        public TextView getTextView() {
            return m_textView;
        }

        public int getWeight() {
            return m_weight;
        }

        public boolean isRightAligned() {
            return true;
        }

        /** The text colour of the row's cell: the view's own. */
        public int getTextColor(TableRow row) {
            return m_textView != null ? m_textView.getTextColors().getDefaultColor() : 0;
        }

        public String getCellText(Position position) {
            return formatCellText(position);
        }

        @Override
        public void bind(int position, TableRow row) {
            bind(row, position);
        }

        public void bind(TableRow row, int position) {
            if (m_textView == null) {
                return;
            }
            m_textView.setGravity((isRightAligned() ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
            m_textView.setText(getCellText(PortfolioColumns.positionOf(row)));
        }
    }
}

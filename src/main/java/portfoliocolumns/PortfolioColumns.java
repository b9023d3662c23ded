package portfoliocolumns;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import alignment.ColumnAlignment;

import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.RowHolder;
import atws.shared.util.BaseUIUtil;

import portfolio.PortfolioRow;
import portfolio.Position;

import positionrows.PositionRow;

import rows.TableRow;

/** The cells of the portfolio's columns. */
public final class PortfolioColumns {
    private PortfolioColumns() {
    }

    /** The position a portfolio row shows (a regular or a partitioned row); null for other rows. */
    public static Position positionOf(TableRow row) {
        if (row instanceof PositionRow) {
            return ((PositionRow) row).getPosition();
        }
        return row instanceof PortfolioRow ? ((PortfolioRow) row).getPosition() : null;
    }

    /**
     * A text cell of a position's value, coloured by the value's sign (gains and losses) in the
     * cell's theme unless an override colour applies (getOverrideColor: Integer.MAX_VALUE is none).
     * The text view is the cell's view, or the first text view in it.
     */
    public abstract static class ColoredRowHolder extends RowHolder {
        private final String m_key;
        private TextView m_textView;
        private final ColumnAlignment m_alignment;

        public ColoredRowHolder(View row, String key, ColumnAlignment alignment) {
            super(row);
            m_key = key;
            m_textView = BaseUIUtil.findFirstView(row, TextView.class);
            m_alignment = alignment;
        }

        /** The text of the position's cell. */
        public abstract String getCellText(Position position);

        /** A column that names its view in the row shows its text there. */
        @Override
        public void setColumn(ColumnSpec column) {
            super.setColumn(column);
            View own = column != null && column.getCellViewId() != 0 ? getView().findViewById(column.getCellViewId()) : null;
            if (own instanceof TextView) {
                m_textView = (TextView) own;
            }
        }

        public String getKey() {
            return m_key;
        }

        public TextView getTextView() {
            return m_textView;
        }

        /** The alignment of the column that made the cell (the column gives the cell its gravity). */
        public ColumnAlignment getAlignment() {
            return m_alignment;
        }

        /** The cell's text for the row; empty for a row without a position. */
        public String getCellValue(TableRow row) {
            Position position = positionOf(row);
            String text = position != null ? getCellText(position) : null;
            return text != null ? text : "";
        }

        /** The theme the colours come from: the cell's. */
        public Context getColorScheme() {
            return getContext();
        }

        /** A colour that wins over the value's own; Integer.MAX_VALUE for none. */
        public int getOverrideColor(TableRow row) {
            return Integer.MAX_VALUE;
        }

        public int getTextColor(TableRow row) {
            int override = getOverrideColor(row);
            return override != Integer.MAX_VALUE ? override : BaseUIUtil.getColorForType(getCellValue(row), getColorScheme());
        }

        public int getBackgroundColor(TableRow row, int defaultColor) {
            return defaultColor;
        }

        @Override
        public void update(TableRow row) {
            if (m_textView == null) {
                return;
            }
            if (getColumn() != null) {
                m_textView.setGravity(getColumn().getGravity() | Gravity.CENTER_VERTICAL);
            }
            m_textView.setText(getCellValue(row));
            m_textView.setTextColor(getTextColor(row));
            int background = getBackgroundColor(row, 0);
            if (background != 0) {
                m_textView.setBackgroundColor(background);
            } else {
                m_textView.setBackground(null);
            }
        }
    }
}

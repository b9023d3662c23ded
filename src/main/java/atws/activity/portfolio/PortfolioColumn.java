package atws.activity.portfolio;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.TextColumnHolder;
import atws.shared.util.BaseUIUtil;

import portfolio.PortfolioRow;

import resources.ResourceStrings;

import positionrows.PositionRow;

import rows.TableRow;

import utils.Logger;

/**
 * Base for the portfolio's name column. Cells show the row's display name.
 */
public abstract class PortfolioColumn extends ColumnSpec {
    public static class PortfolioColumnHolder extends TextColumnHolder {
        public PortfolioColumnHolder(View v) {
            super(v);
        }

        @Override
        public final void bind(TableRow row) {
            // The flat portfolio table's rows are position rows: their cells show the row's name.
            if (row instanceof PositionRow) {
                setText(((PositionRow) row).getDisplayName());
                setTextColor(getTextColor());
                onRowBound((PositionRow) row);
                return;
            }
            // Rows that are not portfolio rows leave the cell's earlier text in place.
            if (!(row instanceof PortfolioRow)) return;

            PortfolioRow portfolioRow = (PortfolioRow) row;
            // A row without a position is logged and its cell is left unchanged.
            if (portfolioRow.getPosition() == null) {
                Logger.error("no position for row: " + row);
                return;
            }
            setText(getRowTitle(portfolioRow));
            setTextColor(getTextColor());
            // Hook for subclasses, called after the text and colour are set.
            onRowBound(portfolioRow);
        }

        public CharSequence getRowTitle(PortfolioRow row) {
            return row.getDisplayName();
        }

        public void onRowBound(PortfolioRow row) {}

        public void onRowBound(PositionRow row) {}

        /** The cell's first line: the symbol. */
        public void setFirstLine(String text) {
            setSymbol(text);
        }

        /** The cell's second line (the contract's description), or null when the layout has none. */
        public TextView getSecondLineView() {
            return exchangeView;
        }

        public TextView getDescriptionView() {
            return getSecondLineView();
        }

        /** The colour a theme attribute gives in the cell's context. */
        public int resolveColor(int attr) {
            return BaseUIUtil.resolveColor(getContext(), attr);
        }

        /** The view that holds the cell's value (and a badge beside it, where the layout has one). */
        public View valueContainer() {
            return valueView != null ? (View) valueView.getParent() : null;
        }
    }

    public PortfolioColumn(String value, int viewType, int minWidth, int displayWidth) {
        this(value, viewType, minWidth, displayWidth, ResourceStrings.getString(2132084664));
    }

    public PortfolioColumn(String value, int viewType, int minWidth, int displayWidth, String title) {
        super(value, viewType, Gravity.START, 2131427347, new String[]{title});
        setDisplayWidth(displayWidth);
        setCellLayoutId(2131427481);
        setMinWidth(minWidth);
    }

    @Override
    public String getColumnName() {
        return ResourceStrings.getString(2132083336);
    }

    @Override
    public Object getValue(TableRow tableRow) {
        // Rows that are not PositionRow give null.
        return !(tableRow instanceof PositionRow) ? null : ((PositionRow)tableRow).getDisplayName();
    }
}

/*
 * Defines the portfolio table's right-aligned last price column for two layouts, the positions
 * list and the pp list. Each is keyed by its layout id and a type read from resources. The cell
 * holder colours the text from the row state, tags it with its row index and the position's price
 * flags, then lets the base class bind. The text is the position's or the record's last price, and
 * it is also set as the row view's content description for the last column.
 */
package atws.activity.portfolio;

import android.view.View;
import android.widget.TextView;

import atws.shared.ui.table.ColoredTextCell;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.TextBinder;
import atws.shared.util.BaseUIUtil;

import columns.ColumnIds;

import control.Record;

import portfolio.Position;

import portfoliocolumns.PositionColumn;

import resources.ResourceStrings;

import rows.TableRow;

import portfoliocolumns.PortfolioColumns;

public class PortfolioTableDefinition extends PositionColumn {

    /**
     * Both types are read from integer resources when the class loads.
     */
    public static final int POSITIONS_TYPE = ResourceStrings.getInteger(2131493125);
    public static final int PP_TYPE = ResourceStrings.getInteger(2131493084);

    public PortfolioTableDefinition(String layoutId, int type) {
        super(layoutId, type, 2131428474, new String[]{ResourceStrings.getString(2132084733)});
    }

    public static ColumnSpec createPositionsTable() {
        return ColumnSpec.create(new PortfolioTableDefinition("p.lst", POSITIONS_TYPE));
    }

    public static ColumnSpec createPpTable() {
        // The pp table is built with createAlternate, whereas the positions table uses create.
        return ColumnSpec.createAlternate(new PortfolioTableDefinition("pp.lst", PP_TYPE));
    }

    @Override
    public PositionColumn.CellHolder createCellHolder(View rowView) {
        return new PositionColumn.CellHolder(rowView, getTextViewId(), getWeight()) {

            @Override
            public boolean isRightAligned() {
                return true;
            }

            @Override
            public void bind(TableRow row, int position) {
                TextView lastTextView = getTextView();
                TextBinder.bindColors(ColoredTextCell.stateOf(row), lastTextView, getTextColor(row));
                TextBinder.bindRowIndex(lastTextView, position);
                Position position_ = PortfolioColumns.positionOf(row);
                // Rows without a position get price flags 0.
                TextBinder.bindPriceFlags(lastTextView, position_ != null ? position_.getPriceFlags() : 0);
                super.bind(row, position);
            }

            @Override
            public String getCellText(Position element) {
                String positionElement = PortfolioTableDefinition.this.formatCellText(element);
                // The formatted text also becomes the row view's content description, under the
                // LAST_COLUMN key.
                BaseUIUtil.setContentDescriptionByMode(rowView, positionElement, "LAST_COLUMN");
                return positionElement;
            }

        };
    }

    @Override
    public String getPositionText(Position element) {
        return element.getLastPrice();
    }

    @Override
    public Integer[] getFieldIds() {
        // The column is fed by the last price and the last plus change fields.
        return new Integer[] { ColumnIds.LAST, ColumnIds.LAST_PLUS_CHANGE };
    }

    @Override
    public String getRecordText(Record record) {
        return record.getLastPrice();
    }
}

package app.partitions;

import android.view.Gravity;

import atws.app.R;
import atws.shared.ui.table.BaseTableRowFactory;

import portfolio.Position;

import resources.ResourceStrings;

import rows.TableRow;
import rows.TableRowUtils;

/**
 * The detail line under an Impact portfolio row: the position's size and its market value ("100 · 12,345.00").
 */
public class PortfolioDetailRow extends BaseTableRowFactory {

    public PortfolioDetailRow() {
        super("ip.d", 100, Gravity.START, R.id.textView, new String[]{ResourceStrings.getString(R.string.DETAILS)});
    }

    @Override
    public Object getValue(TableRow row) {
        Position position = TableRowUtils.getTableRowPosition(row);
        if (position == null) {
            return null;
        }
        String size = position.getPositionSize();
        String value = position.getMarketValue();
        if (size == null || value == null) {
            return size != null ? size : value;
        }
        return size + " · " + value;
    }
}

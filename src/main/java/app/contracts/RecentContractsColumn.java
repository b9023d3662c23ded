package app.contracts;

import android.view.Gravity;
import android.view.View;

import atws.app.R;
import atws.shared.ui.table.BaseTableRowFactory;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.SymbolExchangeViewHolder;
import atws.shared.ui.table.TableColumnInfo;
import columnheaders.SymbolColumnHeader;
import common.StringUtils;
import rows.TableRow;

/**
 * The main column of the recent contracts list: the contract's symbol with its description (the row's subtitle) beside it.
 */
public class RecentContractsColumn extends BaseTableRowFactory {

    public RecentContractsColumn(String columnId, int widthPercent) {
        super(columnId, widthPercent, Gravity.START, R.id.symbol_column, new String[]{SymbolColumnHeader.Companion.title()});
        setHeaderLayoutId(R.layout.symbol_exchange_column_view);
        setValueLayoutId(R.layout.n_symbol_column_value_view);
    }

    @Override
    public ColumnViewHolder createViewHolder(View view) {
        return new NameViewHolder(view);
    }

    public static class NameViewHolder extends SymbolExchangeViewHolder {
        public NameViewHolder(View view) {
            super(view);
        }

        /** A row of values shows its title and subtitle; any other row shows nothing. */
        @Override
        public void updateValue(TableRow row) {
            if (row instanceof TableColumnInfo && !row.isPlaceholder()) {
                TableColumnInfo info = (TableColumnInfo) row;
                setSymbol(StringUtils.nullToEmpty(info.getTitle()));
                setExchange(StringUtils.nullToEmpty(info.getSubtitle()));
            } else {
                setSymbol("");
                setExchange("");
            }
        }
    }
}

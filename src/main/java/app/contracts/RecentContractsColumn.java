package app.contracts;

import app.selectcontract.ui.SymbolNameColumn;

/**
 * The main column of the recent contracts list: the contract's symbol with its description (the
 * row's subtitle) beside it, as the search by name shows it.
 */
public class RecentContractsColumn extends SymbolNameColumn {

    public RecentContractsColumn(String columnId, int widthPercent) {
        super(columnId, widthPercent);
    }
}

package editrows;

import app.contract.Contract;
import rowdata.RowData;

/**
 * A watchlist row on the watchlist's edit screen (the page editor's row, quoteedit.EditableRow) as
 * its symbol cell reads it: the contract, and whether the exchange is left out of the symbol text.
 */
public class QuoteEditRow extends quoteedit.EditableRow implements RowData {

    public QuoteEditRow(Contract contract, boolean checked) {
        super(contract, checked);
    }

    @Override
    public Contract getRecord() {
        return getContract();
    }

    /** A row whose contract has no exchange of its own shows the symbol alone. */
    @Override
    public boolean hideExchange() {
        return getContract().getExchange() == null || getContract().getExchange().isEmpty();
    }
}

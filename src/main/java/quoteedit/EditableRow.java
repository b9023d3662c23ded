package quoteedit;

import app.contract.Contract;
import editrows.QuoteEditRow;

/**
 * A watchlist row in the Impact page editor: the watchlist editor's row (editrows.QuoteEditRow: the
 * row's contract, keyed by its row id, and whether it is checked), read as its contract.
 */
public class EditableRow extends QuoteEditRow {
    public EditableRow(Contract contract, boolean checked) {
        super(contract, checked);
    }

    public Contract getContract() {
        return contract;
    }

    public Contract getContractDetails() {
        return contract;
    }
}

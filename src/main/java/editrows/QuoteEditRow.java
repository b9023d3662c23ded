package editrows;

import app.contract.Contract;
import rowdata.RowData;
import rows.EditableRow;

/**
 * A watchlist row on the watchlist's edit screen: its contract, known by the contract's row id, and
 * whether the user checked it (to delete or move it).
 */
public class QuoteEditRow extends EditableRow implements RowData {
    public final Contract contract;

    public QuoteEditRow(Contract contract, boolean checked) {
        super(String.valueOf(contract.getRowId()));
        this.contract = contract;
        setChecked(checked);
    }

    @Override
    public Contract getRecord() {
        return contract;
    }

    /** A row whose contract has no exchange of its own shows the symbol alone. */
    @Override
    public boolean hideExchange() {
        return contract.getExchange() == null || contract.getExchange().isEmpty();
    }
}

package quoteedit;

import app.contract.Contract;

/**
 * A watchlist row in the page editor: the row's contract, keyed by its row id (the editor saves the
 * keys and finds the rows again by them), and whether it is checked (kept across re-creation).
 */
public class EditableRow extends rows.EditableRow implements rowdata.RowData {
    private final Contract m_contract;

    public EditableRow(Contract contract, boolean checked) {
        super(String.valueOf(contract.getRowId()));
        m_contract = contract;
        setChecked(checked);
    }

    public Contract getContract() {
        return m_contract;
    }

    public Contract getContractDetails() {
        return m_contract;
    }

    /** The symbol cell shows the row's contract. */
    @Override
    public Contract getRecord() {
        return m_contract;
    }

    @Override
    public boolean hideExchange() {
        return false;
    }

    /** The editor's rows show no market data, so none is delayed. */
    public boolean isDelayed() {
        return false;
    }
}

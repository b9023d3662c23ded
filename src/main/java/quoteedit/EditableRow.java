package quoteedit;

import app.contract.Contract;

/**
 * A watchlist row in the page editor: the row's contract, keyed by its row id (the editor saves the
 * keys and finds the rows again by them), and whether it is checked (kept across re-creation).
 */
public class EditableRow extends rows.EditableRow {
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
}

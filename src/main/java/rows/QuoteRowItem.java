package rows;

import app.contract.Contract;
import atws.shared.ui.table.RecordRow;
import control.ContractRecord;
import control.Record;

/**
 * A table row that shows the quote of one contract: the contract it stands for and the record that
 * carries its market data.
 */
public abstract class QuoteRowItem extends TableRow implements RecordRow {

    public abstract Contract getContract();

    @Override
    public abstract Record getRecord();

    public Record record() {
        return getRecord();
    }

    public ContractRecord getContractRecord() {
        return getRecord();
    }

    public ContractRecord contractRecord() {
        return getRecord();
    }

    public Contract getContractInfo() {
        return getContract();
    }

    /** The row's text: the record's symbol once known, else the contract's. */
    public String getDisplayText() {
        Record record = getRecord();
        String symbol = record != null ? record.getSymbol() : null;
        if (symbol == null || symbol.isEmpty()) {
            Contract contract = getContract();
            symbol = contract != null ? contract.getDisplaySymbol() : null;
        }
        return symbol != null ? symbol : "";
    }

    @Override
    public boolean isValid() {
        return getRecord() != null && super.isValid();
    }

    @Override
    public int getRowId() {
        Contract contract = getContract();
        return contract != null ? contract.getRowId() : super.getRowId();
    }
}

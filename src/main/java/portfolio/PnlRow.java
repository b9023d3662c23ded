package portfolio;

import common.StringUtils;

import control.Record;

/**
 * One P&L section of the contract details screen: the P&L of one held record (a combo's leg, or the record
 * itself), named by its symbol.
 */
public class PnlRow extends PnlData {
    public PnlRow(Record record) {
        super(record);
    }

    public String name() {
        String symbol = getRecord().getSymbol();
        return StringUtils.isEmpty(symbol) ? getRecord().getConidEx() : symbol;
    }
}

package tablemodel;

import columns.ColumnIds;
import rows.TableRow;

/** A row that shows only a symbol: a result of a scan whose data has not come yet. */
public class SymbolRow extends TableRow {
    private final String m_symbol;

    public SymbolRow(String symbol) {
        m_symbol = symbol;
        setValue(ColumnIds.SYMBOL, symbol);
    }

    @Override
    public String getKey() {
        return m_symbol;
    }
}

package rowdata;

import app.contract.Contract;

/**
 * What a symbol cell shows of a row: the row's contract, and whether its exchange is left out of
 * the symbol text.
 */
public interface RowData {
    Contract getRecord();

    boolean hideExchange();
}

package rows;

import portfolio.PortfolioRow;
import portfolio.Position;

/**
 * What the portfolio's cells read of a table row.
 */
public final class TableRowUtils {

    private TableRowUtils() {
    }

    /** The position a row shows (a portfolio row or a position's leg), or null for a row without one. */
    public static Position getTableRowPosition(TableRow row) {
        if (row instanceof PortfolioRow) {
            return ((PortfolioRow) row).getPosition();
        }
        return row instanceof LegRow ? ((LegRow) row).getPosition() : null;
    }
}

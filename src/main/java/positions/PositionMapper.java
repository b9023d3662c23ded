package positions;

import portfolio.PortfolioRow;
import portfolio.Position;

import positionrows.PositionRow;

import rows.TableRow;

/** The position a portfolio row shows, whichever portfolio list (partitioned or not) it is from. */
public final class PositionMapper {
    private PositionMapper() {
    }

    /** Null for a row that shows no position. */
    public static Position toPosition(TableRow row) {
        if (row instanceof PortfolioRow) {
            return ((PortfolioRow) row).getPosition();
        }
        if (row instanceof PositionRow) {
            return ((PositionRow) row).getPosition();
        }
        return null;
    }
}

package positionrows;

import portfolio.Position;

/** What a tap on a portfolio table row may do. */
public final class PositionRowUtils {
    private PositionRowUtils() {
    }

    /** Rows without a real position (placeholders, totals) open nothing. */
    public static boolean isNonClickable(PositionRow row) {
        if (row == null) {
            return true;
        }
        Position p = row.getPosition();
        return p == null || p.isDummy() || p.isTotalRow();
    }
}

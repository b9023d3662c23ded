package portfolio;

import control.Record;

/**
 * What the portfolio tells of a contract's record for the trading buttons.
 */
public final class PortfolioHelper {

    private PortfolioHelper() {
    }

    /**
     * The order that closes the record's position is a sell: the position is long. A short
     * position closes with a buy, and a record without a position has nothing to close.
     */
    public static boolean isClosing(Record record) {
        String position = PositionUtils.position(record);
        return PositionUtils.isNumber(position) && Double.parseDouble(position.trim().replace(",", "")) > 0;
    }
}

package portfolio;

import app.contract.SecurityType;
import common.StringUtils;
import contractdetails.ContractDetailsData;
import control.ControlRegistry;
import control.Record;
import uportfolio.UPortfolio;
import uportfolio.UPortfolioType;

/**
 * What the screens ask of a position: its values as the record holds them, whether it can be closed,
 * cancelled or exchanged, and the position of a contract in the session's portfolio of a kind.
 */
public final class PortfolioUtils {

    private PortfolioUtils() {
    }

    public static boolean hasText(String text) {
        return StringUtils.isNotEmpty(text);
    }

    /** A value is there when it has more than blanks. */
    public static boolean hasValue(String value) {
        return value != null && hasText(value.trim());
    }

    /** A position size as the server sends it: a number such as "-1,200.5". */
    public static boolean isValidNumber(String value) {
        return PositionUtils.isNumber(value);
    }

    /** No position: no size, or a size of zero. */
    public static boolean isEmptyPosition(String position) {
        return !isValidNumber(position) || Double.parseDouble(position.trim().replace(",", "")) == 0;
    }

    public static String getMarketValue(Record record) {
        return record.marketValue();
    }

    public static String getAverageCost(Record record) {
        return record.averagePrice();
    }

    /** The contract's position in the session's portfolio of that kind; null when it holds none. */
    public static Position findPosition(ContractDetailsData contract, UPortfolioType type) {
        UPortfolio portfolio = ControlRegistry.getInstance().getPortfolio(type);
        return contract == null || portfolio == null ? null : portfolio.findPosition(contract.getKey());
    }

    public static boolean canClose(Position position) {
        return position != null && position.canClose();
    }

    /** A held position without a trading restriction can be closed with an order. */
    public static boolean canClose(Record record) {
        return PositionUtils.isPosition(record) && !record.isRestricted();
    }

    /** The contract has an order working that can be cancelled (none before the record is there). */
    public static boolean canCancel(Record record) {
        return record != null && hasValue(record.pendingOrder());
    }

    /** A held mutual fund can be exchanged for another fund of the family. */
    public static boolean isMutualFundExchangeAvailable(Record record) {
        return PositionUtils.isPosition(record) && SecurityType.FUND == SecurityType.fromCode(record.getSecType());
    }

    /** The profit factor is computed from a held position's unrealized P&L. */
    public static boolean isProfitFactorAvailable(Record record) {
        return PositionUtils.isPosition(record) && hasValue(record.unrealizedPnl());
    }
}

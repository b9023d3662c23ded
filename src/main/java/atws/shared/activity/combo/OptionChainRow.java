package atws.shared.activity.combo;

import columns.ColumnIds;
import control.OrderSide;
import orders.OrderParams;
import quotes.OptionQuote;
import rows.TableRow;
import utils.NumberUtils;

/**
 * One strike of the option chain: the call and the put of that strike, with their market data as
 * their records send it. The row's data is asked for when it comes into view (NOT_REQUESTED,
 * REQUESTED, RECEIVED). A side the user picked (to buy or to sell) is highlighted.
 */
public class OptionChainRow extends TableRow {
    public enum STATE { NOT_REQUESTED, REQUESTED, RECEIVED }

    private final String m_symbol;
    private final String m_strike;
    private final OptionQuote m_call;
    private final OptionQuote m_put;
    private STATE m_state = STATE.NOT_REQUESTED;
    private Double m_underlyingPrice;

    public OptionChainRow(String symbol, String strike, OptionQuote call, OptionQuote put) {
        m_symbol = symbol;
        m_strike = strike;
        m_call = call;
        m_put = put;
    }

    public String getSymbol() {
        return m_symbol;
    }

    public String getStrike() {
        return m_strike;
    }

    public STATE getState() {
        return m_state;
    }

    public void setState(STATE state) {
        m_state = state;
    }

    /** The price of the underlying, for the time value of the options. */
    public void setUnderlyingPrice(Double price) {
        m_underlyingPrice = price;
    }

    public OptionQuote getQuote(boolean isCall) {
        return isCall ? m_call : m_put;
    }

    /** The order a tap on the call (or the put) of this strike stands for: that option and its picked side. */
    public OrderParams buildOrder(boolean isCall) {
        OptionQuote quote = getQuote(isCall);
        return quote != null ? new OrderParams(quote.getConidEx(), quote.getSide()) : new OrderParams(null, null);
    }

    public String getLast(boolean isCall) { return value(isCall, ColumnIds.LAST); }
    public String getChange(boolean isCall) { return value(isCall, ColumnIds.CHANGE); }
    /** The change in percent: its sign tells the direction (and the colour) of the change. */
    public String getChangeDirection(boolean isCall) { return value(isCall, ColumnIds.CHANGE_PERCENT); }
    public String getBidPrice(boolean isCall) { return value(isCall, ColumnIds.BID); }
    public String getBidSize(boolean isCall) { return value(isCall, ColumnIds.BID_SIZE); }
    public String getAskPrice(boolean isCall) { return value(isCall, ColumnIds.ASK); }
    public String getAskSize(boolean isCall) { return value(isCall, ColumnIds.ASK_SIZE); }
    public String getDelta(boolean isCall) { return value(isCall, ColumnIds.DELTA); }
    public String getGamma(boolean isCall) { return value(isCall, ColumnIds.GAMMA); }
    public String getTheta(boolean isCall) { return value(isCall, ColumnIds.THETA); }
    public String getVega(boolean isCall) { return value(isCall, ColumnIds.VEGA); }

    /**
     * The option's price less its intrinsic value (call: underlying over strike; put: strike over
     * underlying), from the mid of bid and ask or else the last price; null while a price is
     * missing.
     */
    public String getTimeValue(boolean isCall) {
        Double bid = NumberUtils.parseDoubleOrNull(getBidPrice(isCall));
        Double ask = NumberUtils.parseDoubleOrNull(getAskPrice(isCall));
        Double price = bid != null && ask != null ? (bid + ask) / 2 : NumberUtils.parseDoubleOrNull(getLast(isCall));
        Double strike = NumberUtils.parseDoubleOrNull(m_strike);
        if (price == null || strike == null || m_underlyingPrice == null) {
            return null;
        }
        double intrinsic = Math.max(0, isCall ? m_underlyingPrice - strike : strike - m_underlyingPrice);
        return NumberUtils.formatFixed(price - intrinsic, 2);
    }

    /** The code of the side picked for this option, marked with "*" (see OrderTypes.isHighlighted); null when not picked. */
    public String getSideValue(boolean isCall) {
        OptionQuote quote = getQuote(isCall);
        OrderSide side = quote != null ? quote.getSide() : null;
        return side != null ? side.code() + "*" : null;
    }

    private String value(boolean isCall, int columnId) {
        OptionQuote quote = getQuote(isCall);
        return quote != null ? quote.value(columnId) : null;
    }
}

package tradedata;

import columns.ColumnIds;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One trade (an execution) as the server reports it: its contract, side, quantities, prices and times,
 * with the order it filled. The trades list, a trade row and the trade details screen read it (the same
 * record under the names trades.TradeRecord and app.tradedetails.TradeDetails). It is kept as the
 * server's field names and values; the getters read them and the list's columns read them by column id.
 */
public class TradeData {
    public static final String EXEC_ID = "execId";
    public static final String TRADE_ID = "tradeId";
    public static final String SIDE = "side";
    public static final String SYMBOL = "symbol";
    public static final String DESCRIPTION = "description";
    public static final String SUBTITLE = "subtitle";
    public static final String SEC_TYPE = "secType";
    public static final String CONID = "conid";
    public static final String EXCHANGE = "exchange";
    public static final String CURRENCY = "currency";
    public static final String ACCOUNT = "account";
    public static final String ORDER_ID = "orderId";
    public static final String QUANTITY = "quantity";
    public static final String AVG_FILL_QUANTITY = "avgFillQuantity";
    public static final String TOTAL_QUANTITY = "totalQuantity";
    public static final String FILLED_QUANTITY = "filledQuantity";
    public static final String PRICE = "price";
    public static final String BID = "bid";
    public static final String ASK = "ask";
    public static final String LAST = "last";
    public static final String STATUS = "status";
    public static final String TIME = "time";
    public static final String NOTE = "note";
    public static final String COMPANY_NAME = "companyName";
    public static final String UNDERLYING = "underlying";
    public static final String LIQUIDATION = "liquidation";

    private final JSONObject m_fields;
    private JSONObject m_previous;

    public TradeData(JSONObject fields) {
        m_fields = fields != null ? fields : new JSONObject();
    }

    /** Takes the newer values of the same trade; the price fields it changed read as changed. */
    public void update(TradeData newer) {
        try {
            m_previous = new JSONObject(m_fields.toString());
            for (Iterator<String> it = newer.m_fields.keys(); it.hasNext(); ) {
                String key = it.next();
                m_fields.put(key, newer.m_fields.opt(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("trade fields: " + e.getMessage(), e);
        }
    }

    private String text(String key) {
        return m_fields.isNull(key) ? null : m_fields.optString(key, null);
    }

    private boolean flag(String key) {
        return m_fields.optBoolean(key, false);
    }

    private Double number(String key) {
        if (m_fields.isNull(key)) {
            return null;
        }
        double value = m_fields.optDouble(key);
        return Double.isNaN(value) ? null : value;
    }

    private boolean changed(String key) {
        return m_previous != null && !String.valueOf(m_previous.opt(key)).equals(String.valueOf(m_fields.opt(key)));
    }

    public String getExecutionId() { return text(EXEC_ID); }
    public String getTradeId() { return m_fields.has(TRADE_ID) ? text(TRADE_ID) : getExecutionId(); }
    /** The key of the trade in a list: its execution id. */
    public String getTradeKey() { return getExecutionId(); }

    /** The side code: B buy, S sell. */
    public Character getSide() {
        String side = text(SIDE);
        return side == null || side.isEmpty() ? null : side.charAt(0);
    }

    public Character getOrderSide() { return getSide(); }
    public String getSymbol() { return text(SYMBOL); }
    public String getSymbolText() { return getSymbol(); }
    public String getDescription() { return text(DESCRIPTION); }
    public String getSubtitle() { return text(SUBTITLE); }
    /** The title of a trade: its description, or its symbol when it has none. */
    public String getTitle() {
        String description = getDescription();
        return description != null && !description.isEmpty() ? description : getSymbol();
    }
    public String getName() { return getTitle(); }
    public String getSecType() { return text(SEC_TYPE); }
    public String getConid() { return text(CONID); }
    public String getExchange() { return text(EXCHANGE); }
    public String getCurrency() { return text(CURRENCY); }
    public String getAccount() { return text(ACCOUNT); }
    public String getOrderId() { return text(ORDER_ID); }
    public String getQuantity() { return text(QUANTITY); }
    public String getAvgFillQuantity() { return text(AVG_FILL_QUANTITY); }
    public String getTotalQuantity() { return text(TOTAL_QUANTITY); }
    public String getFilledQuantity() { return text(FILLED_QUANTITY); }
    public Double getPrice() { return number(PRICE); }
    public String getBidPrice() { return text(BID); }
    public String getAskPrice() { return text(ASK); }
    public String getLastPrice() { return text(LAST); }
    public boolean isBidChanged() { return changed(BID); }
    public boolean isAskChanged() { return changed(ASK); }
    public boolean isLastChanged() { return changed(LAST); }
    public String getStatus() { return text(STATUS); }
    /** The execution time, milliseconds since the epoch. */
    public long getTradeTime() { return m_fields.optLong(TIME, 0L); }
    public long getTime() { return getTradeTime(); }
    public String getNote() { return text(NOTE); }
    public String getCompanyName() { return text(COMPANY_NAME); }
    public String getUnderlyingContract() { return text(UNDERLYING); }
    /** The context the liquidation explanation is asked with: the trade as the server gave it (its JSON). */
    public String getExplainContext() { return m_fields.toString(); }
    public boolean isLiquidation() { return flag(LIQUIDATION); }

    /** A trade opens its details; a trade without an execution id can't be asked for them. */
    public boolean isSelectable() {
        String execId = getExecutionId();
        return execId != null && !execId.isEmpty();
    }

    /** The text of a list column for this trade, by its column id; null for a column trades don't have. */
    public String getColumnValue(int id) {
        switch (id) {
            case ColumnIds.SYMBOL: return getSymbol();
            case ColumnIds.CONTRACT_DESCRIPTION:
            case ColumnIds.DESCRIPTION: return getDescription();
            case ColumnIds.SEC_TYPE: return getSecType();
            case ColumnIds.EXCHANGE: return getExchange();
            case ColumnIds.CURRENCY: return getCurrency();
            case ColumnIds.COMPANY_NAME: return getCompanyName();
            case ColumnIds.ACCOUNT: return getAccount();
            case ColumnIds.ORDER_ID: return getOrderId();
            case ColumnIds.CONTRACT_ID: return getConid();
            case ColumnIds.SIDE: return text(SIDE);
            case ColumnIds.QUANTITY: return getQuantity();
            case ColumnIds.FILLED_SIZE: return getFilledQuantity();
            case ColumnIds.LAST_PRICE: return getLastPrice();
            case ColumnIds.BID: return getBidPrice();
            case ColumnIds.ASK: return getAskPrice();
            case ColumnIds.AVG_FILL_PRICE: return text(PRICE);
            default: return null;
        }
    }

    @Override
    public String toString() {
        return "TradeData[" + getExecutionId() + " " + getSide() + " " + getQuantity() + " " + getSymbol() + "]";
    }
}

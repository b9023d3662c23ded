package quotes;

import control.OrderSide;
import control.Record;

/**
 * One option of a strike (the call or the put) in the option chain: its record with the market
 * data, and the side the user picked it for (BUY, SELL, or null when it is not picked).
 */
public class OptionQuote {
    private final String m_conidEx;
    private Record m_record;
    private OrderSide m_side;

    public OptionQuote(String conidEx) {
        m_conidEx = conidEx;
    }

    public String getConidEx() {
        return m_conidEx;
    }

    public Record getRecord() {
        return m_record;
    }

    public void setRecord(Record record) {
        m_record = record;
    }

    public OrderSide getSide() {
        return m_side;
    }

    public void setSide(OrderSide side) {
        m_side = side;
    }

    /** The value of a column of the option's record; null before the record has it. */
    public String value(int columnId) {
        return m_record != null ? m_record.value(columnId) : null;
    }
}

package portfolio;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import atws.shared.chart.sparkline.SparklineData;

import columns.ColumnIds;

import app.contract.ConidExchange;

import images.IconLoader;

import control.EventContractData;
import control.Record;

/**
 * A position of the selected account in one contract. Its values are the market-data fields of the
 * contract's Record (POSITION, MARKET_VALUE, MARK, LAST, ...), which the server keeps up to date. A
 * combo or a partitioned position has sub-positions, keyed by their id. A position with no record is
 * a dummy (a placeholder row) or a total row.
 */
public class Position {
    /** Kinds of position row. */
    public static final int TYPE_POSITION = 0;
    public static final int TYPE_CASH = 1;
    public static final int TYPE_TOTAL = 2;
    public static final int TYPE_DUMMY = 3;

    private final String m_id;
    private final Record m_record;
    private final int m_type;
    private final Map<String, Position> m_children = new LinkedHashMap<>();
    private Position m_parent;
    private boolean m_closing;
    private boolean m_baseCurrency;

    public Position(String id, Record record, int type) {
        m_id = id;
        m_record = record;
        m_type = type;
    }

    public Position(String id, Record record) {
        this(id, record, TYPE_POSITION);
    }

    public void addChild(Position child) {
        m_children.put(child.m_id, child);
        child.m_parent = this;
    }

    public void setClosing(boolean closing) {
        m_closing = closing;
    }

    public void setBaseCurrency(boolean baseCurrency) {
        m_baseCurrency = baseCurrency;
    }

    private String value(int column) {
        return m_record != null ? m_record.value(column) : null;
    }

    public String getId() { return m_id; }
    public String getKey() { return m_record != null ? m_record.getKey() : m_id; }
    public Record getRecord() { return m_record; }
    public boolean isRecordBacked() { return m_record != null; }
    public boolean hasLiveData() { return m_record != null && !m_record.isStale(); }
    public Position getParent() { return m_parent; }
    public boolean isChild() { return m_parent != null; }
    public Map<String, Position> getChildren() { return Collections.unmodifiableMap(m_children); }
    public Map<String, Position> getSubPositions() { return getChildren(); }

    public String getSymbol() { return value(ColumnIds.SYMBOL); }
    public String symbol() { return getSymbol(); }
    public String getSymbolName() { return getSymbol(); }
    /** What goes before the symbol of a derivative: its underlying. */
    public String getSymbolQualifier() { return value(ColumnIds.UNDERLYING); }
    public String getDescription() { return value(ColumnIds.CONTRACT_DESCRIPTION); }
    public String getCompanyName() { return value(ColumnIds.COMPANY_NAME); }
    /** The contract's full name, as a Contract's: the company name, else the description. */
    public String getFullName() { String name = getCompanyName(); return name != null ? name : getDescription(); }
    public String getName() { return getFullName(); }
    public String displayName() { return getDisplayName(); }
    public String getDisplayName() { String d = getDescription(); return d != null ? d : getSymbol(); }
    public String getDisplayText() { return getDisplayName(); }
    public String getCurrency() { return value(ColumnIds.CURRENCY); }
    public String getExchange() { return value(ColumnIds.EXCHANGE); }
    public String getListingExchange() { return value(ColumnIds.LISTING_EXCHANGE); }
    public ConidExchange getConidExchange() { return m_record != null ? m_record.getConidExchange() : null; }
    /** The side (yes or no) of an event contract's position. */
    public EventContractData.Side getEventSide() { return m_record != null ? m_record.getEventSide() : null; }
    public String currency() { return getCurrency(); }
    public String getExpiry() { return value(ColumnIds.EXPIRY); }
    public String getPositionType() { return value(ColumnIds.SEC_TYPE); }
    public String getPositionSize() { return value(ColumnIds.POSITION); }
    public String getBalance() { return getPositionSize(); }
    public String getMarketValue() { return value(ColumnIds.MARKET_VALUE); }
    public String getMarkValue() { return value(ColumnIds.MARK); }
    public String getMarkDetail() { return value(ColumnIds.MARK_CHANGE); }
    public String getPriceValue() { return value(ColumnIds.LAST); }
    public String getPriceDetail() { return value(ColumnIds.CHANGE); }
    public String getLastPrice() { return value(ColumnIds.LAST); }
    public String getLastSize() { return value(ColumnIds.LAST_SIZE); }
    public String itmValue() { return value(ColumnIds.ITM_VALUE); }
    public String moneyness() { return value(ColumnIds.MONEYNESS); }
    public String calendarDaysToLtd() { return value(ColumnIds.CALENDAR_DAYS_TO_LTD); }
    public String optionExerciseExpiration() { return value(ColumnIds.OPTION_EXERCISE_EXPIRATION); }
    public String optionExerciseShortDescription() { return value(ColumnIds.OPTION_EXERCISE_SHORT_DESCRIPTION); }
    public String getAvailableChartPeriods() { return m_record != null ? m_record.getAvailableChartPeriods() : null; }
    /** Price flags of the last price (TextBinder.bindPriceFlags): 1 delayed, 2 frozen. */
    public int getPriceFlags() {
        String md = value(ColumnIds.MARKET_DATA_STATUS);
        int flags = 0;
        if (md != null && md.indexOf('D') >= 0) {
            flags |= 1;
        }
        if (md != null && md.indexOf('F') >= 0) {
            flags |= 2;
        }
        return flags;
    }

    /** The record lists the day's closes for the sparkline in its SPARKLINE field. */
    public boolean hasSparkline() {
        return m_record != null && m_record.hasSparkline();
    }

    /** The record's sparkline (Record.sparkline). */
    public SparklineData getSparklineData() {
        return m_record != null ? m_record.sparkline() : SparklineData.empty();
    }

    public boolean isShort() {
        String size = getPositionSize();
        return size != null && size.trim().startsWith("-");
    }

    public boolean isClosed() {
        String size = getPositionSize();
        try {
            return size != null && Double.parseDouble(size.trim()) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean isCash() { return m_type == TYPE_CASH || "CASH".equals(getPositionType()); }
    public boolean isCashPosition() { return m_type == TYPE_CASH; }
    public boolean isCurrencyPosition() { return "CASH".equals(getPositionType()); }
    public boolean isBaseCurrency() { return m_baseCurrency; }
    public boolean isTotalRow() { return m_type == TYPE_TOTAL; }
    public boolean isDummy() { return m_type == TYPE_DUMMY; }
    public boolean isPlaceholder() { return isDummy(); }
    public boolean isVirtual() { return m_record == null; }
    public boolean isClosing() { return m_closing; }
    public boolean isFrozen() { return (getPriceFlags() & 2) != 0; }
    public boolean isLocked() { return m_record != null && m_record.isRestricted(); }
    public boolean isEmphasized() { return m_parent == null && !m_children.isEmpty(); }
    public boolean hasCloseRestriction() { return m_record != null && m_record.isRestricted(); }
    /** Rows that stand for no contract (a placeholder or a total) show no icon. */
    public boolean isIconHidden() { return isDummy() || isTotalRow(); }
    /** The row's icon: a cash position shows its currency's flag; other positions have none (a plain circle). */
    public String getIconUrl() { return isCash() ? IconLoader.currencyIconUrl(getCurrency()) : null; }
    /** The exchange the position is held on, which the row's title names after the symbol. */
    public String getExchangeFlag() { return getExchange(); }
    /** False when the contract is restricted (the hsbc row's "not available" mark). */
    public boolean isAvailable() { return !isLocked(); }
    /** A live, open, non-cash position can be closed with an order. */
    public boolean canClose() { return isRecordBacked() && !isClosed() && !isCash() && !m_closing && !hasCloseRestriction(); }

    @Override
    public String toString() {
        return "Position[" + m_id + " " + getSymbol() + " " + getPositionSize() + "]";
    }

    public String getPositionKey() {
        return getKey();
    }
}

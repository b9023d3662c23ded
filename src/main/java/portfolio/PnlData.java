package portfolio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contract.SecurityType;

import common.StringUtils;

import control.Record;

import utils.NumberUtils;

/**
 * The P&L of a record's position, read from its market data fields (position, unrealized, daily and realized
 * P&L): the contract details screen shows one P&L section per row (rows(): a combo's legs that are held, or
 * the record itself). The section's order button opens a ticket from it (OrderParams: its account and conid).
 */
public class PnlData implements OrderParams {
    private static final String PROFIT_COLOR = "#2E7D32";
    private static final String LOSS_COLOR = "#C62828";

    private final Record m_record;

    public PnlData(Record record) {
        m_record = record;
    }

    /** The record's P&L when it holds a position, else null. */
    public static PnlData of(Record record) {
        return isAvailable(record) ? new PnlData(record) : null;
    }

    /** True when the record, or one of a combo's legs, holds a position (a non-zero quantity). */
    public static boolean isAvailable(Record record) {
        if (record == null) {
            return false;
        }
        if (hasPosition(record)) {
            return true;
        }
        for (Record leg : record.getLegs()) {
            if (hasPosition(leg)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasPosition(Record record) {
        Double position = NumberUtils.parseDoubleOrNull(record.position());
        return position != null && position != 0;
    }

    public Record getRecord() {
        return m_record;
    }

    /** One row per held leg of a combo, or the record's own row. */
    public List<PnlRow> rows() {
        List<PnlRow> rows = new ArrayList<>();
        for (Record leg : m_record.getLegs()) {
            if (hasPosition(leg)) {
                rows.add(new PnlRow(leg));
            }
        }
        if (rows.isEmpty() && hasPosition(m_record)) {
            rows.add(new PnlRow(m_record));
        }
        return Collections.unmodifiableList(rows);
    }

    /** The status text of the section's header: the position's quantity. */
    public String getTitle() {
        return StringUtils.notNull(m_record.position());
    }

    /** The tint of the header's circle: green for a profit, red for a loss, null (kept) when flat or unknown. */
    public String getColor() {
        Double pnl = NumberUtils.parseDoubleOrNull(m_record.unrealizedPnl());
        if (pnl == null || pnl == 0) {
            return null;
        }
        return pnl > 0 ? PROFIT_COLOR : LOSS_COLOR;
    }

    /** The unrealized P&L with its currency. */
    public String getPnlText() {
        return withCurrency(m_record.unrealizedPnl());
    }

    /** A bond's P&L is read in percent of its cost. */
    public String getBondPnlText() {
        String percent = m_record.unrealizedPnlPercent();
        return StringUtils.isEmpty(percent) ? getPnlText() : percent + "%";
    }

    /** The daily P&L, the value the section links to its explanation (AppContext.isPnlLinkEnabled). */
    public String getLink() {
        return withCurrency(m_record.getDailyPnl());
    }

    /** What the section's info action tells: the position, its average price and the P&L values. */
    public String getDescription() {
        StringBuilder text = new StringBuilder();
        append(text, "Position", m_record.position());
        append(text, "Average price", m_record.averagePrice());
        append(text, "Market value", withCurrency(m_record.marketValue()));
        append(text, "Unrealized P&L", getPnlText());
        append(text, "Daily P&L", getLink());
        return text.toString();
    }

    /** The account the P&L computation sheet asks the server about. */
    public String getPnlItems() {
        return getAccount();
    }

    @Override
    public String getAccount() {
        return m_record.accountId();
    }

    @Override
    public String getConid() {
        return m_record.getConid();
    }

    public String getContractSymbol() {
        return m_record.getSymbol();
    }

    public String getExpiry() {
        return m_record.getExpiry();
    }

    public String getOptionRight() {
        return m_record.getRight();
    }

    /** A position can be closed by an order unless the record is only a display of a combo (no conid). */
    public boolean isOrderAllowed() {
        return StringUtils.isNotEmpty(getConid()) && SecurityType.fromCode(m_record.getSecType()) != null;
    }

    private String withCurrency(String value) {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        String currency = m_record.getCurrency();
        return StringUtils.isEmpty(currency) ? value : value + " " + currency;
    }

    private static void append(StringBuilder text, String label, String value) {
        if (StringUtils.isNotEmpty(value)) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(label).append(": ").append(value);
        }
    }
}

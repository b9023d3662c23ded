package portfolio;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the portfolio screens show above their tables: the counters of the portfolio's pages (trades,
 * orders, options) and the account's totals (net liquidation, buying power, cash) by field name.
 */
public class PortfolioSummary {
    public static final String NET_LIQUIDATION = "NET_LIQUIDATION";
    public static final String BUYING_POWER = "BUYING_POWER";
    public static final String CASH_VALUE = "CASH_VALUE";
    public static final String CASH_BALANCE = "CASH_BALANCE";
    public static final String MARKET_VALUE = "MARKET_VALUE";
    public static final String UNREALIZED_PNL = "UNREALIZED_PNL";

    private PortfolioSummary() {
    }

    /** One summary of an account. Counters below one show no text. */
    public static class Summary {
        private final String m_accountId;
        private final int m_trades;
        private final int m_orders;
        private final int m_options;
        private final Map<String, String> m_values = new LinkedHashMap<>();

        public Summary(String accountId, int trades, int orders, int options, Map<String, String> values) {
            m_accountId = accountId;
            m_trades = trades;
            m_orders = orders;
            m_options = options;
            if (values != null) {
                m_values.putAll(values);
            }
        }

        /** The totals of a portfolio answer's partition, without counters. */
        public static Summary of(Partition partition) {
            return new Summary(null, 0, 0, 0, partition != null ? partition.getFields() : null);
        }

        public String getAccountId() {
            return m_accountId;
        }

        private static String countText(int count) {
            return count > 0 ? Integer.toString(count) : null;
        }

        public String getTradesText() {
            return countText(m_trades);
        }

        public String getOrdersText() {
            return countText(m_orders);
        }

        public String getOptionsText() {
            return countText(m_options);
        }

        public String getValue(String field) {
            return m_values.get(field);
        }

        public String getNetLiquidation() {
            return getValue(NET_LIQUIDATION);
        }

        public String getBuyingPower() {
            return getValue(BUYING_POWER);
        }

        public String getCashValue() {
            return getValue(CASH_VALUE);
        }

        public String getCashBalance() {
            return getValue(CASH_BALANCE);
        }

        /** The portfolio's value: its net liquidation, else the market value of its positions. */
        public String getPrimaryValue() {
            String value = getNetLiquidation();
            return value != null ? value : getValue(MARKET_VALUE);
        }

        /** The portfolio's unrealized profit and loss. */
        public String getSecondaryValue() {
            return getValue(UNREALIZED_PNL);
        }

        @Override
        public String toString() {
            return "Summary[account=" + m_accountId + ", trades=" + m_trades + ", orders=" + m_orders + ", options=" + m_options + ", " + m_values + "]";
        }
    }
}

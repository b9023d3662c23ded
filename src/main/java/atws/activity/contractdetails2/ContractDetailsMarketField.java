package atws.activity.contractdetails2;

import atws.app.R;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import columns.ActionBarConfig;
import columns.ColumnIds;
import common.StringUtils;
import control.Record;

/**
 * A value that the legacy contract details show in their market flags and margin panels: a
 * market data column of the record, or one value of the record's margin info (MARGIN_INFO, a JSON
 * object keyed by the margin kind). The lists name the fields each security type shows.
 */
public enum ContractDetailsMarketField {
    OPEN(ColumnIds.OPEN, R.string.CD_FIELD_OPEN, true),
    HIGH(ColumnIds.HIGH, R.string.CD_FIELD_HIGH, true),
    LOW(ColumnIds.LOW, R.string.CD_FIELD_LOW, true),
    CLOSE(ColumnIds.CLOSE, R.string.CLOSE, true),
    VOLUME(ColumnIds.VOLUME, R.string.CD_FIELD_VOLUME, false),
    AVG_VOLUME(ColumnIds.AVG_VOLUME, R.string.CD_FIELD_AVG_VOLUME, false),
    WEEK52_HIGH(ColumnIds.WEEK52_HIGH, R.string.CD_FIELD_WEEK52_HIGH, true),
    WEEK52_LOW(ColumnIds.WEEK52_LOW, R.string.CD_FIELD_WEEK52_LOW, true),
    OPEN_INTEREST(ColumnIds.OPEN_INTEREST, R.string.CD_FIELD_OPEN_INTEREST, false),
    IMPLIED_VOL(ColumnIds.IMPLIED_VOL, R.string.IMPLIED_VOLATILITY, false),
    DELTA(ColumnIds.DELTA, R.string.DELTA, false),
    EXPIRY(ColumnIds.EXPIRY, R.string.EXPIRY, false),
    DAYS_TO_EXPIRY(ColumnIds.DAYS_TO_EXPIRY, R.string.CD_FIELD_DAYS_TO_EXPIRY, false),
    MULTIPLIER(ColumnIds.MULTIPLIER, R.string.CD_FIELD_MULTIPLIER, false),
    UNDERLYING(ColumnIds.UNDERLYING, R.string.CD_FIELD_UNDERLYING, false),
    MARKET_CAP(ColumnIds.MARKET_CAP, R.string.MARKET_CAP, false),
    PE_RATIO(ColumnIds.PE_RATIO, R.string.CD_FIELD_PE_RATIO, false),
    DIVIDEND_YIELD(ColumnIds.DIVIDEND_YIELD, R.string.CD_FIELD_DIVIDEND_YIELD, false),
    SHORTABLE_SHARES(ColumnIds.SHORTABLE_SHARES, R.string.CD_FIELD_SHORTABLE_SHARES, false),
    FEE_RATE(ColumnIds.FEE_RATE, R.string.CD_FIELD_FEE_RATE, false),
    HALTED(ColumnIds.HALTED, R.string.CD_FIELD_HALTED, false),

    MARGIN_INITIAL("initial", R.string.CD_MARGIN_INITIAL),
    MARGIN_INITIAL_LONG("initialLong", R.string.CD_MARGIN_INITIAL_LONG),
    MARGIN_INITIAL_SHORT("initialShort", R.string.CD_MARGIN_INITIAL_SHORT),
    MARGIN_MAINTENANCE("maintenance", R.string.CD_MARGIN_MAINTENANCE),
    MARGIN_MAINTENANCE_LONG("maintenanceLong", R.string.CD_MARGIN_MAINTENANCE_LONG),
    MARGIN_MAINTENANCE_SHORT("maintenanceShort", R.string.CD_MARGIN_MAINTENANCE_SHORT),

    /** An empty cell that evens out the two columns of a panel. */
    GAP_FILLER;

    /** A market data column with a label row, a margin value, or an empty cell. */
    public enum FieldType { REGULAR, MARGIN, GAP }

    public static final List<ContractDetailsMarketField> STK_FLAGS = Arrays.asList(
            HALTED, OPEN, HIGH, LOW, CLOSE, VOLUME, AVG_VOLUME, WEEK52_HIGH, WEEK52_LOW, MARKET_CAP, PE_RATIO,
            DIVIDEND_YIELD, SHORTABLE_SHARES, FEE_RATE, GAP_FILLER);
    public static final List<ContractDetailsMarketField> CFD_FLAGS = Arrays.asList(
            HALTED, OPEN, HIGH, LOW, CLOSE, VOLUME, WEEK52_HIGH, WEEK52_LOW, GAP_FILLER);
    public static final List<ContractDetailsMarketField> FUT_FLAGS = Arrays.asList(
            HALTED, OPEN, HIGH, LOW, CLOSE, VOLUME, OPEN_INTEREST, EXPIRY, DAYS_TO_EXPIRY, MULTIPLIER, UNDERLYING,
            GAP_FILLER);
    public static final List<ContractDetailsMarketField> OPT = Arrays.asList(
            HALTED, OPEN, HIGH, LOW, CLOSE, VOLUME, OPEN_INTEREST, IMPLIED_VOL, DELTA, EXPIRY, DAYS_TO_EXPIRY,
            MULTIPLIER, UNDERLYING, GAP_FILLER);
    public static final List<ContractDetailsMarketField> FOP_BAG_FLAGS = Arrays.asList(
            HALTED, OPEN, HIGH, LOW, CLOSE, VOLUME, OPEN_INTEREST, IMPLIED_VOL, DELTA, EXPIRY, MULTIPLIER,
            UNDERLYING, GAP_FILLER);
    public static final List<ContractDetailsMarketField> IND_FLAGS = Arrays.asList(
            OPEN, HIGH, LOW, CLOSE, WEEK52_HIGH, WEEK52_LOW, GAP_FILLER);
    public static final List<ContractDetailsMarketField> WAR_IOPT_FLAGS = Arrays.asList(
            HALTED, OPEN, HIGH, LOW, CLOSE, VOLUME, IMPLIED_VOL, EXPIRY, UNDERLYING, GAP_FILLER);
    public static final List<ContractDetailsMarketField> CASH_CMDY_FLAGS = Arrays.asList(
            OPEN, HIGH, LOW, CLOSE, WEEK52_HIGH, WEEK52_LOW, GAP_FILLER);

    /** The flag a section shows in its header: whether trading is halted, or the day's open. */
    public static final List<ContractDetailsMarketField> STK_CFD_TOP_FLAG = Arrays.asList(HALTED);
    public static final List<ContractDetailsMarketField> FUT_TOP_FLAG = Arrays.asList(HALTED);
    public static final List<ContractDetailsMarketField> OPT_FOP_BAG_TOP_FLAG = Arrays.asList(HALTED);
    public static final List<ContractDetailsMarketField> IND_TOP_FLAG = Arrays.asList(OPEN);
    public static final List<ContractDetailsMarketField> WAR_IOPT_TOP_FLAG = Arrays.asList(HALTED);
    public static final List<ContractDetailsMarketField> CASH_CMDY_TOP_FLAG = Arrays.asList(OPEN);

    public static final List<ContractDetailsMarketField> MARGIN_FLAGS = Arrays.asList(
            MARGIN_INITIAL, MARGIN_INITIAL_LONG, MARGIN_INITIAL_SHORT,
            MARGIN_MAINTENANCE, MARGIN_MAINTENANCE_LONG, MARGIN_MAINTENANCE_SHORT);

    private final FieldType m_type;
    private final int m_columnId;
    private final String m_marginKey;
    private final int m_labelResId;
    private final boolean m_price;

    ContractDetailsMarketField(int columnId, int labelResId, boolean price) {
        m_type = FieldType.REGULAR;
        m_columnId = columnId;
        m_marginKey = null;
        m_labelResId = labelResId;
        m_price = price;
    }

    ContractDetailsMarketField(String marginKey, int labelResId) {
        m_type = FieldType.MARGIN;
        m_columnId = ColumnIds.MARGIN_INFO;
        m_marginKey = marginKey;
        m_labelResId = labelResId;
        m_price = false;
    }

    ContractDetailsMarketField() {
        m_type = FieldType.GAP;
        m_columnId = 0;
        m_marginKey = null;
        m_labelResId = 0;
        m_price = false;
    }

    public FieldType fieldType() {
        return m_type;
    }

    /** The label's string resource, 0 for the gap filler. */
    public int labelResourceId() {
        return m_labelResId;
    }

    /** The field's text in the record: "" while the record doesn't hold it. */
    public String recordValue(Record record) {
        if (record == null || m_type == FieldType.GAP) {
            return "";
        }
        if (m_type == FieldType.MARGIN) {
            JSONObject margin = record.getMarginInfo();
            return margin != null ? margin.optString(m_marginKey, "") : "";
        }
        String value = record.value(m_columnId);
        return value != null ? value : "";
    }

    /** A field shows while the record has a value for it. */
    public boolean visibleInUI(Record record) {
        return StringUtils.isNotEmpty(recordValue(record));
    }

    /** Prices take the alert colour when the data is frozen. */
    public boolean supportColoring() {
        return m_price;
    }

    /** Prices take the delayed data background. */
    public boolean supportBackgroundColoring() {
        return m_price;
    }

    /** Prices are styled as prices (their precision and sign). */
    public boolean supportPriceRendering() {
        return m_price;
    }

    /** The market data columns that the fields need. */
    public static ActionBarConfig createFlagsList(List<ContractDetailsMarketField> fields) {
        ActionBarConfig config = new ActionBarConfig();
        for (ContractDetailsMarketField field : fields) {
            if (field.m_type != FieldType.GAP && !config.contains(field.m_columnId)) {
                config.add(field.m_columnId);
            }
        }
        return config;
    }

    /** The margin info's own header (what the values apply to), or null. */
    public static String getMarginHeader(Record record) {
        JSONObject margin = record != null ? record.getMarginInfo() : null;
        return margin != null ? margin.optString("header", null) : null;
    }
}

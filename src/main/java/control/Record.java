package control;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import atws.app.R;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.SecurityType;

import columns.ActionBarConfig;
import columns.ColumnIds;

import fix.message.FixMessage;

import fields.ChooserHolder;

import mktdata.MarketRequest;

import resources.ResourceStrings;

/**
 * The live market data of one contract, keyed by its conidEx. The server's market-data messages carry
 * one field per column (the tag is the ColumnIds id, the value its text); processMessage keeps the
 * latest value of each and tells the listeners which fields changed. A record asks the server for the
 * union of the columns its listeners need (RecordListener.getMktDataFlags); buildMarketRequest makes
 * that request, and add/remove of listeners say when it must be sent again.
 */
public class Record implements RecordWithLegs, Instrument {
    private static final AtomicInteger s_nextServerId = new AtomicInteger();
    public static final Record EMPTY_RECORD = new Record(new ConidExchange(""));
    /** Demo switches that show fixed exchange names in place of the server's. */
    public static boolean paxosMode;
    public static boolean cryptoPaxosMode;

    /** Trading state of the contract's market, from the MARKET_STATUS field. */
    public enum MktOpenStatus {
        OPEN("O"), CLOSED("C"), PRE_OPEN("P"), AFTER_HOURS("A"), OVERNIGHT("N"), UNKNOWN("");

        private final String m_code;

        MktOpenStatus(String code) {
            m_code = code;
        }

        public static MktOpenStatus fromCode(String code) {
            for (MktOpenStatus s : values()) {
                if (s != UNKNOWN && s.m_code.equalsIgnoreCase(code)) {
                    return s;
                }
            }
            return UNKNOWN;
        }

        public String code() {
            return m_code;
        }

        /** The status as the screens show it; empty when unknown. */
        public String displayName() {
            switch (this) {
                case OPEN: return ResourceStrings.getString(R.string.MKT_STATUS_OPEN);
                case CLOSED: return ResourceStrings.getString(R.string.MKT_STATUS_CLOSED);
                case PRE_OPEN: return ResourceStrings.getString(R.string.MKT_STATUS_PRE_OPEN);
                case AFTER_HOURS: return ResourceStrings.getString(R.string.MKT_STATUS_AFTER_HOURS);
                case OVERNIGHT: return ResourceStrings.getString(R.string.MKT_STATUS_OVERNIGHT);
                default: return "";
            }
        }
    }

    private final ConidExchange m_conidEx;
    private final String m_serverId;
    private final Map<Integer, String> m_values = new ConcurrentHashMap<>();
    private final List<RecordListener> m_listeners = new CopyOnWriteArrayList<>();
    private final Set<Integer> m_pendingChanges = Collections.synchronizedSet(new HashSet<Integer>());
    private final List<Record> m_legs = new CopyOnWriteArrayList<>();
    private final List<Record> m_relatedRecords = new CopyOnWriteArrayList<>();
    private final AtomicBoolean m_inMemory = new AtomicBoolean();
    private volatile boolean m_enabled = true;
    private volatile ConidExchange m_displayExchange;
    private volatile String m_underComp;
    private volatile CommissionInfo m_commissionInfo;
    private volatile String m_availableChartPeriods;
    private volatile long m_snapshotTime;
    private volatile long m_snapshotRequestTime;
    private volatile Record m_underlyingRecord;
    private volatile int m_requestFlags;
    private volatile String m_extraData;
    private volatile String m_previousLast;

    public Record(ConidExchange conidEx) {
        m_conidEx = conidEx;
        m_serverId = Integer.toString(s_nextServerId.incrementAndGet());
    }

    // ---- listeners and the columns they need

    /**
     * @param trackFlags true: the result tells whether the columns the record needs changed (the
     *     subscription must be sent again); false: whether the listener was added
     */
    public boolean addListener(RecordListener listener, boolean trackFlags) {
        Set<Integer> before = requestedColumns();
        boolean added = listener != null && !m_listeners.contains(listener) && m_listeners.add(listener);
        return trackFlags ? added && (before.isEmpty() || !before.equals(requestedColumns())) : added;
    }

    public boolean addListener(RecordListener listener) {
        return addListener(listener, false);
    }

    /** Adds the listener, or with it already there takes its (maybe changed) columns again. */
    public boolean addFlagsListener(RecordListener listener, boolean trackFlags) {
        if (listener != null && m_listeners.contains(listener)) {
            Set<Integer> known = m_lastRequested;
            return trackFlags && !known.equals(requestedColumns());
        }
        return addListener(listener, trackFlags);
    }

    public boolean removeListener(RecordListener listener, boolean trackFlags) {
        Set<Integer> before = requestedColumns();
        boolean removed = m_listeners.remove(listener);
        return trackFlags ? removed && !before.equals(requestedColumns()) : removed;
    }

    public boolean removeListener(RecordListener listener) {
        return removeListener(listener, false);
    }

    public boolean releaseFlagsListener(RecordListener listener) {
        return removeListener(listener, true);
    }

    public boolean subscribe(RecordListener listener, boolean trackFlags) {
        return addListener(listener, trackFlags);
    }

    public boolean subscribe(RecordListener listener) {
        return addListener(listener, true);
    }

    public boolean unsubscribe(RecordListener listener, boolean trackFlags) {
        return removeListener(listener, trackFlags);
    }

    /** Removes the listener; with close the record's market-data request goes again at once, without the columns it needed. */
    public boolean unsubscribe(RecordListener listener, boolean close, boolean trackFlags) {
        boolean removed = removeListener(listener, trackFlags);
        if (close && removed) {
            ControlRegistry.getInstance().requestRecordUpdate(this);
        }
        return removed;
    }

    public boolean unsubscribe(RecordListener listener) {
        return removeListener(listener, true);
    }

    public boolean release(RecordListener listener, boolean trackFlags) {
        return removeListener(listener, trackFlags);
    }

    public List<RecordListener> listeners() {
        return Collections.unmodifiableList(m_listeners);
    }

    private volatile Set<Integer> m_lastRequested = Collections.emptySet();

    /** The union of the columns the listeners need; empty without listeners. */
    public Set<Integer> requestedColumns() {
        Set<Integer> ids = new java.util.LinkedHashSet<>();
        for (RecordListener l : m_listeners) {
            ActionBarConfig flags = l.getMktDataFlags();
            ids.addAll(ActionBarConfig.idsOf(flags != null ? flags : RecordListener.DEFAULT_FLAGS));
        }
        return ids;
    }

    /** The market-data request for the listeners' columns, or null when no listener needs any. */
    public MarketRequest buildMarketRequest() {
        Set<Integer> ids = requestedColumns();
        m_lastRequested = ids;
        if (ids.isEmpty() || ConidExchange.isEmpty(m_conidEx)) {
            return null;
        }
        MarketRequest req = new MarketRequest(m_serverId, getConidEx(), new protocol.ColumnSet(ids), m_displayExchange != null ? m_displayExchange.getConidExString() : null, m_underComp, m_requestFlags);
        req.setExtraData(m_extraData);
        return req;
    }

    // ---- data from the server

    /**
     * Takes the fields of a market-data message whose tags are column ids (the message's protocol
     * fields, such as its server id, are left to the caller). A field whose value
     * differs from the kept one is reported to the filter; the listeners hear of the message once.
     */
    public void processMessage(FixMessage message, FieldFilter filter) {
        FieldFilter changes = filter != null ? filter : new FieldFilter();
        for (Object o : message.getFieldList()) {
            ChooserHolder field = (ChooserHolder) o;
            if (field != null && ColumnIds.isColumn(field.getTag())) {
                setValue(field.getTag(), field.getValue(), changes);
            }
        }
        if (changes.hasChanges()) {
            notifyListeners(changes);
        }
    }

    /** Keeps one value; returns true when it changed. A null value removes the field. */
    public boolean setValue(int columnId, String value, FieldFilter changes) {
        if (columnId == ColumnIds.LAST && value != null && !value.equals(m_values.get(columnId))) {
            m_previousLast = m_values.get(columnId);
        }
        String old = value == null ? m_values.remove(columnId) : m_values.put(columnId, value);
        boolean changed = old == null ? value != null : !old.equals(value);
        if (changed) {
            m_pendingChanges.add(columnId);
            if (changes != null) {
                changes.onFieldChanged(columnId, this, old, value);
            }
        }
        return changed;
    }

    /** Tells the listeners of changes kept while the record was disabled or not yet told. */
    public void sendPendingChanges() {
        if (!m_enabled || m_pendingChanges.isEmpty()) {
            return;
        }
        FieldFilter changes = new FieldFilter();
        synchronized (m_pendingChanges) {
            for (Integer id : m_pendingChanges) {
                changes.onFieldChanged(id, this, null, m_values.get(id));
            }
        }
        notifyListeners(changes);
    }

    public void notifyListeners(FieldFilter changes) {
        if (!m_enabled) {
            return;
        }
        m_pendingChanges.clear();
        for (RecordListener l : m_listeners) {
            l.onRecordChanged(this, changes);
        }
    }

    /** Drops all data. A disabled record keeps changes until it is enabled again. */
    public void reset(boolean enabled) {
        m_values.clear();
        m_pendingChanges.clear();
        m_enabled = enabled;
        m_snapshotTime = 0;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    // ---- values

    public String value(int columnId) {
        return m_values.get(columnId);
    }

    public boolean hasValue(int columnId) {
        String v = m_values.get(columnId);
        return v != null && !v.isEmpty();
    }

    /** A flag field: "1", "Y", "T" or "true" are set. */
    public boolean flag(int columnId) {
        Boolean b = optionalFlag(columnId);
        return b != null && b;
    }

    public Boolean optionalFlag(int columnId) {
        String v = m_values.get(columnId);
        if (v == null || v.isEmpty()) {
            return null;
        }
        return "1".equals(v) || "Y".equalsIgnoreCase(v) || "T".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v);
    }

    public Long optionalLong(int columnId) {
        String v = m_values.get(columnId);
        try {
            return v == null || v.isEmpty() ? null : Long.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public long longValue(int columnId) {
        Long v = optionalLong(columnId);
        return v != null ? v : 0L;
    }

    public int intValue(int columnId) {
        Long v = optionalLong(columnId);
        return v != null ? v.intValue() : 0;
    }

    public JSONObject jsonValue(int columnId) {
        String v = m_values.get(columnId);
        if (v == null || v.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(v);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A string inside a JSON field: getNestedString("key", "inner") reads field key's "inner". */
    public String getNestedString(String key, String inner) {
        for (Map.Entry<Integer, String> e : m_values.entrySet()) {
            String v = e.getValue();
            if (v != null && v.startsWith("{")) {
                try {
                    JSONObject o = new JSONObject(v);
                    JSONObject nested = o.optJSONObject(key);
                    if (nested != null && nested.has(inner)) {
                        return nested.optString(inner);
                    }
                } catch (JSONException ignored) {
                    // not a JSON field
                }
            }
        }
        return null;
    }

    // ---- identity

    public String getServerId() {
        return m_serverId;
    }

    public String getRecordId() {
        return m_serverId;
    }

    public int getRowId() {
        return Integer.parseInt(m_serverId);
    }

    public ConidExchange conidExchange() {
        return m_conidEx;
    }

    public ConidExchange getConidExchange() {
        return m_conidEx;
    }

    public ConidExchange getConidExch() {
        return m_conidEx;
    }

    public ConidExchange getContractKey() {
        return m_conidEx;
    }

    /** The exchange the record shows prices of: the display exchange when set. */
    public ConidExchange getExchangeInfo() {
        return m_displayExchange != null ? m_displayExchange : m_conidEx;
    }

    public String getConidEx() {
        return m_conidEx.getConidExString();
    }

    /** What the row of the record shows of its exchange. */
    public ExchangeInfo exchangeInfo() {
        return new ExchangeInfo(getExchange(), symbol());
    }

    /** The record's exchange and how its listings are best named. */
    public static final class ExchangeInfo {
        private final String m_exchange;
        private final String m_symbol;

        ExchangeInfo(String exchange, String symbol) {
            m_exchange = exchange;
            m_symbol = symbol;
        }

        public String exchange() {
            return m_exchange;
        }

        /** A listing whose symbol is a number (as some exchanges give them) is known by its company name. */
        public boolean prefersCompanyName() {
            return m_symbol != null && !m_symbol.isEmpty() && m_symbol.chars().allMatch(Character::isDigit);
        }
    }

    /** The watchlist row's zig-zag mark (ZigZagUtil reads it). */
    public String zigZagState() {
        return value(ColumnIds.ZIGZAG);
    }

    /** The number of decimals the prices show, or null when the server gave none. */
    public Integer priceRenderingHint() {
        String v = value(ColumnIds.PRICE_RENDERING_HINT);
        try {
            return v == null || v.isEmpty() ? null : Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public ConidExchange conidEx() {
        return m_conidEx;
    }

    public String getConidex() {
        return getConidEx();
    }

    public CommissionInfo details() {
        return m_commissionInfo;
    }

    /** The last price's move against the one before it: 1 up, -1 down, 0 none or unknown. */
    public int getTrend() {
        String last = value(ColumnIds.LAST);
        String prev = m_previousLast;
        if (last == null || prev == null) {
            return 0;
        }
        try {
            return Double.compare(Double.parseDouble(last), Double.parseDouble(prev));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getLastText() {
        return value(ColumnIds.LAST);
    }

    public String getExchangeName() {
        String v = value(ColumnIds.EXCHANGE);
        return v != null ? v : m_conidEx.getExchange();
    }

    public String conidExchangeString() {
        return getConidEx();
    }

    public String getComboConidEx() {
        return isCombo() ? getConidEx() : null;
    }

    public String getKey() {
        return getConidEx();
    }

    public String key() {
        return getConidEx();
    }

    public String getRecordKey() {
        return getConidEx() + (m_underComp != null ? ":" + m_underComp : "");
    }

    public String getConid() {
        return Integer.toString(m_conidEx.getConid());
    }

    public String getConidString() {
        return getConid();
    }

    public int conid() {
        return m_conidEx.getConid();
    }

    /** The contract as a value (conid, exchange, symbol, type, currency). */
    public Contract getContract() {
        return new Contract(m_conidEx, getSymbol(), getSecType(), getCurrency());
    }

    public Contract contract() {
        return getContract();
    }

    public boolean isCombo() {
        return !m_conidEx.getLegs().isEmpty() || !m_legs.isEmpty();
    }

    public List<Record> getLegs() {
        return m_legs;
    }

    public List<Record> getRelatedRecords() {
        return m_relatedRecords;
    }

    public Record getUnderlyingRecord() {
        return m_underlyingRecord;
    }

    public void setUnderlyingRecord(Record underlying) {
        m_underlyingRecord = underlying;
    }

    public void setUnderComp(String underComp) {
        m_underComp = underComp;
    }

    public String getUnderComp() {
        return m_underComp;
    }

    public void setDisplayExchange(ConidExchange displayExchange) {
        m_displayExchange = displayExchange;
    }

    public int getRequestFlags() {
        return m_requestFlags;
    }

    public void setRequestFlags(int flags) {
        m_requestFlags = flags;
    }

    public String getExtraData() {
        return m_extraData;
    }

    public void setExtraData(String extraData) {
        m_extraData = extraData;
    }

    // ---- contract info kept with the record

    public CommissionInfo getCommissionInfo() {
        return m_commissionInfo;
    }

    /** The contract's info; an empty one until it is loaded (its callers read it unchecked). */
    public CommissionInfo commissionInfo() {
        return m_commissionInfo != null ? m_commissionInfo : new CommissionInfo(null, null, null, null, null, null);
    }

    public CommissionInfo getContractInfo() {
        return m_commissionInfo;
    }

    public CommissionInfo contractInfo() {
        return m_commissionInfo;
    }

    /** The commission details line of the contract's info (null until the info is loaded). */
    public String getCommissionDetails() {
        return m_commissionInfo != null ? m_commissionInfo.getDetail() : null;
    }

    /**
     * Asks the server for the contract's details (the columns in flags) and hands them to the
     * callback as the record's commission info, or the failure with the contract's id; the
     * details' decimals are the record's price scale.
     */
    public void requestContractDetails(commission.CommissionInfoCallback callback, String flags) {
        String conidEx = getConidEx();
        ControlRegistry.getInstance().sendContractRequest(conidEx, getSecurityType(), flags, new contracts.ContractDetailsCallback() {
            @Override
            public void onData(JSONObject data) {
                CommissionInfo info = new CommissionInfo(data.optString("symbol", null), data.optString("description", null),
                        data.optString("companyName", null), data.optString("listingExchange", null),
                        data.optString("currency", null), data.optString("tradingClass", null));
                setValue(ColumnIds.PRICE_SCALE, data.optString("decimals", null), null);
                callback.onCommissionInfo(info.setConid(data.optInt("conid")));
            }

            @Override
            public void onFail(String error) {
                callback.onCommissionFailed(conidEx);
            }
        });
    }

    public void setCommissionInfo(CommissionInfo info) {
        m_commissionInfo = info;
    }

    public void setDetails(CommissionInfo info) {
        m_commissionInfo = info;
    }

    public void setAvailableChartPeriods(String periods) {
        m_availableChartPeriods = periods;
    }

    public String getAvailableChartPeriods() {
        return m_availableChartPeriods;
    }

    public void setSecType(String secType) {
        setValue(ColumnIds.SEC_TYPE, secType, null);
    }

    public SecurityType getSecurityType() {
        return SecurityType.fromCode(getSecType());
    }

    public SecurityType securityType() {
        return getSecurityType();
    }

    public SecurityType getAssetClass() {
        return getSecurityType();
    }

    public SecurityType secTypeObj() {
        return getSecurityType();
    }

    /** The record's category: its security type's code (null while the record has none). */
    public String categoryKey() {
        return getSecType();
    }

    /** The record's category as its security type. */
    public SecurityType category() {
        return getSecurityType();
    }

    public EventContractData eventContractData() {
        return getEventContractData();
    }

    public EventContractData getEventContractData() {
        return EventContractData.fromRecord(this);
    }

    /** Whether the server has sent the record's values yet (a record not loaded shows no data). */
    public boolean isLoaded() {
        return !m_values.isEmpty();
    }

    public boolean isEventContract() {
        return getEventContractData() != null;
    }

    /** An event contract whose event (its title) has not come from the server yet. */
    public boolean isPendingEvent() {
        EventContractData data = getEventContractData();
        return data != null && data.title() == null;
    }

    private String m_source;

    /** Where the record's contract was picked (a screen's tag, such as "search"). */
    public void setSource(String source) {
        m_source = source;
    }

    /** What a chart of this contract offers (its periods, bar sizes, extended hours). */
    public chart.ChartSettings getChartSettings() {
        return chart.ChartSettings.getInstance();
    }

    public MktOpenStatus getMarketOpenStatus() {
        return MktOpenStatus.fromCode(value(ColumnIds.MARKET_STATUS));
    }

    public MktOpenStatus getMktOpenStatus() {
        return getMarketOpenStatus();
    }

    public ConidExchange getNoConidEx() {
        String v = value(ColumnIds.NO_SIDE_CONID);
        return v != null ? new ConidExchange(v) : null;
    }

    public ConidExchange getYesConidEx() {
        String v = value(ColumnIds.YES_SIDE_CONID);
        return v != null ? new ConidExchange(v) : null;
    }

    public JSONObject getMarginInfo() {
        return jsonValue(ColumnIds.MARGIN_INFO);
    }

    public JSONObject getMarginJson() {
        return getMarginInfo();
    }

    public JSONObject optionDividend() {
        return jsonValue(ColumnIds.OPTION_DIVIDEND);
    }

    /** The record's flags field, a comma separated list. */
    public String[] getFlags() {
        String v = value(ColumnIds.FLAGS);
        return v == null || v.isEmpty() ? new String[0] : v.split(",");
    }

    public List<String> getOptionDates() {
        String v = value(ColumnIds.OPTION_DATES);
        List<String> out = new ArrayList<>();
        if (v != null) {
            for (String s : v.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** The contract's FinLens alignment with the user's values (finlens_low/medium/high, or impact_no_settings). */
    public String finLensAlignment() {
        return value(ColumnIds.FIN_LENS_PRIMARY);
    }

    /** The contract's Impact alignment (impact_hurting/neutral/helping, or impact_no_settings). */
    public String impactAlignment() {
        return value(ColumnIds.IMPACT_PRIMARY);
    }

    /** The contract's impact flags, a comma list. */
    public String impactFlags() {
        return value(ColumnIds.IMPACT_SECONDARY);
    }

    /** The ids of the quote's flags (fates): the comma list of the FATES field; null without one. */
    public List<String> fates() {
        String v = value(ColumnIds.FATES);
        if (v == null || v.isEmpty()) {
            return null;
        }
        List<String> out = new ArrayList<>();
        for (String id : v.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /** The position's partitions (one allocation per partition; none when the field is absent). */
    public portfolio.IndependentPartitions independentPartitions() {
        return new portfolio.IndependentPartitions(partitionsMap());
    }

    /** The link of the page that explains the contract's price (the price panel's info link). */
    public String priceInfo() {
        return value(ColumnIds.PRICE_INFO);
    }

    /** The parameters the option exercise web app is opened with for this contract ("a=1&b=2"). */
    public String exerciseInfo() {
        return value(ColumnIds.EXERCISE_INFO);
    }

    /** The web app sections the server offers for the contract: its ";" list of section ids, unknown ids left out. */
    public List webAppSections() {
        List out = new ArrayList();
        String v = value(ColumnIds.WEB_APP_SECTIONS);
        if (v != null) {
            for (String id : v.split(";")) {
                atws.shared.persistent.SectionDescriptor d = atws.shared.persistent.SectionDescriptor.forId(id.trim());
                if (d != null) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    /** Partition key to value, from the "key=value;key=value" PARTITIONS field. */
    public Map<String, String> partitionsMap() {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        String v = value(ColumnIds.PARTITIONS);
        if (v != null) {
            for (String pair : v.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return out;
    }

    public CharSequence getName() {
        String v = value(ColumnIds.COMPANY_NAME);
        return v != null ? v : getSymbol();
    }

    public int getNumDecimals() {
        return intValue(ColumnIds.NUM_DECIMALS);
    }

    public int getPriceScale() {
        return intValue(ColumnIds.PRICE_SCALE);
    }

    public Long getCalculationTime() {
        return optionalLong(ColumnIds.CALCULATION_TIME);
    }

    public Long getCloseTime() {
        return optionalLong(ColumnIds.CLOSE_TIME);
    }

    public Long getOpenTime() {
        return optionalLong(ColumnIds.OPEN_TIME);
    }

    public Long getDisclosureExpiry() {
        return optionalLong(ColumnIds.DISCLOSURE_EXPIRY);
    }

    public Long getTimestamp() {
        return optionalLong(ColumnIds.LAST_TIME);
    }

    /** Whether the last update is stale (the P&L header shows its text in italics then). */
    public boolean getLastUpdate() {
        return isStale();
    }

    // ---- snapshots

    public void setSnapshotTime(long time) {
        m_snapshotTime = time;
    }

    public long snapshotTime() {
        return m_snapshotTime;
    }

    public void setSnapshotRequestTime(long time) {
        m_snapshotRequestTime = time;
    }

    public long lastSnapshotRequestTime() {
        return m_snapshotRequestTime;
    }

    public boolean isSnapshotRequestSent() {
        return m_snapshotRequestTime > 0;
    }

    public boolean snapshotPending() {
        return m_snapshotRequestTime > m_snapshotTime;
    }

    /** How long ago, in ms, the last snapshot came (0 without one). */
    public long getPassedFromSnapshot() {
        return m_snapshotTime > 0 ? System.currentTimeMillis() - m_snapshotTime : 0;
    }

    /** Kept only in memory (a record made locally, not streamed). */
    public AtomicBoolean getInMemoryFlag() {
        return m_inMemory;
    }

    /** The values are no longer streamed: the record is disabled or its data marked stale. */
    public String snapshotState() {
        return value(ColumnIds.SNAPSHOT_STATE);
    }

    public boolean isStale() {
        return !m_enabled || flag(ColumnIds.STALE);
    }

    @Override
    public String toString() {
        return "Record[" + getConidEx() + " id=" + m_serverId + "]";
    }

    // ---- fields by name

    public String accountId() {
        return value(ColumnIds.ACCOUNT_ID);
    }

    public String alertData() {
        return value(ColumnIds.ALERT_DATA);
    }

    public String ask() {
        return value(ColumnIds.ASK);
    }

    public String askPrice() {
        return value(ColumnIds.ASK);
    }

    public String averageVolume() {
        return value(ColumnIds.AVERAGE_VOLUME);
    }

    public String bid() {
        return value(ColumnIds.BID);
    }

    public String bidPrice() {
        return value(ColumnIds.BID);
    }

    public boolean canCreateAlert() {
        return flag(ColumnIds.CAN_CREATE_ALERT);
    }

    public boolean canSell() {
        return flag(ColumnIds.CAN_SELL);
    }

    public boolean canTrade() {
        return flag(ColumnIds.CAN_TRADE);
    }

    public String closePrice() {
        return value(ColumnIds.CLOSE);
    }

    public String comboDescription() {
        return value(ColumnIds.COMBO_DESCRIPTION);
    }

    public String companyLogoId() {
        return value(ColumnIds.COMPANY_LOGO_ID);
    }

    public String companyName() {
        return value(ColumnIds.COMPANY_NAME);
    }

    public String currency() {
        return value(ColumnIds.CURRENCY);
    }

    public String dateText() {
        return value(ColumnIds.DATE_TEXT);
    }

    public String dayHigh() {
        return value(ColumnIds.HIGH);
    }

    public String dayLow() {
        return value(ColumnIds.LOW);
    }

    public String defaultTitle() {
        return value(ColumnIds.DEFAULT_TITLE);
    }

    public String description() {
        return value(ColumnIds.CONTRACT_DESCRIPTION);
    }

    public String eventData() {
        return value(ColumnIds.EVENT_DATA);
    }

    public String eventLink() {
        return value(ColumnIds.EVENT_LINK);
    }

    public String eventName() {
        return value(ColumnIds.EVENT_NAME);
    }

    public String eventRules() {
        return value(ColumnIds.EVENT_RULES);
    }

    public String eventTitle() {
        return value(ColumnIds.EVENT_TITLE);
    }

    public String eventType() {
        return value(ColumnIds.EVENT_TYPE);
    }

    public String exchange() {
        return value(ColumnIds.EXCHANGE);
    }

    public String expiry() {
        return value(ColumnIds.EXPIRY);
    }

    public String expiryDate() {
        return value(ColumnIds.EXPIRY);
    }

    public String firstAmount() {
        return value(ColumnIds.FIRST_AMOUNT);
    }

    public String getAccountName() {
        return value(ColumnIds.ACCOUNT_NAME);
    }

    public String getAltDisplayName() {
        return value(ColumnIds.ALT_DISPLAY_NAME);
    }

    public String getAltText() {
        return value(ColumnIds.ALT_TEXT);
    }

    public String getAlternateDisplayValue() {
        return value(ColumnIds.ALTERNATE_DISPLAY_VALUE);
    }

    public String getAlternateTitle() {
        return value(ColumnIds.ALTERNATE_TITLE);
    }

    public String getAmount() {
        return value(ColumnIds.AMOUNT);
    }

    public String getAsk() {
        return value(ColumnIds.ASK);
    }

    public String getAskExchange() {
        return value(ColumnIds.ASK_EXCHANGE);
    }

    public String getAskPrice() {
        return value(ColumnIds.ASK);
    }

    public String getAskSize() {
        return value(ColumnIds.ASK_SIZE);
    }

    public String getAskYield() {
        return value(ColumnIds.ASK_YIELD);
    }

    public String getBadgeText() {
        return value(ColumnIds.BADGE_TEXT);
    }

    public String getBid() {
        return value(ColumnIds.BID);
    }

    public String getBidExchange() {
        return value(ColumnIds.BID_EXCHANGE);
    }

    public String getBidPrice() {
        return value(ColumnIds.BID);
    }

    public String getBidSize() {
        return value(ColumnIds.BID_SIZE);
    }

    public String getBidYield() {
        return value(ColumnIds.BID_YIELD);
    }

    public String getBondData() {
        return value(ColumnIds.BOND_DATA);
    }

    public String getBondReportLink() {
        return value(ColumnIds.BOND_REPORT_LINK);
    }

    public String getBondReportUrl() {
        return value(ColumnIds.BOND_REPORT_URL);
    }

    public String getChange() {
        return value(ColumnIds.CHANGE);
    }

    public String getChangeDirection() {
        return value(ColumnIds.CHANGE_DIRECTION);
    }

    public String getChangePercent() {
        return value(ColumnIds.CHANGE_PERCENT);
    }

    public String change() {
        return getChange();
    }

    public String changePercent() {
        return getChangePercent();
    }

    public String marketCap() {
        return value(ColumnIds.MARKETCAP);
    }

    public String peRatio() {
        return value(ColumnIds.PE);
    }

    public String dividendYield() {
        return value(ColumnIds.DIVIDEND);
    }

    public String getChangePercentText() {
        return value(ColumnIds.CHANGE_PERCENT);
    }

    public String getChangeText() {
        return value(ColumnIds.CHANGE);
    }

    /** The contract's ASX data (the ASX fields of a contract on that exchange), or null when it has none. */
    public String getAsxFields() {
        return value(ColumnIds.ASX_DATA);
    }

    public String getClarificationConid() {
        return value(ColumnIds.CLARIFICATION_CONID);
    }

    public String getClarificationId() {
        return value(ColumnIds.CLARIFICATION_ID);
    }

    public String getClarificationText() {
        return value(ColumnIds.CLARIFICATION_TEXT);
    }

    public String getCloseFlag() {
        return value(ColumnIds.CLOSE_FLAG);
    }

    public String getClosingSide() {
        return value(ColumnIds.CLOSING_SIDE);
    }

    public String getCode() {
        return value(ColumnIds.CODE);
    }

    public String getCompanyId() {
        return value(ColumnIds.COMPANY_ID);
    }

    public String getCompanyName() {
        return value(ColumnIds.COMPANY_NAME);
    }

    public String getContentUrl() {
        return value(ColumnIds.CONTENT_URL);
    }

    public String getContractCode() {
        return value(ColumnIds.CONTRACT_CODE);
    }

    public String getContractDescription() {
        return value(ColumnIds.CONTRACT_DESCRIPTION);
    }

    public String getContractId() {
        return value(ColumnIds.CONTRACT_ID);
    }

    public String getContractName() {
        return value(ColumnIds.COMPANY_NAME);
    }

    public String getCurrency() {
        return value(ColumnIds.CURRENCY);
    }

    public String getDailyPnl() {
        return value(ColumnIds.DAILY_PNL);
    }

    public String getDelta() {
        return value(ColumnIds.DELTA);
    }

    public String getDescription() {
        return value(ColumnIds.CONTRACT_DESCRIPTION);
    }

    public String getDescriptionText() {
        return value(ColumnIds.CONTRACT_DESCRIPTION);
    }

    /** What describes the contract when it has no description: the company's name. */
    public String getFallbackDescription() {
        return value(ColumnIds.COMPANY_NAME);
    }

    public String getDirectedExchange() {
        return value(ColumnIds.DIRECTED_EXCHANGE);
    }

    public String getDirection() {
        return value(ColumnIds.DIRECTION);
    }

    public String getDisclosure() {
        return value(ColumnIds.DISCLOSURE);
    }

    public String getDisclosureStatus() {
        return value(ColumnIds.DISCLOSURE_STATUS);
    }

    public String getDisplayMode() {
        return value(ColumnIds.DISPLAY_MODE);
    }

    public String getDisplayName() {
        return value(ColumnIds.SYMBOL);
    }

    public String getDisplaySymbol() {
        return value(ColumnIds.SYMBOL);
    }

    public String getDisplayText() {
        return value(ColumnIds.DISPLAY_TEXT);
    }

    public String getDisplayValue() {
        return value(ColumnIds.DISPLAY_VALUE);
    }

    public String getDropDownText() {
        return value(ColumnIds.DROP_DOWN_TEXT);
    }

    public Boolean getEstimatedPriceRangeAvailable() {
        return optionalFlag(ColumnIds.ESTIMATED_PRICE_RANGE_AVAILABLE);
    }

    public String getEventData() {
        return value(ColumnIds.EVENT_DATA);
    }

    public String getEventQuestion() {
        return value(ColumnIds.EVENT_QUESTION);
    }

    public EventContractData.Side getEventSide() {
        return EventContractData.Side.fromKey(value(ColumnIds.EVENT_SIDE));
    }

    public EventContractData.Side eventSide() {
        return getEventSide();
    }

    public String getExchange() {
        return value(ColumnIds.EXCHANGE);
    }

    public String getExpiry() {
        return value(ColumnIds.EXPIRY);
    }

    public String getFallbackDetail() {
        return value(ColumnIds.FALLBACK_DETAIL);
    }

    public String getFallbackText() {
        return value(ColumnIds.FALLBACK_TEXT);
    }

    public String getFutureValue() {
        return value(ColumnIds.FUTURE_VALUE);
    }

    public String getGamma() {
        return value(ColumnIds.GAMMA);
    }

    public String getHigh() {
        return value(ColumnIds.HIGH);
    }

    public String getHigh52Week() {
        return value(ColumnIds.WEEK52_HIGH);
    }

    public String getHighPrice() {
        return value(ColumnIds.HIGH);
    }

    public String getHighText() {
        return value(ColumnIds.HIGH);
    }

    public String getLast() {
        return value(ColumnIds.LAST);
    }

    public String getLastExchange() {
        return value(ColumnIds.LAST_EXCHANGE);
    }

    public String getLastPrice() {
        return value(ColumnIds.LAST);
    }

    public String getLastPriceText() {
        return value(ColumnIds.LAST);
    }

    public String getLastSize() {
        return value(ColumnIds.LAST_SIZE);
    }

    public String getLastTrade() {
        return value(ColumnIds.LAST_TRADE);
    }

    public String getLastYield() {
        return value(ColumnIds.LAST_YIELD);
    }

    public String getLatestValue() {
        return value(ColumnIds.LATEST_VALUE);
    }

    public String getLocalSymbol() {
        return value(ColumnIds.SYMBOL);
    }

    public String getLongName() {
        return value(ColumnIds.COMPANY_NAME);
    }

    public String getLow() {
        return value(ColumnIds.LOW);
    }

    public String getLow52Week() {
        return value(ColumnIds.WEEK52_LOW);
    }

    public String getLowPrice() {
        return value(ColumnIds.LOW);
    }

    public String getLowText() {
        return value(ColumnIds.LOW);
    }

    public String getMarketDataAvailability() {
        return value(ColumnIds.MARKET_DATA_STATUS);
    }

    /** The market data availability that the screen that opened this one had for the contract. */
    public void setMarketDataAvailability(String availability) {
        setValue(ColumnIds.MARKET_DATA_STATUS, availability, null);
    }

    public String getMarketDataState() {
        return value(ColumnIds.MARKET_DATA_STATUS);
    }

    public String getMdAvailability() {
        return value(ColumnIds.MARKET_DATA_STATUS);
    }

    public String getMinMove() {
        return value(ColumnIds.MIN_MOVE);
    }

    public String getMinMove2() {
        return value(ColumnIds.MIN_MOVE2);
    }

    public String getMultiplier() {
        return value(ColumnIds.MULTIPLIER);
    }

    public String getNoPriceText() {
        return value(ColumnIds.NO_PRICE_TEXT);
    }

    public String getOpenValue() {
        return value(ColumnIds.OPEN_VALUE);
    }

    public String getOptionFlag() {
        return value(ColumnIds.OPTION_FLAG);
    }

    public String getOptionPrice() {
        return value(ColumnIds.OPTION_PRICE);
    }

    public String getOrderId() {
        return value(ColumnIds.ORDER_ID);
    }

    public String getOrderStatus() {
        return value(ColumnIds.ORDER_STATUS);
    }

    public String getOrderType() {
        return value(ColumnIds.ORDER_TYPE);
    }

    public String getOrderTypes() {
        return value(ColumnIds.ORDER_TYPES);
    }

    public String getPayoutText() {
        return value(ColumnIds.PAYOUT_TEXT);
    }

    public Boolean getPerformanceFlag() {
        return optionalFlag(ColumnIds.PERFORMANCE_FLAG);
    }

    public String getPermId() {
        return value(ColumnIds.PERM_ID);
    }

    public String getPhysicalCryptoValue() {
        return value(ColumnIds.PHYSICAL_CRYPTO_VALUE);
    }

    public String getPosition() {
        return value(ColumnIds.POSITION);
    }

    public String getPositionPrice() {
        return value(ColumnIds.POSITION_PRICE);
    }

    public String getPriceChange() {
        return value(ColumnIds.CHANGE);
    }

    public String getPriceDirection() {
        return value(ColumnIds.PRICE_DIRECTION);
    }

    public String getPriceFormat() {
        return value(ColumnIds.PRICE_FORMAT);
    }

    public String getPriceText() {
        return value(ColumnIds.LAST);
    }

    public String getPrimaryQuote() {
        return value(ColumnIds.PRIMARY_QUOTE);
    }

    public String getPrimaryValue() {
        return value(ColumnIds.PRIMARY_VALUE);
    }

    /** The record's quote: the contract's name, symbol and description as its market data holds them now. */
    public contract.QuoteNew getQuote() {
        return new contract.QuoteNew(getContractName(), getSymbol(), getDescription());
    }

    public String getRange() {
        return value(ColumnIds.RANGE);
    }

    public String getRelatedPositions() {
        return value(ColumnIds.RELATED_POSITIONS);
    }

    public String getRestrictions() {
        return value(ColumnIds.RESTRICTIONS);
    }

    public String getRight() {
        return value(ColumnIds.RIGHT);
    }

    public String getSecIdentifier() {
        return value(ColumnIds.SEC_IDENTIFIER);
    }

    public String getSecType() {
        return value(ColumnIds.SEC_TYPE);
    }

    public String getSecTypeCode() {
        return value(ColumnIds.SEC_TYPE);
    }

    public String getSecondaryInfo() {
        return value(ColumnIds.SECONDARY_INFO);
    }

    public String getSecondaryInfoExtra() {
        return value(ColumnIds.SECONDARY_INFO_EXTRA);
    }

    public String getSecondaryPrice() {
        return value(ColumnIds.SECONDARY_PRICE);
    }

    public String getSecondaryQuote() {
        return value(ColumnIds.SECONDARY_QUOTE);
    }

    public String getSecurityTypeCode() {
        return value(ColumnIds.SEC_TYPE);
    }

    public String getSide() {
        return value(ColumnIds.SIDE);
    }

    public String getSnapshotKeys() {
        return value(ColumnIds.SNAPSHOT_KEYS);
    }

    public String getSnapshotText() {
        return value(ColumnIds.SNAPSHOT_TEXT);
    }

    public String getState() {
        return value(ColumnIds.STATE);
    }

    public String getStateText() {
        return value(ColumnIds.STATE_TEXT);
    }

    public String getStatsLabel() {
        return value(ColumnIds.STATS_LABEL);
    }

    public String getStatusText() {
        return value(ColumnIds.STATUS_TEXT);
    }

    public String getStrike() {
        return value(ColumnIds.STRIKE);
    }

    public String getSubtitleFallback() {
        return value(ColumnIds.SUBTITLE_FALLBACK);
    }

    public String getSuffix() {
        return value(ColumnIds.SUFFIX);
    }

    public String getSymbol() {
        return value(ColumnIds.SYMBOL);
    }

    public String getSymbolCode() {
        return value(ColumnIds.SYMBOL);
    }

    public String getTertiaryPrice() {
        return value(ColumnIds.TERTIARY_PRICE);
    }

    public String getTheoreticalDelta() {
        return value(ColumnIds.THEORETICAL_DELTA);
    }

    public String getTheoreticalValue() {
        return value(ColumnIds.THEORETICAL_VALUE);
    }

    public String getTimeZone() {
        return value(ColumnIds.TIME_ZONE);
    }

    public String getTitle() {
        return value(ColumnIds.TITLE);
    }

    public String getTitleFallback() {
        return value(ColumnIds.TITLE_FALLBACK);
    }

    public String getTradesText() {
        return value(ColumnIds.TRADES_TEXT);
    }

    public String getTradingClass() {
        return value(ColumnIds.TRADING_CLASS);
    }

    public String getTypeCode() {
        return value(ColumnIds.SEC_TYPE);
    }

    public String getUnderlyingCode() {
        return value(ColumnIds.UNDERLYING_CODE);
    }

    public String getUnderlyingSymbol() {
        return value(ColumnIds.UNDERLYING);
    }

    /** The underlying's symbol shows under the symbol once the record has one. */
    public boolean isUnderlyingVisible() {
        String underlying = getUnderlyingSymbol();
        return underlying != null && !underlying.isEmpty();
    }

    public String getVolume() {
        return value(ColumnIds.VOLUME);
    }

    public String getWarrantCfdValue() {
        return value(ColumnIds.WARRANT_CFD_VALUE);
    }

    public String getYesPriceText() {
        return value(ColumnIds.YES_PRICE_TEXT);
    }

    public String getYield() {
        return value(ColumnIds.YIELD);
    }

    public boolean hasBondInfo() {
        return flag(ColumnIds.BOND_INFO);
    }

    public boolean hasEventInfo() {
        return flag(ColumnIds.EVENT_INFO);
    }

    public String highPrice() {
        return value(ColumnIds.HIGH);
    }

    public String ivChange() {
        return value(ColumnIds.IV_CHANGE);
    }

    public String impliedVolatility() {
        return value(ColumnIds.IMPLIED_VOLATILITY);
    }

    public boolean isActive() {
        return flag(ColumnIds.ACTIVE);
    }

    public boolean isAllocatable() {
        return flag(ColumnIds.ALLOCATABLE);
    }

    public boolean isClosed() {
        return flag(ColumnIds.CLOSED);
    }

    public boolean isDisabled() {
        return flag(ColumnIds.DISABLED);
    }

    public boolean isEligible() {
        return flag(ColumnIds.ELIGIBLE);
    }

    public boolean isExercised() {
        return flag(ColumnIds.EXERCISED);
    }

    public boolean isExpired() {
        return flag(ColumnIds.EXPIRED);
    }

    public boolean isForecastContract() {
        return flag(ColumnIds.FORECAST_CONTRACT);
    }

    public boolean isFrozen() {
        return flag(ColumnIds.FROZEN);
    }

    public boolean isHidden() {
        return flag(ColumnIds.HIDDEN);
    }

    public boolean isInactive() {
        return flag(ColumnIds.INACTIVE);
    }

    public boolean isInvestable() {
        return flag(ColumnIds.INVESTABLE);
    }

    public boolean isOppositeOrderDisabled() {
        return flag(ColumnIds.OPPOSITE_ORDER_DISABLED);
    }

    public boolean isReadOnly() {
        return flag(ColumnIds.READ_ONLY);
    }

    public boolean isRealtime() {
        return flag(ColumnIds.REALTIME);
    }

    public boolean isRecurringInvestmentAllowed() {
        return flag(ColumnIds.RECURRING_INVESTMENT_ALLOWED);
    }

    public boolean isRestricted() {
        return flag(ColumnIds.RESTRICTED);
    }

    public boolean isSecondaryActionAllowed() {
        return flag(ColumnIds.SECONDARY_ACTION_ALLOWED);
    }

    public boolean isSpecialRow() {
        return flag(ColumnIds.SPECIAL_ROW);
    }

    public boolean isTradingAllowed() {
        return flag(ColumnIds.TRADING_ALLOWED);
    }

    public boolean isValid() {
        return flag(ColumnIds.VALID);
    }

    public String shortableShares() {
        return value(ColumnIds.SHORTABLE_SHARES);
    }

    public String feeRate() {
        return value(ColumnIds.FEE_RATE);
    }

    public String lastPrice() {
        return value(ColumnIds.LAST);
    }

    public String lastPriceText() {
        return lastPrice();
    }

    public Boolean lorreVikAvailable() {
        return optionalFlag(ColumnIds.LORRE_VIK_AVAILABLE);
    }

    public String lowPrice() {
        return value(ColumnIds.LOW);
    }

    public String markPrice() {
        return value(ColumnIds.MARK);
    }

    public String marketDataType() {
        return value(ColumnIds.MARKET_DATA_TYPE);
    }

    public String maturity() {
        return value(ColumnIds.EXPIRY);
    }

    public String midPrice() {
        return value(ColumnIds.MID);
    }

    public String multiplier() {
        return value(ColumnIds.MULTIPLIER);
    }

    public String noSellPrice() {
        return value(ColumnIds.NO_SELL_PRICE);
    }

    public String noStrike() {
        return value(ColumnIds.NO_STRIKE);
    }

    public String openInterest() {
        return value(ColumnIds.OPEN_INTEREST);
    }

    public String openPrice() {
        return value(ColumnIds.OPEN);
    }

    public String optionAsk() {
        return value(ColumnIds.OPTION_ASK);
    }

    public String optionBid() {
        return value(ColumnIds.OPTION_BID);
    }

    public String optionVolume() {
        return value(ColumnIds.OPTION_VOLUME);
    }

    public String orderType() {
        return value(ColumnIds.ORDER_TYPE);
    }

    public String orderTypeCode() {
        return value(ColumnIds.ORDER_TYPE_CODE);
    }

    public String orderTypes() {
        return value(ColumnIds.ORDER_TYPES);
    }

    public String persistentEntries() {
        return currency();
    }

    public String getPersistentEntries() {
        return persistentEntries();
    }

    /** The demo switch that shows a fixed crypto exchange name (see cryptoPaxosMode). */
    public boolean getCryptoPaxosMode() {
        return cryptoPaxosMode;
    }

    /** The name of the contract's market (its exchange); a fixed name in paxosMode, as orders show it. */
    public String getMarketName() {
        return paxosMode ? "PaXoS" : getExchange();
    }

    public String position() {
        return value(ColumnIds.POSITION);
    }

    /** The P&L of the position this record holds (or its combo legs hold); null without a position. */
    public portfolio.PnlData pnlData() {
        return portfolio.PnlData.of(this);
    }

    /** The record's positions by account and allocation. */
    public portfolio.PortfolioData getPortfolioData() {
        return new portfolio.PortfolioData(this);
    }

    public String previousClose() {
        return value(ColumnIds.PREVIOUS_CLOSE);
    }

    public String priceExchange() {
        return value(ColumnIds.PRICE_EXCHANGE);
    }

    public String priceFormat() {
        return value(ColumnIds.PRICE_FORMAT);
    }

    /** The price format of the record's decimals ("0.00" for 2) when the server gave none. */
    public String defaultPriceFormat() {
        int decimals = Math.max(0, getNumDecimals());
        StringBuilder sb = new StringBuilder("0");
        if (decimals > 0) {
            sb.append('.');
            for (int i = 0; i < decimals; i++) {
                sb.append('0');
            }
        }
        return sb.toString();
    }

    public String priceSuffix() {
        return value(ColumnIds.PRICE_SUFFIX);
    }

    public String primaryLabel() {
        return value(ColumnIds.PRIMARY_LABEL);
    }

    public String primaryValue() {
        return value(ColumnIds.PRIMARY_VALUE);
    }

    public String rank() {
        return value(ColumnIds.RANK);
    }

    public String researchData() {
        return value(ColumnIds.RESEARCH_DATA);
    }

    public Boolean restrictChart() {
        return optionalFlag(ColumnIds.RESTRICT_CHART);
    }

    public String right() {
        return value(ColumnIds.RIGHT);
    }

    public String secType() {
        return value(ColumnIds.SEC_TYPE);
    }

    public String secTypeCode() {
        return value(ColumnIds.SEC_TYPE);
    }

    public String secondAmount() {
        return value(ColumnIds.SECOND_AMOUNT);
    }

    public String secondaryHigh() {
        return value(ColumnIds.SECONDARY_HIGH);
    }

    public String secondaryLabel() {
        return value(ColumnIds.SECONDARY_LABEL);
    }

    public String secondaryLow() {
        return value(ColumnIds.SECONDARY_LOW);
    }

    public String secondaryValue() {
        return value(ColumnIds.SECONDARY_VALUE);
    }

    public boolean showRank() {
        return flag(ColumnIds.SHOW_RANK);
    }

    public String strike() {
        return value(ColumnIds.STRIKE);
    }

    public boolean supportsRecurringInvestment() {
        return flag(ColumnIds.SUPPORTS_RECURRING_INVESTMENT);
    }

    public String symbol() {
        return value(ColumnIds.SYMBOL);
    }

    public String tradingMode() {
        return value(ColumnIds.TRADING_MODE);
    }

    public String tradingPermissions() {
        return value(ColumnIds.TRADING_PERMISSIONS);
    }

    public String underlying() {
        return value(ColumnIds.UNDERLYING);
    }

    public String underlyingConid() {
        return value(ColumnIds.UNDERLYING_CONID);
    }

    public String getUnderlyingConid() {
        return underlyingConid();
    }

    public String widgets() {
        return value(ColumnIds.WIDGETS);
    }

    public boolean useSuperscript() {
        return flag(ColumnIds.USE_SUPERSCRIPT);
    }

    public String volume() {
        return value(ColumnIds.VOLUME);
    }

    public String yesSellPrice() {
        return value(ColumnIds.YES_SELL_PRICE);
    }

    public String yesStrike() {
        return value(ColumnIds.YES_STRIKE);
    }

    public String noAsk() {
        return value(ColumnIds.NO_ASK);
    }

    public String noAskSize() {
        return value(ColumnIds.NO_ASK_SIZE);
    }

    public String noBid() {
        return value(ColumnIds.NO_BID);
    }

    public String noBidSize() {
        return value(ColumnIds.NO_BID_SIZE);
    }

    public String yesAsk() {
        return value(ColumnIds.YES_ASK);
    }

    public String yesAskSize() {
        return value(ColumnIds.YES_ASK_SIZE);
    }

    public String yesBid() {
        return value(ColumnIds.YES_BID);
    }

    public String yesBidSize() {
        return value(ColumnIds.YES_BID_SIZE);
    }

    public String listingExchange() {
        return value(ColumnIds.LISTING_EXCHANGE);
    }

    /** The exchanges and sizes of the last trade, the bid and the ask (the order ticket's quote lines). */
    public String lastExchange() {
        return value(ColumnIds.LAST_EXCHANGE);
    }

    public String bidExchange() {
        return value(ColumnIds.BID_EXCHANGE);
    }

    public String askExchange() {
        return value(ColumnIds.ASK_EXCHANGE);
    }

    public String lastSize() {
        return value(ColumnIds.LAST_SIZE);
    }

    public String bidSize() {
        return value(ColumnIds.BID_SIZE);
    }

    public String askSize() {
        return value(ColumnIds.ASK_SIZE);
    }

    public String primaryExchange() {
        return value(ColumnIds.LISTING_EXCHANGE);
    }

    public String exchangeLocation() {
        return value(ColumnIds.EXCHANGE_LOCATION);
    }

    public String exchangeSuffix() {
        return value(ColumnIds.EXCHANGE_SUFFIX);
    }

    public String contractDetails() {
        return value(ColumnIds.CONTRACT_DETAILS);
    }

    public String contractId() {
        return value(ColumnIds.CONTRACT_ID);
    }

    public String primaryNote() {
        return value(ColumnIds.PRIMARY_NOTE);
    }

    public String secondaryNote() {
        return value(ColumnIds.SECONDARY_NOTE);
    }

    public String tertiaryNote() {
        return value(ColumnIds.TERTIARY_NOTE);
    }

    public String pnlFlags() {
        return value(ColumnIds.PNL_FLAGS);
    }

    public String colorValue() {
        return value(ColumnIds.COLOR_VALUE);
    }

    public String currentPrice() {
        return value(ColumnIds.LAST);
    }

    public String marketValue() {
        return value(ColumnIds.MARKET_VALUE);
    }

    public String unrealizedPnl() {
        return value(ColumnIds.UNREALIZED_PNL);
    }

    public String unrealizedPnlPercent() {
        return value(ColumnIds.UNREALIZED_PNL_PERCENT);
    }

    public String dailyPnlPercent() {
        return value(ColumnIds.DAILY_PNL_PCT);
    }

    public String averagePrice() {
        return value(ColumnIds.AVERAGE_PRICE);
    }

    public String averagePriceAttributes() {
        return value(ColumnIds.AVERAGE_PRICE_ATTRIBUTES);
    }

    public String week52High() {
        return value(ColumnIds.WEEK52_HIGH);
    }

    public String week52Low() {
        return value(ColumnIds.WEEK52_LOW);
    }

    public String getLogoId() {
        return value(ColumnIds.COMPANY_LOGO_ID);
    }

    public String logoId() {
        return value(ColumnIds.COMPANY_LOGO_ID);
    }

    public String getImpliedVolatilityText() {
        return value(ColumnIds.IMPLIED_VOLATILITY);
    }

    public String getLabel() {
        return value(ColumnIds.LABEL);
    }

    public String getIvPercentileText() {
        return value(ColumnIds.IV_PERCENTILE_TEXT);
    }

    public String getOpenInterestText() {
        return value(ColumnIds.OPEN_INTEREST);
    }

    public String getVolumeText() {
        return value(ColumnIds.VOLUME);
    }

    public String getConId() {
        return value(ColumnIds.CONTRACT_ID);
    }

    /** The contract's conidEx as the market data names it, else the record's own key. */
    public String conidExch() {
        String conidEx = value(ColumnIds.CONTRACT_ID);
        return conidEx != null ? conidEx : getConidEx();
    }

    public String conidExchOverride() {
        return value(ColumnIds.CONID_EXCH_OVERRIDE);
    }

    public String contractDescription() {
        return value(ColumnIds.CONTRACT_DESCRIPTION);
    }

    public String subDescription() {
        return value(ColumnIds.SUB_DESCRIPTION);
    }

    public String extraDescription() {
        return value(ColumnIds.EXTRA_DESCRIPTION);
    }

    public String noSideConid() {
        return value(ColumnIds.NO_SIDE_CONID);
    }

    public String yesSideConid() {
        return value(ColumnIds.YES_SIDE_CONID);
    }

    public String sideCode() {
        return value(ColumnIds.SIDE_CODE);
    }

    public String itmValue() {
        return value(ColumnIds.ITM_VALUE);
    }

    public String exerciseQuantity() {
        return value(ColumnIds.EXERCISE_QUANTITY);
    }

    public boolean isExercisable() {
        return flag(ColumnIds.EXERCISABLE);
    }

    public boolean hasChartLimitation() {
        return flag(ColumnIds.CHART_LIMITATION);
    }

    public boolean hasSnapshot() {
        return flag(ColumnIds.SNAPSHOT);
    }

    public String clarificationKey() {
        return value(ColumnIds.CLARIFICATION_KEY);
    }

    /** The type of the clarification the contract needs (the CLARIFICATION field), or null when it needs none. */
    public String clarificationType() {
        String type = value(ColumnIds.CLARIFICATION);
        return type == null || type.isEmpty() ? null : type;
    }

    /** The absolute change of the last price (CHANGE), beside changePercent. */
    public String changePrice() {
        return getChange();
    }

    public String directedExchange() {
        return getDirectedExchange();
    }

    public String mktDataAvailability() {
        return getMarketDataAvailability();
    }

    /** Who holds the contract's position outside the account (EXTERNAL_POSITION_HOLDER), or null. */
    public String extPosHolder() {
        return value(ColumnIds.EXTERNAL_POSITION_HOLDER);
    }

    /** The record lists the day's closes for the sparkline in its SPARKLINE field. */
    public boolean hasSparkline() {
        String closes = value(ColumnIds.SPARKLINE);
        return closes != null && !closes.trim().isEmpty();
    }

    /** The sparkline of the SPARKLINE field's comma-separated closes, drawn from the first close. */
    public atws.shared.chart.sparkline.SparklineData sparkline() {
        if (!hasSparkline()) {
            return atws.shared.chart.sparkline.SparklineData.empty();
        }
        String[] closes = value(ColumnIds.SPARKLINE).split(",");
        double[] values = new double[closes.length];
        for (int i = 0; i < closes.length; i++) {
            try {
                values[i] = Double.parseDouble(closes[i].trim());
            } catch (NumberFormatException e) {
                values[i] = Double.NaN;
            }
        }
        return new atws.shared.chart.sparkline.SparklineData(values, values[0]);
    }

    /** The server marked the contract invalid (VALID sent and not set); a record without that field yet is not invalid. */
    public boolean isInvalid() {
        return Boolean.FALSE.equals(optionalFlag(ColumnIds.VALID));
    }

    /**
     * A detached copy of the values as they are now, for sorting: rows sorted on it keep their
     * places while the live record goes on changing.
     */
    public Record getSortingSnapshotRecord() {
        Record snapshot = new Record(m_conidEx);
        snapshot.m_values.putAll(m_values);
        return snapshot;
    }

    /** The values to keep with a saved watchlist item (see Contract.update). */
    public Map<Integer, String> getCachedData() {
        return new java.util.HashMap<>(m_values);
    }

    /** Seeds the record with values kept from before; fields that already have a live value keep it. */
    public void setCachedData(Map<Integer, String> cachedData) {
        if (cachedData == null) {
            return;
        }
        for (Map.Entry<Integer, String> e : cachedData.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                m_values.putIfAbsent(e.getKey(), e.getValue());
            }
        }
    }

    public String descriptor1() {
        return value(ColumnIds.RECORD_FIRST);
    }

    public String descriptor2() {
        return value(ColumnIds.RECORD_SECOND);
    }

    public String eventQuoteFlag() {
        return value(ColumnIds.EVENT_QUOTE_FLAG);
    }

    public String changeValue() {
        return value(ColumnIds.CHANGE_VALUE);
    }

    public String buyValue() {
        return value(ColumnIds.BUY_VALUE);
    }

    public String sellValue() {
        return value(ColumnIds.SELL_VALUE);
    }

    public String buyValueDetail() {
        return value(ColumnIds.BUY_VALUE_DETAIL);
    }

    public String sellValueDetail() {
        return value(ColumnIds.SELL_VALUE_DETAIL);
    }

    public String periodValue() {
        return value(ColumnIds.PERIOD_VALUE);
    }

    public boolean removeFlagsListener(RecordListener listener, boolean trackFlags) {
        return removeListener(listener, trackFlags);
    }

    public String getUnderlying() {
        return value(ColumnIds.UNDERLYING);
    }

    public String getAskNbbo() {
        return value(ColumnIds.ASK_NBBO);
    }

    public String getAvgPrice() {
        return value(ColumnIds.AVERAGE_PRICE);
    }

    public String getAvgVolume() {
        return value(ColumnIds.AVERAGE_VOLUME);
    }

    public String getLastSizeText() {
        return value(ColumnIds.LAST_SIZE);
    }

    /** How far an option is in the money; NaN when the server sent none. */
    public double getInTheMoney() {
        String v = value(ColumnIds.IN_THE_MONEY);
        try {
            return v == null ? Double.NaN : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    // ---- RecordWithLegs

    public Record record() {
        return this;
    }

    public List<Record> getLegsList() {
        return m_legs;
    }

    public boolean isLocked() {
        return flag(ColumnIds.LOCKED);
    }

    public String pendingOrder() {
        return value(ColumnIds.PENDING_ORDER);
    }

    public Boolean impactAllowed() {
        return optionalFlag(ColumnIds.IMPACT_ALLOWED);
    }

    /** Whether the contract's market hours are not shown (null until the server says). */
    public Boolean getMarketHoursDisabled() {
        return optionalFlag(ColumnIds.MARKET_HOURS_DISABLED);
    }

    /** The impact columns' values: the rank, the time of the last update and the icon keys. */
    public String getImpactRank() {
        return value(ColumnIds.IMPACT_RANK);
    }

    public String getImpactTimestamp() {
        return value(ColumnIds.IMPACT_TIMESTAMP);
    }

    public String getImpactIcon() {
        return value(ColumnIds.IMPACT_ICON);
    }

    public String getSecondaryImpactIcon() {
        return value(ColumnIds.SECONDARY_IMPACT_ICON);
    }

    /** The two lines of a titled cell (a search result's main and secondary value). */
    public String titledValue() {
        return value(ColumnIds.TITLED_VALUE);
    }

    public String titledSubValue() {
        return value(ColumnIds.TITLED_SUB_VALUE);
    }

    /** The key of the contract's icon (a logo or a kind of instrument). */
    public String iconKey() {
        return value(ColumnIds.ICON);
    }

    public Boolean shouldCloseOpposite() {
        return optionalFlag(ColumnIds.CLOSE_OPPOSITE);
    }

    /** The other side's contract of an event contract (NO for a YES record, YES for a NO record). */
    public ConidExchange getOppositeConidEx() {
        EventContractData.Side side = getEventSide();
        return side == null ? null : side == EventContractData.Side.YES ? getNoConidEx() : getYesConidEx();
    }

    public String getEligibility() {
        return value(ColumnIds.ELIGIBILITY);
    }

    public boolean isOrderable() {
        return !isLocked() && !isExpired() && !isRestricted();
    }

    public String getTypes() {
        return value(ColumnIds.SEC_TYPE);
    }

    public ConidExchange noConidEx() {
        return getNoConidEx();
    }

    public ConidExchange yesConidEx() {
        return getYesConidEx();
    }
}

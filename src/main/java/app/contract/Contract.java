package app.contract;

import org.json.JSONException;
import org.json.JSONObject;

import control.Record;

/**
 * A contract as the screens pass it around: its conidEx and what is known of it (symbol, type,
 * exchange, currency, description, derivative fields). ContractDetailsLaunchBuilder fills one for the
 * contract details screen.
 */
public class Contract implements control.Instrument {
    private ConidExchange m_conidEx;
    private String m_symbol;
    private String m_secType;
    private String m_currency;
    private String m_exchange;
    private String m_description;
    private String m_companyName;
    private String m_localSymbol;
    private String m_tradingClass;
    private String m_underlyingSymbol;
    private String m_displaySymbol;
    private String m_expiry;
    private String m_strike;
    private String m_right;
    private String m_multiplier;
    private String m_comment;
    private String m_source;
    private String m_commissionRate;
    private String m_commissionCurrency;
    private String m_statusMessage;
    private String m_watchlistSource;
    private String m_orderOrigin;
    private String m_marketRule;
    private String m_derivativeInfo;
    /** The user's own name for the contract (kept when an order replaces it). */
    private String m_alias;
    /** The side (YES or NO) of an event contract's quote; null for any other. */
    private control.EventContractData.Side m_side;
    private boolean m_locked;
    private boolean m_eligible = true;
    private boolean m_eventContract;
    private boolean m_disabled;
    private ccpcloud.WatchlistStorageMessage.WatchlistRowType m_rowType;
    private String m_underlyingExchange;
    private String m_primaryExchange;
    private int m_sortPosition = -1;
    private String m_legSide;
    private int m_legRatio = 1;
    private java.util.Map<Integer, String> m_cachedData;

    public Contract(ConidExchange conidEx) {
        m_conidEx = conidEx;
        if (conidEx != null) {
            m_exchange = conidEx.getExchange();
        }
    }

    public Contract(String conidEx) {
        this(conidEx == null ? null : new ConidExchange(conidEx));
    }

    public Contract(ConidExchange conidEx, String symbol, String secType, String currency) {
        this(conidEx);
        m_symbol = symbol;
        m_secType = secType;
        m_currency = currency;
    }

    public Contract(Contract other) {
        this(other.m_conidEx, other.m_symbol, other.m_secType, other.m_currency);
        m_exchange = other.m_exchange;
        m_description = other.m_description;
        m_companyName = other.m_companyName;
        m_localSymbol = other.m_localSymbol;
        m_tradingClass = other.m_tradingClass;
        m_underlyingSymbol = other.m_underlyingSymbol;
        m_expiry = other.m_expiry;
        m_strike = other.m_strike;
        m_right = other.m_right;
        m_rowType = other.m_rowType;
        m_alias = other.m_alias;
        m_displaySymbol = other.m_displaySymbol;
        m_multiplier = other.m_multiplier;
        m_comment = other.m_comment;
        m_source = other.m_source;
        m_commissionRate = other.m_commissionRate;
        m_commissionCurrency = other.m_commissionCurrency;
        m_statusMessage = other.m_statusMessage;
        m_watchlistSource = other.m_watchlistSource;
        m_orderOrigin = other.m_orderOrigin;
        m_marketRule = other.m_marketRule;
        m_derivativeInfo = other.m_derivativeInfo;
        m_side = other.m_side;
        m_locked = other.m_locked;
        m_eligible = other.m_eligible;
        m_eventContract = other.m_eventContract;
        m_disabled = other.m_disabled;
        m_underlyingExchange = other.m_underlyingExchange;
        m_primaryExchange = other.m_primaryExchange;
        m_sortPosition = other.m_sortPosition;
        m_legSide = other.m_legSide;
        m_legRatio = other.m_legRatio;
        m_cachedData = other.m_cachedData;
    }

    /** Builds the contract that the contract details screen opens with. */
    public static class ContractDetailsLaunchBuilder {
        private final Contract m_contract;

        public ContractDetailsLaunchBuilder(ConidExchange conidEx) {
            m_contract = new Contract(conidEx);
        }

        public ContractDetailsLaunchBuilder(String conidEx) {
            this(conidEx == null ? null : new ConidExchange(conidEx));
        }

        /** A builder that starts from a copy of the contract. */
        public static ContractDetailsLaunchBuilder fromContract(Contract contract) {
            return new ContractDetailsLaunchBuilder(new Contract(contract));
        }

        private ContractDetailsLaunchBuilder(Contract contract) {
            m_contract = contract;
        }

        public ContractDetailsLaunchBuilder withConidExchange(ConidExchange v) { m_contract.m_conidEx = v; return this; }
        public ContractDetailsLaunchBuilder withPrimaryExchange(String v) { m_contract.m_primaryExchange = v; return this; }

        public Contract build() {
            return m_contract;
        }

        public Contract getContract() {
            return m_contract;
        }

        public ContractDetailsLaunchBuilder symbol(String v) { m_contract.m_symbol = v; return this; }
        public ContractDetailsLaunchBuilder withSymbol(String v) { return symbol(v); }
        public ContractDetailsLaunchBuilder setSymbol(String v) { return symbol(v); }
        public ContractDetailsLaunchBuilder secType(String v) { m_contract.m_secType = v; return this; }
        public ContractDetailsLaunchBuilder withSecType(String v) { return secType(v); }
        public ContractDetailsLaunchBuilder setSecType(String v) { return secType(v); }
        public ContractDetailsLaunchBuilder exchange(String v) { m_contract.m_exchange = v; return this; }
        public ContractDetailsLaunchBuilder withExchange(String v) { return exchange(v); }
        public ContractDetailsLaunchBuilder setExchange(String v) { return exchange(v); }
        public ContractDetailsLaunchBuilder currency(String v) { m_contract.m_currency = v; return this; }
        public ContractDetailsLaunchBuilder setCurrency(String v) { return currency(v); }
        public ContractDetailsLaunchBuilder description(String v) { m_contract.m_description = v; return this; }
        public ContractDetailsLaunchBuilder withDescription(String v) { return description(v); }
        public ContractDetailsLaunchBuilder contractDescription(String v) { return description(v); }
        public ContractDetailsLaunchBuilder companyName(String v) { m_contract.m_companyName = v; return this; }
        public ContractDetailsLaunchBuilder localSymbol(String v) { m_contract.m_localSymbol = v; return this; }
        public ContractDetailsLaunchBuilder setLocalSymbol(String v) { return localSymbol(v); }
        public ContractDetailsLaunchBuilder displaySymbol(String v) { m_contract.m_displaySymbol = v; return this; }
        public ContractDetailsLaunchBuilder tradingClass(String v) { m_contract.m_tradingClass = v; return this; }
        public ContractDetailsLaunchBuilder setTradingClass(String v) { return tradingClass(v); }
        public ContractDetailsLaunchBuilder underlyingSymbol(String v) { m_contract.m_underlyingSymbol = v; return this; }
        public ContractDetailsLaunchBuilder withUnderlying(String v) { return underlyingSymbol(v); }
        public ContractDetailsLaunchBuilder derivativeInfo(String maturity, String strike, String right, String multiplier) {
            m_contract.m_expiry = maturity;
            m_contract.m_strike = strike;
            m_contract.m_right = right;
            m_contract.m_multiplier = multiplier;
            return this;
        }
        public ContractDetailsLaunchBuilder derivativeDetails(String v) { m_contract.m_derivativeInfo = v; return this; }
        public ContractDetailsLaunchBuilder withComment(String v) { m_contract.m_comment = v; return this; }
        public ContractDetailsLaunchBuilder withSource(String v) { m_contract.m_source = v; return this; }
        public ContractDetailsLaunchBuilder withStatusMessage(String v) { m_contract.m_statusMessage = v; return this; }
        public ContractDetailsLaunchBuilder orderOrigin(String v) { m_contract.m_orderOrigin = v; return this; }
        public ContractDetailsLaunchBuilder locked(boolean v) { m_contract.m_locked = v; return this; }
        public ContractDetailsLaunchBuilder setEligible(boolean v) { m_contract.m_eligible = v; return this; }
        public ContractDetailsLaunchBuilder setEventContract(boolean v) { m_contract.m_eventContract = v; return this; }
        public ContractDetailsLaunchBuilder setSide(control.EventContractData.Side v) { m_contract.m_side = v; return this; }

        /** Expiry, strike and right of a derivative. */
        public ContractDetailsLaunchBuilder setOptionFields(String expiry, String strike, String right) {
            m_contract.m_expiry = expiry;
            m_contract.m_strike = strike;
            m_contract.m_right = right;
            return this;
        }

        /** Strike, right, last trading day (the expiry) and multiplier of a derivative. */
        public ContractDetailsLaunchBuilder setOptionFields(String strike, String right, String lastTrade, String multiplier) {
            m_contract.m_multiplier = multiplier;
            return setOptionFields(lastTrade, strike, right);
        }

        public String getSecType() { return m_contract.m_secType; }
        public String getTypeCode() { return m_contract.m_secType; }
        public String getComment() { return m_contract.m_comment; }
        public String getStatusMessage() { return m_contract.m_statusMessage; }
    }

    // ---- texts of a record or contract

    /** "SYMBOL EXPIRY STRIKE RIGHT": the parts that are set, in that order. */
    public static String title(ConidExchange conidEx, String secType, String symbol, String expiry, String strike, String right, boolean expired) {
        StringBuilder sb = new StringBuilder(symbol != null ? symbol : conidEx != null ? conidEx.toString() : "");
        append(sb, expiry);
        append(sb, strike);
        append(sb, right);
        if (expired) {
            append(sb, "(expired)");
        }
        return sb.toString();
    }

    public static String format(String secType, String symbol, String localSymbol, String expiry, String strike, String right, String exchange, String currency) {
        StringBuilder sb = new StringBuilder(symbol != null ? symbol : localSymbol != null ? localSymbol : "");
        append(sb, expiry);
        append(sb, strike);
        append(sb, right);
        if (exchange != null && !exchange.isEmpty()) {
            append(sb, "@" + exchange);
        }
        append(sb, currency);
        return sb.toString();
    }

    public static String formatSummary(String underlying, String secTypeCode, String title, String symbol, String expiry, String strike, String right, boolean active) {
        StringBuilder sb = new StringBuilder(title != null && !title.isEmpty() ? title : underlying != null ? underlying : symbol != null ? symbol : "");
        if (title == null || title.isEmpty()) {
            append(sb, expiry);
            append(sb, strike);
            append(sb, right);
        }
        append(sb, secTypeCode);
        return sb.toString();
    }

    public static CharSequence buildDisplayName(String underlying, String secTypeCode, String exchange, String maturity, String strike, String multiplier, String currency) {
        StringBuilder sb = new StringBuilder(underlying != null ? underlying : "");
        append(sb, maturity);
        append(sb, strike);
        if (multiplier != null && !multiplier.isEmpty() && !"1".equals(multiplier)) {
            append(sb, "x" + multiplier);
        }
        append(sb, secTypeCode);
        if (exchange != null && !exchange.isEmpty()) {
            append(sb, "@" + exchange);
        }
        append(sb, currency);
        return sb;
    }

    /** The contract fields a web tool takes, as JSON. */
    public static JSONObject create(int conid, String secType, String symbol, String exchange, String currency, String localSymbol, String expiry) {
        JSONObject o = new JSONObject();
        try {
            o.put("conid", conid).put("secType", secType).put("symbol", symbol).put("exchange", exchange)
                    .put("currency", currency).put("localSymbol", localSymbol).put("expiry", expiry);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    public static String getSymbol(Record record) {
        if (record == null) {
            return null;
        }
        String symbol = record.getSymbol();
        return symbol != null ? symbol : record.getConidEx();
    }

    public static String getDescription(Record record) {
        return record == null ? null : record.getContractDescription();
    }

    /** The symbol and, when the record has one, its description. */
    public static String describe(Record record) {
        if (record == null) {
            return "";
        }
        String d = getDescription(record);
        String s = getSymbol(record);
        return d == null || d.isEmpty() ? s : s + " " + d;
    }

    /**
     * A preview's title from the contract's parts: the symbol (the info's when none is given), the
     * description, the exchange after '@' and the account (the given one, else the preferred one),
     * each when there is one; a combo's title is its symbol alone.
     */
    public static String describe(CommissionInfo info, String secTypeCode, String description, String exchange, String symbol,
                                  String preferredAccount, String suffix, boolean combo, String account) {
        StringBuilder sb = new StringBuilder(symbol != null ? symbol : info != null && info.symbol() != null ? info.symbol() : "");
        if (!combo) {
            append(sb, description);
            if (exchange != null && !exchange.isEmpty()) {
                append(sb, "@" + exchange);
            }
            append(sb, account != null ? account : preferredAccount);
            append(sb, suffix);
        }
        return sb.toString();
    }

    public static String getDisplayText(Record record) {
        return describe(record);
    }

    public static String formatTitle(Record record) {
        return record == null ? "" : title(record.conidExchange(), record.getSecType(), record.getSymbol(), record.getExpiry(), record.getStrike(), record.getRight(), record.isExpired());
    }

    public static String describeLeg(Record leg) {
        return formatTitle(leg);
    }

    /** The legs of a combo, each described, joined by " / ". */
    public static String describeCombo(Record record) {
        if (record == null) {
            return "";
        }
        if (record.getLegs().isEmpty()) {
            return describe(record);
        }
        StringBuilder sb = new StringBuilder();
        for (Record leg : record.getLegs()) {
            if (sb.length() > 0) {
                sb.append(" / ");
            }
            sb.append(describeLeg(leg));
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        if (part != null && !part.isEmpty()) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
    }

    // ---- fields

    public ConidExchange getConidExchange() { return m_conidEx; }
    public ConidExchange conidExchange() { return m_conidEx; }
    public ConidExchange getConidEx() { return m_conidEx; }
    public ConidExchange getExchangeInfo() { return m_conidEx; }
    /** The exchange the order is routed to: the contract's own exchange. */
    public ConidExchange getRoutedExchange() { return m_exchange != null && m_conidEx != null ? new ConidExchange(m_conidEx.getConid(), m_exchange) : m_conidEx; }
    public boolean hasConidExchange() { return !ConidExchange.isEmpty(m_conidEx); }
    public String getConidKey() { return m_conidEx != null ? m_conidEx.getConidExString() : null; }
    public String getKey() { return getConidKey(); }
    public int getContractId() { return m_conidEx != null ? m_conidEx.getConid() : 0; }
    public int getRowId() { return getContractId(); }
    public String getSymbol() { return m_symbol; }
    public void setSymbol(String symbol) { m_symbol = symbol; }
    public String getSecType() { return m_secType; }
    public String getTypeName() { return m_secType != null ? SecurityType.fromCode(m_secType).toString() : null; }
    public String getCurrency() { return m_currency; }
    public String getExchange() { return m_exchange; }
    public String getDescription() { return m_description; }
    public void setDescription(String description) { m_description = description; }
    public void setCurrency(String currency) { m_currency = currency; }
    public void setExchange(String exchange) { m_exchange = exchange; }
    /** The commission the contract's record gave (its rate and currency), kept for the details opened from it. */
    public void setCommissionRate(String rate) { m_commissionRate = rate; }
    public void setCommissionCurrency(String currency) { m_commissionCurrency = currency; }
    public String getAlias() { return m_alias; }
    public void setAlias(String alias) { m_alias = alias; }
    /** The symbol and, when known, the description after it ("AAPL Apple Inc"). */
    public String symbolDescription() { return m_description == null || m_description.isEmpty() ? getSymbol() : getSymbol() + " " + m_description; }
    public String getDescriptionKey() { return m_description != null ? m_description : m_symbol; }
    public String getFullName() { return m_companyName != null ? m_companyName : m_description; }
    public String getName() { return getFullName(); }
    public String getLocalSymbol() { return m_localSymbol; }
    public String localSymbol() { return m_localSymbol; }
    public String getTradingClass() { return m_tradingClass; }
    public void setTradingClass(String tradingClass) { m_tradingClass = tradingClass; }
    public String getUnderlyingSymbol() { return m_underlyingSymbol; }
    public String getUnderlying() { return m_underlyingSymbol; }
    public void setUnderlying(String underlying) { m_underlyingSymbol = underlying; }
    public String getDisplaySymbol() { return m_displaySymbol != null ? m_displaySymbol : m_symbol; }
    public String getExpiry() { return m_expiry; }
    public String getStrike() { return m_strike; }
    public String getRight() { return m_right; }
    public String getMultiplier() { return m_multiplier; }
    public String getMarketRule() { return m_marketRule; }
    public String getMarketRuleCode() { return m_marketRule; }
    public String getComment() { return m_comment; }
    public String getSource() { return m_source; }
    /** Where the contract was opened from (a screen's tag). */
    public void setSource(String source) { m_source = source; }
    public String getStatusMessage() { return m_statusMessage; }
    public String getOrderOrigin() { return m_orderOrigin; }
    public void setOrderOrigin(String orderOrigin) { m_orderOrigin = orderOrigin; }
    public String getWatchlistSource() { return m_watchlistSource; }
    public void setWatchlistSource(String source) { m_watchlistSource = source; }
    /** As a combo's leg: its side and ratio (a picked contract keeps the ones of the leg it was picked for). */
    public String getLegSide() { return m_legSide; }
    public int getLegRatio() { return m_legRatio; }
    public void setLegParams(String side, int ratio) { m_legSide = side; m_legRatio = ratio; }
    public control.EventContractData.Side getSide() { return m_side; }
    public control.EventContractData.Side side() { return m_side; }
    public boolean isLocked() { return m_locked; }
    public boolean isEligible() { return m_eligible; }
    public boolean isEventContract() { return m_eventContract; }
    public boolean isDisabled() { return m_disabled || !m_eligible; }
    /** A title prefix for derivatives: the underlying symbol. */
    public String getTitlePrefix() { return m_underlyingSymbol; }
    /** The value a list shows for the contract: its display symbol. */
    public String getValue() { return getDisplaySymbol(); }
    public boolean isSubtitleSuppressed() { return m_description == null || m_description.isEmpty(); }
    public boolean isDirectSelect() { return hasConidExchange(); }
    public boolean isTradable() { return hasConidExchange() && !isDisabled(); }
    public boolean supportsPaging() { return hasConidExchange(); }
    /** A contract the server knows (it has a conid): it can be subscribed to and acted on. */
    public boolean isValid() { return hasConidExchange(); }
    public boolean isSubscribable() { return hasConidExchange(); }
    public boolean supportsActions() { return hasConidExchange(); }
    /** A forecast (event) contract. */
    public boolean isForecast() { return isEventContract(); }
    public boolean isCombo() { return m_conidEx != null && !m_conidEx.getLegs().isEmpty(); }
    /** A combo's legs with their ratios; none for a single contract. */
    public java.util.List<ConidExchange.Leg> getLegs() { return m_conidEx != null ? m_conidEx.legs() : java.util.Collections.emptyList(); }
    /** The leg of this combo that is the given contract (its ratio: negative for a leg sold when the combo is bought); ratio 0 when it is no leg of it. */
    public ConidExchange.Leg relativeTo(Contract leg) {
        for (ConidExchange.Leg l : getLegs()) {
            if (l.conidEx().getConid() == leg.getConid()) {
                return l;
            }
        }
        return new ConidExchange.Leg(leg.m_conidEx, 0);
    }
    public boolean isStock() { return "STK".equals(m_secType); }
    public boolean isOption() { return "OPT".equals(m_secType) || "FOP".equals(m_secType); }
    public boolean isFuture() { return "FUT".equals(m_secType); }
    public boolean isBond() { return "BOND".equals(m_secType) || "BILL".equals(m_secType); }
    public boolean isFund() { return "FUND".equals(m_secType); }

    @Override
    public boolean equals(Object o) {
        return o instanceof Contract && java.util.Objects.equals(((Contract) o).m_conidEx, m_conidEx);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(m_conidEx);
    }

    @Override
    public String toString() {
        return format(m_secType, m_symbol, m_localSymbol, m_expiry, m_strike, m_right, m_exchange, m_currency);
    }

    public int conid() { return getContractId(); }
    /** A contract is its own instrument. */
    @Override
    public Contract getContract() { return this; }
    public int getConid() { return getContractId(); }
    public void setSecurityType(SecurityType type) { m_secType = type != null ? type.getCode() : null; }
    public void setSecType(String secType) { m_secType = secType; }
    /** The kind of row the contract is in a stored watchlist (null: a plain contract row). */
    public ccpcloud.WatchlistStorageMessage.WatchlistRowType getRowType() { return m_rowType; }
    public void setRowType(ccpcloud.WatchlistStorageMessage.WatchlistRowType rowType) { m_rowType = rowType; }
    /** How the contract is listed in its watchlist: a plain contract row unless stored otherwise. */
    public ccpcloud.WatchlistStorageMessage.WatchlistRowType getListing() { return m_rowType != null ? m_rowType : ccpcloud.WatchlistStorageMessage.WatchlistRowType.CONTRACT; }
    public String getSecTypeCode() { return m_secType; }
    public String getCompanyName() { return m_companyName; }
    public String getUnderlyingExchange() { return m_underlyingExchange; }
    public void setUnderlyingExchange(String exchange) { m_underlyingExchange = exchange; }
    /** The exchange the contract is listed on, as its record gave it (see update); null before. */
    public String getPrimaryExchange() { return m_primaryExchange; }

    /** The marker after the contract's symbol: its exchange (the primary one when known) in the given android.graphics.Typeface style. */
    public CharSequence getMarkerText(int style) {
        String exchange = m_primaryExchange != null ? m_primaryExchange : m_exchange;
        if (exchange == null) {
            return null;
        }
        android.text.SpannableString marker = new android.text.SpannableString(exchange);
        marker.setSpan(new android.text.style.StyleSpan(style), 0, exchange.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return marker;
    }
    /** The row's place in the sorted table; -1 when the table is not sorted. */
    public int getSortPosition() { return m_sortPosition; }
    public void setSortPosition(int position) { m_sortPosition = position; }

    /** The market data last seen for the item (see update), to show before live data comes. */
    public java.util.Map<Integer, String> getCachedData() { return m_cachedData; }

    /** Takes the record's description of the contract (where it has one) and keeps its values as the cached data. */
    public void update(control.Record record) {
        if (record == null) {
            return;
        }
        if (record.symbol() != null) { m_symbol = record.symbol(); }
        if (record.secType() != null) { m_secType = record.secType(); }
        if (record.currency() != null) { m_currency = record.currency(); }
        if (record.primaryExchange() != null) { m_primaryExchange = record.primaryExchange(); }
        if (record.companyName() != null) { m_companyName = record.companyName(); }
        if (record.getContractDescription() != null) { m_description = record.getContractDescription(); }
        m_cachedData = record.getCachedData();
    }
}

package orders;

import account.Account;
import account.AllocationDataHolder;

import app.contract.SecurityType;

import control.LastPriceInfo;
import control.PriceRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * The order rules of a contract for one side, as the server answers a rules request
 * (OrderTypeMessage): the contract (conidEx, symbol, title, currency), the account, the price rule,
 * the allowed order types (OrderAvailability) and times in force (OrderDestination), the size rules
 * (decimals, increments in shares and cash, maximum, suffix), the limits an order is checked
 * against (maximum quantity and value, minimum, per account, per order type, per symbol), the order
 * part (OrderRules) and its overnight variant, and texts (help, messages, an error). The answer's
 * JSON is kept as it came (getRulesData) so that the rules can travel in an intent
 * (OrderRulesResult) and be read back.
 */
public class OrderRulesResponse {
    /** What the quantity field shows: the size, or its amount in the currency. */
    public enum QuantityDisplayMode {
        QUANTITY, AMOUNT
    }

    public static final String VERSION = "1";

    public final JSONObject json;
    public final String version;
    public OrderRulesType requestType;
    public OrderRules orderRules;
    public PriceRule priceRule;

    public OrderRulesResponse(JSONObject json) {
        this(json, VERSION);
    }

    public OrderRulesResponse(JSONObject json, String version) {
        this.json = json != null ? json : new JSONObject();
        this.version = version;
        orderRules = new OrderRules(this.json.optJSONObject("orderRules"));
        JSONObject rule = this.json.optJSONObject("priceRule");
        priceRule = rule != null ? PriceRule.parseRule(rule.has("type") ? rule.optInt("type") : null, rule.optString("value", null))
                : PriceRule.createDefault();
    }

    /** Rules of a contract whose rules are not known yet: default price rule, nothing allowed. */
    public static OrderRulesResponse createDefault() {
        return new OrderRulesResponse(new JSONObject());
    }

    public static OrderRulesResponse createTemplate() {
        return createDefault();
    }

    /** The rules a result carried (see OrderRulesResult); default rules when it has none. */
    public static OrderRulesResponse fromResult(OrderRulesResult result) {
        if (result == null || result.getData() == null) {
            return createDefault();
        }
        try {
            return new OrderRulesResponse(new JSONObject(result.getData()), result.getVersion());
        } catch (JSONException e) {
            Logger.err("OrderRulesResponse.fromResult: " + e.getMessage());
            return createDefault();
        }
    }

    /** Whether the ticket must ask for market data or account data before it can be filled in. */
    public static boolean needsData(OrderRulesResponse rules) {
        return rules == null || rules.json.optBoolean("needsData", false);
    }

    /** The price rounded to the rules' price increment; null stays null. */
    public static Double roundPrice(Double price, OrderRulesResponse rules) {
        return price == null || rules == null ? price : Double.valueOf(rules.roundPrice(price));
    }

    public double roundPrice(double price) {
        double increment = priceIncrement();
        if (increment <= 0 || PriceRule.isMaxSentinel(price) || PriceRule.isMinSentinel(price)) {
            return price;
        }
        return Math.round(price / increment) * increment;
    }

    /**
     * An attached order's size as it is shown: the amount with the size suffix, the side label
     * before it, and "(required)" text after it when given.
     */
    public static String formatAttachPrice(double size, boolean cash, String displayPattern, SecurityType type,
                                           String suffix, String requiredText, String sideLabel, boolean showSign,
                                           JSONObject sizeRules) {
        int decimals = sizeRules != null ? sizeRules.optInt("decimals", 0) : 0;
        String amount = displayPattern != null && !displayPattern.isEmpty()
                ? String.format(java.util.Locale.US, displayPattern, size)
                : String.format(java.util.Locale.US, "%." + decimals + "f", showSign ? size : Math.abs(size));
        StringBuilder text = new StringBuilder();
        if (sideLabel != null && !sideLabel.isEmpty()) {
            text.append(sideLabel).append(' ');
        }
        text.append(amount);
        if (suffix != null && !suffix.isEmpty()) {
            text.append(' ').append(suffix);
        }
        if (requiredText != null && !requiredText.isEmpty()) {
            text.append(' ').append(requiredText);
        }
        return text.toString();
    }

    private JSONObject size() {
        JSONObject s = json.optJSONObject("size");
        return s != null ? s : new JSONObject();
    }

    private JSONObject limits() {
        JSONObject s = json.optJSONObject("limits");
        return s != null ? s : new JSONObject();
    }

    private String text(String key) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    private static Integer integer(JSONObject o, String key) {
        return o.has(key) && !o.isNull(key) ? o.optInt(key) : null;
    }

    private static Double number(JSONObject o, String key) {
        return o.has(key) && !o.isNull(key) ? o.optDouble(key) : null;
    }

    // ---- the answer

    public boolean isError() {
        return text("error") != null;
    }

    public boolean isSuccess() {
        return !isError();
    }

    public String getError() {
        return text("error");
    }

    public OrderRulesType getType() {
        return requestType;
    }

    public OrderRulesType getRulesType() {
        return requestType;
    }

    public void setRequestType(OrderRulesType type) {
        requestType = type;
    }

    public String getRulesData() {
        return json.toString();
    }

    public String getRulesVersion() {
        return version;
    }

    // ---- the contract

    public String getConidEx() {
        return text("conidEx");
    }

    public String getSymbol() {
        return text("symbol");
    }

    public String getTitle() {
        return text("title");
    }

    public String contractLabel() {
        return text("contractLabel") != null ? text("contractLabel") : getTitle();
    }

    public String getCurrency() {
        return text("currency");
    }

    public String currency() {
        return getCurrency();
    }

    public String tradingCurrency() {
        return text("tradingCurrency") != null ? text("tradingCurrency") : getCurrency();
    }

    /** The currency the value limits are in. */
    public String getLimitCurrency() {
        String c = limits().optString("currency", null);
        return c != null ? c : getCurrency();
    }

    public String action() {
        return text("action");
    }

    // ---- the account

    public String getAccountCode() {
        return text("account");
    }

    /** The key the account's parameters are stored under: the account code. */
    public String getAccountKey() {
        return getAccountCode();
    }

    /** The codes of the accounts the order may go to. */
    public List getAccounts() {
        List out = new ArrayList();
        JSONArray a = json.optJSONArray("accounts");
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    public List getAccountList() {
        List out = new ArrayList();
        for (Object code : getAccounts()) {
            Account account = AllocationDataHolder.findAccount((String) code);
            out.add(account != null ? account : new Account((String) code));
        }
        return out;
    }

    public String getAllocationData() {
        return text("allocation");
    }

    // ---- prices

    public PriceRule getPriceRule() {
        return priceRule;
    }

    public PriceRule priceRule() {
        return priceRule;
    }

    /** The price step, from the rules' increment or else the price rule's decimals. */
    public double priceIncrement() {
        Double inc = number(json, "priceIncrement");
        return inc != null ? inc : Math.pow(10, -priceRule.getDecimals());
    }

    public String getPriceIncrement() {
        return Double.toString(priceIncrement());
    }

    /** The text of a price as the rules format it. */
    public String formatPrice(double price) {
        return priceRule.createPrice(price).toString();
    }

    public LastPriceInfo priceFor(Object price) {
        return price == null ? null : priceRule.parsePrice(price.toString());
    }

    public Double parsePrice(String text) {
        LastPriceInfo p = text != null ? priceRule.parsePrice(text) : null;
        return p != null ? p.price() : null;
    }

    /** A price text with the number rounded to the price step, for price rules that read it back. */
    public String normalizePrice(String text) {
        Double p = parsePrice(text);
        return p == null ? text : formatPrice(roundPrice(p));
    }

    /** The price range a price falls in, as the price rule names it (its tick size key). */
    public String tickRange(double price) {
        return priceRule.getValue();
    }

    // ---- order types and times in force

    public List<OrderAvailability> orderTypes() {
        List<OrderAvailability> out = new ArrayList<>();
        JSONArray a = json.optJSONArray("orderTypes");
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(new OrderAvailability(a.optString(i)));
        }
        return out;
    }

    /** The order types; with available only those that can be used now. */
    public OrderTypes orderTypes(boolean available) {
        List<OrderAvailability> all = orderTypes();
        if (available) {
            all.removeIf(o -> !o.isAvailable());
        }
        return new OrderTypes(all);
    }

    public List<OrderDestination> getTifs() {
        List<OrderDestination> out = new ArrayList<>();
        JSONArray a = json.optJSONArray("tifs");
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(new OrderDestination(a.optString(i), i, true));
        }
        return out;
    }

    public List<OrderDestination> getTimeInForces() {
        return getTifs();
    }

    /** The rules' note on the times in force (its text goes into a time in force's description); none without one. */
    public TifInfo tifInfo() {
        JSONObject info = json.optJSONObject("tifInfo");
        return info != null ? new TifInfo(info.optString("displayText", "")) : null;
    }

    public static final class TifInfo {
        private final String m_displayText;

        public TifInfo(String displayText) {
            m_displayText = displayText;
        }

        public String displayText() {
            return m_displayText;
        }
    }

    /** The rules' description of the order (the preview's note); null without one. */
    public String description() {
        return text("description");
    }

    /** Whether the account's orders need a tax estimate; none when the rules name no tax settings. */
    public TaxSettings taxSettings() {
        JSONObject tax = json.optJSONObject("taxSettings");
        return tax != null ? new TaxSettings(tax.optBoolean("taxRequired")) : null;
    }

    public static final class TaxSettings {
        private final boolean m_taxRequired;

        public TaxSettings(boolean taxRequired) {
            m_taxRequired = taxRequired;
        }

        public boolean isTaxRequired() {
            return m_taxRequired;
        }
    }

    /** The rules' default values for a new order (order type, time in force, size, prices). */
    public JSONObject defaultValues() {
        JSONObject d = json.optJSONObject("defaults");
        return d != null ? d : new JSONObject();
    }

    public boolean supportsOvernight() {
        return json.optBoolean("overnight", false);
    }

    public boolean isOvernightEligible() {
        return supportsOvernight() && getOvernightRules() != null;
    }

    // ---- size

    public Integer getSizeDecimals() {
        return integer(size(), "decimals");
    }

    public String getDecimalPlaces() {
        Integer d = getSizeDecimals();
        return d != null ? d.toString() : null;
    }

    public Integer getIncrementDigits() {
        return integer(size(), "incrementDigits");
    }

    public Integer getShareIncrement() {
        return integer(size(), "increment");
    }

    public Integer getDollarIncrement() {
        return integer(size(), "cashIncrement");
    }

    public Double getCashIncrement() {
        return number(size(), "cashIncrement");
    }

    public Integer getMaxSize() {
        return integer(size(), "max");
    }

    public String getSizeSuffix() {
        return size().optString("suffix", "");
    }

    public String getDisplayPattern() {
        return size().optString("pattern", null);
    }

    public String getFormat() {
        return size().optString("format", null);
    }

    /** A quantity (floor: rounded down to a whole one), with the prefix, and an amount's currency after it. */
    public static String formatQuantity(Double value, boolean floor, SecurityType type, char side, QuantityDisplayMode mode,
                                        String prefix, String currency) {
        if (value == null) {
            return "";
        }
        String text = prefix + formatValueText(floor ? Math.floor(value) : value, type, side, null);
        return mode == QuantityDisplayMode.AMOUNT && currency != null && !currency.isEmpty() ? text + " " + currency : text;
    }

    /** A quantity in the size format (a DecimalFormat pattern; without one, grouped, with its decimals). */
    public static String formatValueText(Double value, SecurityType type, char side, String format) {
        return value == null ? "" : new java.text.DecimalFormat(format != null && !format.isEmpty() ? format : "#,##0.########").format(value);
    }

    /** A quantity as the ticket shows it: plain while it is edited (focus), else in the size format; signed, a sell is negative. */
    public static String formatForDisplay(Double value, boolean hasFocus, String symbol, SecurityType type, String account,
                                          boolean cash, char side, boolean signed, String format) {
        if (value == null) {
            return "";
        }
        double quantity = signed && side == 'S' ? -value : value;
        return hasFocus ? java.math.BigDecimal.valueOf(quantity).stripTrailingZeros().toPlainString() : formatValueText(quantity, type, side, format);
    }

    public JSONObject getSizeRules() {
        return json.optJSONObject("size");
    }

    // ---- limits

    public Integer getMaxQuantity() {
        return integer(limits(), "maxQuantity");
    }

    public boolean exceedsMaxQuantity(Double quantity) {
        Integer max = getMaxQuantity();
        return quantity != null && max != null && quantity > max;
    }

    public boolean exceedsValueLimit(Double value) {
        Double max = number(limits(), "maxValue");
        return value != null && max != null && value > max;
    }

    public boolean isBelowMinimum(Double value) {
        Double min = number(limits(), "minValue");
        return value != null && min != null && value < min;
    }

    /** The account's own limit on an order's value, for the security type (or any type). */
    public boolean exceedsAccountLimit(Account account, Double value, SecurityType type) {
        JSONObject byAccount = limits().optJSONObject("accounts");
        JSONObject limit = byAccount != null && account != null ? byAccount.optJSONObject(account.getAccountId()) : null;
        if (limit == null || value == null) {
            return false;
        }
        Double max = number(limit, type != null && limit.has(type.toString()) ? type.toString() : "any");
        return max != null && value > max;
    }

    public boolean isAccountRestricted(Account account, Double value, SecurityType type) {
        return exceedsAccountLimit(account, value, type);
    }

    public boolean exceedsOrderTypeLimit(OrderAvailability orderType, Double value) {
        JSONObject byType = limits().optJSONObject("orderTypes");
        Double max = byType != null && orderType != null ? number(byType, orderType.getKey()) : null;
        return value != null && max != null && value > max;
    }

    public boolean isAvailabilityBlocked(OrderAvailability orderType, Double value) {
        return (orderType != null && !orderType.isAvailable()) || exceedsOrderTypeLimit(orderType, value);
    }

    /** A per-symbol (or per-algo) limit on the size. */
    public boolean isSymbolRestricted(String symbol, Double value) {
        JSONObject bySymbol = limits().optJSONObject("symbols");
        Double max = bySymbol != null && symbol != null ? number(bySymbol, symbol) : null;
        return value != null && max != null && value > max;
    }

    /** The limit on an order's value that an algo has (limits.algos). */
    public boolean exceedsAlgoLimit(String algoName, Double value) {
        JSONObject byAlgo = limits().optJSONObject("algos");
        Double max = byAlgo != null && algoName != null ? number(byAlgo, algoName) : null;
        return value != null && max != null && value > max;
    }

    public boolean hasAmountWarning() {
        return json.optBoolean("amountWarning", false);
    }

    // ---- the order part

    public OrderRules getOrderRules() {
        return orderRules;
    }

    public OrderRules orderRules() {
        return orderRules;
    }

    /** The order defaults of the rules: the order part (its account and default preset). */
    public OrderRules orderDefaults() {
        return orderRules;
    }

    public OrderRules getRules() {
        return orderRules;
    }

    public OrderRules rules() {
        return orderRules;
    }

    public OrderRules orderPresets() {
        return orderRules;
    }

    public OrderRules getOvernightRules() {
        JSONObject o = json.optJSONObject("overnightRules");
        return o != null ? new OrderRules(o) : null;
    }

    public JSONObject getOrderParams() {
        return json.optJSONObject("orderParams");
    }

    public void setOrderParams(JSONObject params) {
        try {
            json.putOpt("orderParams", params);
        } catch (JSONException e) {
            Logger.err("OrderRulesResponse.setOrderParams: " + e.getMessage());
        }
    }

    public MuniCompliance getMuni() {
        String muni = text("muni");
        return muni != null ? MuniCompliance.parse(muni) : null;
    }

    public List getMessages() {
        List out = new ArrayList();
        JSONArray a = json.optJSONArray("messages");
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    public List getFeatures() {
        JSONArray a = json.optJSONArray("features");
        List out = new ArrayList();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return Collections.unmodifiableList(out);
    }

    /** The features that the rules name (their "features" list). */
    public Features features() {
        return new Features(getFeatures());
    }

    public static final class Features {
        private final List m_names;

        Features(List names) {
            m_names = names;
        }

        /** The order's EU cost report can be had (the feature EU_COST_REPORT). */
        public boolean isCostReportAvailable() {
            return m_names.contains("EU_COST_REPORT");
        }
    }

    public String helpHtml() {
        return text("help");
    }

    public String rulesText() {
        return text("rulesText");
    }

    public boolean showRules() {
        return rulesText() != null;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /** Order types with a lookup by token. */
    public static class OrderTypes extends ArrayList<OrderAvailability> {
        public OrderTypes(List<OrderAvailability> types) {
            super(types);
        }

        public OrderAvailability find(OrderTypeToken token) {
            for (OrderAvailability o : this) {
                if (o.getToken() == token) {
                    return o;
                }
            }
            return null;
        }
    }
}

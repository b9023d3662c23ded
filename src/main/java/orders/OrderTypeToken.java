package orders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An order type as the server names it: its key ("LMT", "STP LMT" ...; the same text is its code
 * on the wire) and the name shown for it. The known types are registered once; a key the app does
 * not know reads as UNKNOWN. A few names stand for the type a screen uses in a given role
 * (SIMPLIFIED_DEFAULT is the first tab of the simplified ticket, FALLBACK the type chosen when
 * nothing else is allowed ...).
 */
public final class OrderTypeToken implements Serializable {
    private static final Map<String, OrderTypeToken> BY_KEY = new LinkedHashMap<>();

    public static final OrderTypeToken MARKET = register("MKT", "Market");
    public static final OrderTypeToken LIMIT = register("LMT", "Limit");
    public static final OrderTypeToken STOP = register("STP", "Stop");
    public static final OrderTypeToken STOP_LIMIT = register("STP LMT", "Stop Limit");
    public static final OrderTypeToken TRAILING_STOP = register("TRAIL", "Trailing Stop");
    public static final OrderTypeToken TRAILING_STOP_LIMIT = register("TRAIL LIMIT", "Trailing Stop Limit");
    public static final OrderTypeToken MARKET_ON_CLOSE = register("MOC", "Market on Close");
    public static final OrderTypeToken LIMIT_ON_CLOSE = register("LOC", "Limit on Close");
    public static final OrderTypeToken MARGINAL = register("MTL", "Market to Limit");
    public static final OrderTypeToken MIDPRICE = register("MIDPRICE", "Midprice");
    public static final OrderTypeToken PEGGED = register("PEG MID", "Pegged to Midpoint");
    public static final OrderTypeToken RELATIVE = register("REL", "Relative");
    public static final OrderTypeToken VWAP = register("VWAP", "VWAP");
    public static final OrderTypeToken TWAP = register("TWAP", "TWAP");
    public static final OrderTypeToken ADAPTIVE = register("ADAPTIVE", "Adaptive");
    public static final OrderTypeToken SWAP = register("SWAP", "Swap");
    public static final OrderTypeToken IBOT = register("IBOT", "IBot");
    public static final OrderTypeToken EDIT_PRESET = register("EDIT_PRESET", "Edit Presets");
    public static final OrderTypeToken IB_ALGO = register("ALGO", "Algo");
    /** No order type chosen. */
    public static final OrderTypeToken EMPTY = new OrderTypeToken("", "", -1);
    /** A key the app does not know. */
    public static final OrderTypeToken UNKNOWN = new OrderTypeToken("?", "?", -2);
    /** No order type at all (a ticket opened without a price). */
    public static final OrderTypeToken NULL = EMPTY;

    public static final OrderTypeToken DEFAULT = LIMIT;
    public static final OrderTypeToken SIMPLIFIED_DEFAULT = MARKET;
    public static final OrderTypeToken SIMPLIFIED_ALTERNATIVE = LIMIT;
    public static final OrderTypeToken IMPACT_PRIMARY = MARKET;
    public static final OrderTypeToken IMPACT_SECONDARY = LIMIT;
    public static final OrderTypeToken IMPACT_TERTIARY = STOP;
    public static final OrderTypeToken FALLBACK = LIMIT;
    public static final OrderTypeToken FALLBACK_PRIMARY = LIMIT;
    public static final OrderTypeToken FALLBACK_SECONDARY = MARKET;
    public static final OrderTypeToken ALGO_WARNING_PRIMARY = VWAP;
    public static final OrderTypeToken ALGO_WARNING_SECONDARY = TWAP;
    /** The order type whose time in force the rules may force (OrderRules.getForceSelectedTif). */
    public static final OrderTypeToken FORCED_TIF_TYPE = MARKET_ON_CLOSE;

    public final String key;
    public final String displayName;
    public final int id;

    private OrderTypeToken(String key, String displayName, int id) {
        this.key = key;
        this.displayName = displayName;
        this.id = id;
    }

    private static OrderTypeToken register(String key, String displayName) {
        OrderTypeToken token = new OrderTypeToken(key, displayName, BY_KEY.size());
        BY_KEY.put(key, token);
        return token;
    }

    /** All known order types, in the order they were registered. */
    public static List<OrderTypeToken> values() {
        return Collections.unmodifiableList(new ArrayList<>(BY_KEY.values()));
    }

    /** The type with this key (case and spaces around ignored); UNKNOWN for another one. */
    public static OrderTypeToken fromKey(String key) {
        if (key == null) {
            return UNKNOWN;
        }
        if (key.trim().isEmpty()) {
            return EMPTY;
        }
        OrderTypeToken token = BY_KEY.get(key.trim().toUpperCase(Locale.US));
        return token != null ? token : UNKNOWN;
    }

    public static OrderTypeToken fromCode(String code) {
        return fromKey(code);
    }

    public static OrderTypeToken fromString(String key) {
        return fromKey(key);
    }

    public static OrderTypeToken getByKey(String key) {
        return fromKey(key);
    }

    /** By key or by the shown name. */
    public static OrderTypeToken find(String keyOrName) {
        OrderTypeToken token = fromKey(keyOrName);
        if (token == UNKNOWN && keyOrName != null) {
            for (OrderTypeToken t : BY_KEY.values()) {
                if (t.displayName.equalsIgnoreCase(keyOrName.trim())) {
                    return t;
                }
            }
        }
        return token;
    }

    /** A token, or the type whose key is the value's text. */
    public static OrderTypeToken forValue(Object value) {
        return value instanceof OrderTypeToken ? (OrderTypeToken) value : fromKey(value != null ? value.toString() : null);
    }

    public static boolean isEmpty(OrderTypeToken token) {
        return token == null || token == EMPTY;
    }

    public static boolean isUnknown(OrderTypeToken token) {
        return token == null || token == UNKNOWN;
    }

    public static boolean isUndefined(OrderTypeToken token) {
        return isEmpty(token) || isUnknown(token);
    }

    /** A real order type the app knows. */
    public static boolean isSupported(OrderTypeToken token) {
        return !isUndefined(token);
    }

    /** Not bound to particular destinations: an order type not known or not chosen. */
    public static boolean isUnrestricted(OrderTypeToken token) {
        return isUndefined(token);
    }

    /** Order types whose size may be given as a cash amount: market and limit kinds. */
    public static boolean isQuantityType(OrderTypeToken token) {
        return token == MARKET || token == LIMIT || token == MARGINAL;
    }

    /** Types with a limit price. */
    public boolean hasLimitPrice() {
        return this == LIMIT || this == STOP_LIMIT || this == TRAILING_STOP_LIMIT || this == LIMIT_ON_CLOSE || this == RELATIVE;
    }

    /** Types with a second (stop or trigger) price. */
    public boolean hasAuxPrice() {
        return this == STOP || this == STOP_LIMIT || this == TRAILING_STOP || this == TRAILING_STOP_LIMIT;
    }

    public String key() {
        return key;
    }

    public String getKey() {
        return key;
    }

    public String code() {
        return key;
    }

    public String getCode() {
        return key;
    }

    public int getId() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLabel() {
        return displayName;
    }

    /** The kind of order type: an IB Algo or a regular one. */
    public enum Kind {
        IB_ALGO, REGULAR;

        public boolean isIbAlgo() {
            return this == IB_ALGO;
        }
    }

    public Kind getKind() {
        return this == IB_ALGO ? Kind.IB_ALGO : Kind.REGULAR;
    }

    /** The type's short name: its key ("LMT", "MKT" ...). */
    public String getShortName() {
        return key;
    }

    public String getName() {
        return key;
    }

    public String getDescription() {
        return displayName;
    }

    @Override
    public String toString() {
        return key;
    }

    /** Known types are single instances; a deserialized copy reads back as the registered one. */
    private Object readResolve() {
        return id == EMPTY.id ? EMPTY : id == UNKNOWN.id ? UNKNOWN : fromKey(key);
    }
}

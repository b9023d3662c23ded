package control;

/**
 * Checks on the codes that order, market-data and contract fields carry: order types ("LMT", "STP
 * LMT", "TRAIL", algos), order and snapshot states, security types, exchanges and the market-data
 * availability of a record (MARKET_DATA_STATUS: R real time, D delayed, S paid snapshot, C
 * consolidated stream, F frozen, X restricted).
 */
public final class OrderTypes {
    public static final SnapshotKind SNAPSHOT = SnapshotKind.SNAPSHOT;
    public static final SnapshotKind ORDER_FIELDS = SnapshotKind.ORDER_FIELDS;

    /** The security types an order can be placed for. */
    public static final OrderTypes DEFAULT = new OrderTypes();

    private static final String[] ALGOS = {"MIDPRICE", "VWAP", "TWAP", "ADAPTIVE", "ARRIVALPX", "ALGO", "SNAPMID", "PEGMID"};
    private static final String[] ACTIVE_STATES = {"A", "ACTIVE", "SUBMITTED", "PRESUBMITTED", "PENDINGSUBMIT", "PENDINGCANCEL", "WORKING"};
    private static final String[] INACTIVE_STATES = {"I", "INACTIVE", "CANCELLED", "FILLED", "APICANCELLED", "EXPIRED", "REJECTED"};

    private OrderTypes() {
    }

    private static String norm(String code) {
        return code == null ? "" : code.trim().toUpperCase(java.util.Locale.US);
    }

    private static boolean oneOf(String code, String... values) {
        String c = norm(code).replace(" ", "").replace("_", "");
        for (String v : values) {
            if (c.equals(v)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasMdFlag(String availability, char flag) {
        return availability != null && availability.toUpperCase(java.util.Locale.US).indexOf(flag) >= 0;
    }

    // ---- order types

    public static boolean isLimit(String orderType) {
        return norm(orderType).contains("LMT") || "L".equals(norm(orderType));
    }

    public static boolean isLimitType(String orderType) {
        return isLimit(orderType);
    }

    public static boolean isStopType(String orderType) {
        String c = norm(orderType);
        return c.startsWith("STP") || c.startsWith("TRAIL");
    }

    public static boolean isAlgoType(String orderType) {
        return oneOf(orderType, ALGOS);
    }

    /** Order types whose price can be moved on the ticket (limit, stop and trailing kinds). */
    public static boolean isAdjustable(String orderType) {
        return isLimit(orderType) || isStopType(orderType);
    }

    public static boolean isOptionRoll(String orderType) {
        return norm(orderType).contains("ROLL");
    }

    /** A list of order types (comma separated) that lets an order be changed after it is placed. */
    public static boolean isEditable(String orderTypes) {
        return !norm(orderTypes).isEmpty() && !isRestricted(orderTypes);
    }

    // ---- states

    public static boolean isActive(String state) {
        return oneOf(state, ACTIVE_STATES);
    }

    public static boolean isInactive(String state) {
        return oneOf(state, INACTIVE_STATES);
    }

    /** A side value that a book row marks: one with a size of ours on it ("*" suffix). */
    public static boolean isHighlighted(String sideValue) {
        return sideValue != null && sideValue.endsWith("*");
    }

    // ---- security types and contracts

    public static boolean isSupported(String code) {
        String c = norm(code);
        return !c.isEmpty() && !"UNK".equals(c) && !"N/A".equals(c);
    }

    public static boolean isOptionRelated(String secType) {
        return oneOf(secType, "OPT", "FOP", "WAR", "IOPT");
    }

    /** An event contract's order is made on its event (the underlying), whose side gives the traded record. */
    public static boolean usesUnderlyingRecord(String secType) {
        return oneOf(secType, "EC");
    }

    public static boolean isOrderTypeSelectable(String secType) {
        return isSupported(secType) && !oneOf(secType, "IND", "BAG");
    }

    /** A derivative's local symbol names its underlying before the first space. */
    public static boolean hasUnderlying(String localSymbol) {
        return localSymbol != null && localSymbol.trim().indexOf(' ') > 0;
    }

    public boolean isEligible(String secType) {
        return isOrderTypeSelectable(secType);
    }

    // ---- exchanges and market data

    /** A restricted code (exchange or availability) is the "X" flag itself; an X in a name (IEX, AMEX) is none. */
    public static boolean isRestricted(String code) {
        return "X".equals(norm(code));
    }

    public static boolean isAllowed(String code) {
        return isSupported(code) && !isRestricted(code);
    }

    public static boolean supportsSnapshot(String availability) {
        return hasMdFlag(availability, 'S');
    }

    public static boolean supportsDetails(String availability) {
        return isSupported(availability) && !isRestricted(availability);
    }

    public static boolean isPaidSnapshot(String availability) {
        return hasMdFlag(availability, 'S');
    }

    public static boolean isConsolidatedStream(String availability) {
        return hasMdFlag(availability, 'C');
    }

    public static boolean isDelayed(String availability) {
        return hasMdFlag(availability, 'D');
    }

    public static boolean isFrozen(String availability) {
        return hasMdFlag(availability, 'F');
    }
}

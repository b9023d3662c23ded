package orders;

/**
 * Why order rules are asked for: the ticket opened (INITIAL; INITIAL_LIMIT when it opens with a
 * limit price), came back to the foreground (ON_RESUME), its order type changed, a price cap
 * preset changed (and was saved), or an exit order is attached (ATTACH_BRACKET, a secondary
 * request for the attached orders' rules).
 */
public enum OrderRulesType {
    INITIAL,
    INITIAL_LIMIT,
    ON_RESUME,
    ORDER_TYPE_CHANGE,
    PRICE_CAP_CHANGE,
    PRICE_CAP_CHANGE_AND_SAVE,
    ATTACH_BRACKET;

    public static boolean initial(OrderRulesType type) {
        return type == INITIAL || type == INITIAL_LIMIT;
    }

    public static boolean priceCapChange(OrderRulesType type) {
        return type == PRICE_CAP_CHANGE || type == PRICE_CAP_CHANGE_AND_SAVE;
    }

    /** Rules for orders attached to the main one; they carry the main order's preset. */
    public static boolean secondary(OrderRulesType type) {
        return type == ATTACH_BRACKET;
    }

    public static boolean attached(OrderRulesType type) {
        return secondary(type);
    }
}

package control;

/**
 * The side of an order, carried on the wire and in intents as one character.
 */
public enum OrderSide {
    BUY('B', "Buy"),
    SELL('S', "Sell"),
    SELL_SHORT('T', "Sell Short"),
    F_SIDE('F', "Close"),
    SWAP('W', "Swap"),
    SWAP_TARGET('X', "Swap Into"),
    NONE(' ', ""),
    UNSUPPORTED('U', "Unsupported");

    public static final OrderSide BUY_SIDE = BUY;
    public static final OrderSide SELL_SIDE = SELL;
    public static final OrderSide NO_SIDE = NONE;
    /** The side used when none is given. */
    public static final OrderSide DEFAULT = NONE;

    private final char m_code;
    private final String m_label;

    OrderSide(char code, String label) {
        m_code = code;
        m_label = label;
    }

    /** The side of a code; an unknown code gives UNSUPPORTED, no code gives NONE. */
    public static OrderSide fromCode(char code) {
        if (code == NONE.m_code || code == 0) {
            return NONE;
        }
        for (OrderSide side : values()) {
            if (side.m_code == Character.toUpperCase(code)) {
                return side;
            }
        }
        return UNSUPPORTED;
    }

    public static OrderSide fromCode(Character code) {
        return code == null ? NONE : fromCode(code.charValue());
    }

    public static OrderSide fromChar(char code) {
        return fromCode(code);
    }

    public static OrderSide fromChar(Character code) {
        return fromCode(code);
    }

    public static OrderSide fromCharacter(Character code) {
        return fromCode(code);
    }

    public static OrderSide of(char code) {
        return fromCode(code);
    }

    public static OrderSide get(char code) {
        return fromCode(code);
    }

    public static OrderSide get(Character code) {
        return fromCode(code);
    }

    /** The side of a text: its first character, or the name of a side ("BUY", "sell"). */
    public static OrderSide get(String text) {
        if (text == null || text.trim().isEmpty()) {
            return NONE;
        }
        String t = text.trim();
        for (OrderSide side : values()) {
            if (side.name().equalsIgnoreCase(t) || side.m_label.equalsIgnoreCase(t)) {
                return side;
            }
        }
        return t.length() == 1 ? fromCode(t.charAt(0)) : UNSUPPORTED;
    }

    public static OrderSide from(String text) {
        return get(text);
    }

    public static OrderSide from(char code) {
        return fromCode(code);
    }

    public static OrderSide from(Character code) {
        return fromCode(code);
    }

    public static boolean isValid(OrderSide side) {
        return side != null && side != NONE && side != UNSUPPORTED;
    }

    public char code() {
        return m_code;
    }

    public char getCode() {
        return m_code;
    }

    public char toChar() {
        return m_code;
    }

    public String label() {
        return m_label;
    }

    public String getLabel() {
        return m_label;
    }

    public String getSideLabel() {
        return m_label;
    }

    public String displayName() {
        return m_label;
    }

    public String getDisplayName() {
        return m_label;
    }

    public String getDisplayText() {
        return m_label;
    }

    public int getSortOrder() {
        return ordinal();
    }

    public boolean isBuy() {
        return this == BUY;
    }

    public boolean isSell() {
        return this == SELL || this == SELL_SHORT;
    }

    /** BUY and SELL swap; every other side stays. */
    public OrderSide opposite() {
        return this == BUY ? SELL : isSell() ? BUY : this;
    }

    /** A buy or a sell is priced at its own side of the quote (ask for a buy, bid for a sell). */
    public boolean usesSidePrice() {
        return isBuy() || isSell();
    }

    public boolean showsAvgFillQuantity() {
        return isBuy() || isSell();
    }

    /** The close side ('F'), which a ticket flags. */
    public boolean isFlagged() {
        return this == F_SIDE;
    }

    public boolean isSupported() {
        return this != UNSUPPORTED;
    }

    /** The side as an order parameter value: its code. */
    public Character getValue() {
        return m_code;
    }
}

package atws.shared.activity.quotes;

/**
 * What a quotes page shows: a watchlist the user keeps, or the results of a scanner.
 */
public enum QuotePageType {
    WATCHLIST("W"),
    SCANNER("S");

    public final String code;

    QuotePageType(String code) {
        this.code = code;
    }

    public String code() {
        return code;
    }

    public static QuotePageType fromCode(String code) {
        for (QuotePageType type : values()) {
            if (type.code.equals(code) || type.name().equals(code)) {
                return type;
            }
        }
        return WATCHLIST;
    }
}

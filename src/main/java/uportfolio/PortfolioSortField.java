package uportfolio;

/** The column the portfolio is sorted by, kept in the settings under its code. */
public enum PortfolioSortField {
    SYMBOL,
    UNREALIZED_PL;

    public String code() {
        return name();
    }

    /** The field of that code; the symbol when the code names none (nothing saved yet). */
    public static PortfolioSortField fromCode(String code) {
        for (PortfolioSortField field : values()) {
            if (field.name().equals(code)) {
                return field;
            }
        }
        return SYMBOL;
    }
}

package control;

/** Short texts made of an order's or contract's parts. */
public final class Formatting {
    private Formatting() {
    }

    /** The symbol followed by the time in force, e.g. "IBM DAY"; the parts that are there. */
    public static String formatTitle(String symbol, String timeInForce) {
        boolean hasSymbol = symbol != null && !symbol.isEmpty();
        boolean hasTif = timeInForce != null && !timeInForce.isEmpty();
        if (hasSymbol && hasTif) {
            return symbol + " " + timeInForce;
        }
        return hasSymbol ? symbol : (hasTif ? timeInForce : "");
    }
}

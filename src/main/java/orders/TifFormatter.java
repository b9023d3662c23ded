package orders;

/**
 * Writes a time in force as its code; none (or NONE) writes nothing.
 */
public final class TifFormatter {
    private TifFormatter() {
    }

    public static StringBuffer format(TimeInForce tif, StringBuffer sb) {
        if (tif != null && tif != TimeInForce.NONE) {
            sb.append(tif.code);
        }
        return sb;
    }
}

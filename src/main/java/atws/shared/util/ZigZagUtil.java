package atws.shared.util;

/**
 * The zig-zag mark of a watchlist row.
 */
public class ZigZagUtil {
    /** Whether state (a flag, a number or a text flag) asks for the mark. */
    public static boolean isZigZag(Object state) {
        if (state instanceof Boolean) {
            return (Boolean) state;
        }
        if (state instanceof Number) {
            return ((Number) state).intValue() != 0;
        }
        if (state instanceof CharSequence) {
            String s = state.toString().trim();
            return !s.isEmpty() && !s.equals("0") && !s.equalsIgnoreCase("false") && !s.equalsIgnoreCase("N");
        }
        return false;
    }
}

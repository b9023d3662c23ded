package atws.shared.util;

/**
 * Masks identifiers (account ids) in texts that leave the app, such as logged addresses.
 */
public class MaskUtils {
    /** The first character and the last two stay, the others become '*'; short ids are all '*'. */
    public static String mask(String id) {
        if (id == null) {
            return null;
        }
        int n = id.length();
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(n > 3 && (i == 0 || i >= n - 2) ? id.charAt(i) : '*');
        }
        return sb.toString();
    }
}

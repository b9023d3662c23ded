package atws.shared.activity.alerts;

/**
 * The title an alert gets from its contract: the contract's title followed by its sub and extra
 * descriptions, the empty parts left out.
 */
public final class AlertTitles {

    private AlertTitles() {
    }

    public static String build(String title, String subDescription, String extraDescription) {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{title, subDescription, extraDescription}) {
            if (part != null && !part.trim().isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }
}

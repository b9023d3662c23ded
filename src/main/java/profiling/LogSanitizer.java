package profiling;

/**
 * Masks personal data (user names) before it goes to the log: the first two characters stay.
 */
public final class LogSanitizer {
    private LogSanitizer() {
    }

    public static String maskUserSensitiveData(String text) {
        return sanitize(text);
    }

    public static String sanitize(String text) {
        if (text == null || text.length() <= 2) {
            return text == null ? null : "**";
        }
        StringBuilder sb = new StringBuilder(text.substring(0, 2));
        for (int i = 2; i < text.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }
}

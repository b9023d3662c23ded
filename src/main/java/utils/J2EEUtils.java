package utils;

import atws.shared.persistent.PersistentSettings;

/** Text and setting helpers of the session layer: the number text the parsers read, the paper-trading choice. */
public final class J2EEUtils {
    private J2EEUtils() {
    }

    /**
     * The text as the number parsers read it: trimmed, the Unicode minus as '-', and no-break or thin spaces as
     * plain spaces. Null stays null.
     */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return text.replace('\u2212', '-').replace('\u00a0', ' ').replace('\u2009', ' ').replace('\u202f', ' ').trim();
    }

    /** Whether the user chose paper trading in the login options (read before a session exists). */
    public static boolean isPaper() {
        PersistentSettings settings = PersistentSettings.instance;
        return settings != null && settings.isPaperTrading();
    }
}

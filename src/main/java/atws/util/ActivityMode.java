package atws.util;

/** How a screen is framed: with the app's header and navigation, or plain (splash, startup). */
public enum ActivityMode {
    DEFAULT,
    PLAIN
}

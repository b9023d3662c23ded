package atws.shared.activity.config;

import atws.app.R;

/**
 * The screens of the settings: each is opened by its type id (the extra
 * atws.configuration.settings_sub_screen carries it); the security settings ask the user to
 * authenticate first when the client requires it.
 */
public enum SettingScreen {
    ACCOUNT(R.string.ACCOUNT, false),
    NOTIFICATION(R.string.NOTIFICATIONS, false),
    SECURITY(R.string.SECURITY, true),
    TRADING(R.string.TRADE, false),
    DISPLAY(R.string.DISPLAY, false),
    LOCALIZATION(R.string.LOCALIZATION, false),
    ADVANCED(R.string.ADVANCED, false);

    private final int m_titleResId;
    private final boolean m_needAuthentication;

    SettingScreen(int titleResId, boolean needAuthentication) {
        m_titleResId = titleResId;
        m_needAuthentication = needAuthentication;
    }

    public int titleResId() {
        return m_titleResId;
    }

    public String typeId() {
        return name();
    }

    public boolean needAuthentication() {
        return m_needAuthentication;
    }

    /** The screen of a type id; an id that names none is an error of the caller. */
    public static SettingScreen fromTypeId(String typeId) {
        for (SettingScreen s : values()) {
            if (s.typeId().equalsIgnoreCase(typeId)) {
                return s;
            }
        }
        throw new IllegalArgumentException("no setting screen " + typeId);
    }
}

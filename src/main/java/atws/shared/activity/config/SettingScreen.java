package atws.shared.activity.config;

/**
 * The screens of the settings: each is opened by its type id (the extra
 * atws.configuration.settings_sub_screen carries it); the security settings ask the user to
 * authenticate first when the client requires it.
 */
public enum SettingScreen {
    ACCOUNT,
    NOTIFICATION,
    SECURITY(true),
    TRADING,
    DISPLAY,
    LOCALIZATION,
    ADVANCED;

    private final boolean m_needAuthentication;

    SettingScreen() {
        this(false);
    }

    SettingScreen(boolean needAuthentication) {
        m_needAuthentication = needAuthentication;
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

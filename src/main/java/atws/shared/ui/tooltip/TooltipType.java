package atws.shared.ui.tooltip;

import atws.app.R;

import atws.shared.util.UserSettings;

/**
 * The tooltips the app shows once to a user, each with its text; the user settings remember which
 * ones the user has seen.
 */
public enum TooltipType {
    DUMMY(0, false, false),
    ACCOUNT_MENU_INTRODUCTION(R.string.TOOLTIP_ACCOUNT_MENU, true, true),
    ALERTS_NEW_FLOW(R.string.TOOLTIP_ALERTS_NEW_FLOW, true, true),
    MFUND_EXCHANGE_AD(R.string.TOOLTIP_MFUND_EXCHANGE, true, true),
    SIMPLIFIED_WATCHLIST(R.string.TOOLTIP_SIMPLIFIED_WATCHLIST, true, true),
    WATCHLIST_LIBRARY(R.string.TOOLTIP_WATCHLIST_LIBRARY, true, true),
    LOGIN_PAPER_LIVE(R.string.TOOLTIP_LOGIN_PAPER_LIVE, true, false),
    PRESET_ERROR_HELP(R.string.TOOLTIP_PRESET_ERROR_HELP, false, false);

    private final int m_textRes;
    private final boolean m_once;
    private final boolean m_hideOnConfigurationChange;

    TooltipType(int textRes, boolean once, boolean hideOnConfigurationChange) {
        m_textRes = textRes;
        m_once = once;
        m_hideOnConfigurationChange = hideOnConfigurationChange;
    }

    public int textRes() {
        return m_textRes;
    }

    private String key() {
        return "tooltip." + name();
    }

    /**
     * A once-only tooltip shows until the user has seen it; others always.
     */
    public boolean shouldBeShown() {
        return !m_once || !UserSettings.wasShown(key());
    }

    public void saveAsShown() {
        if (m_once) {
            UserSettings.markShown(key());
        }
    }

    public boolean hideOnConfigurationChange() {
        return m_hideOnConfigurationChange;
    }

    public static void saveAsShown(TooltipType type) {
        if (type != null) {
            type.saveAsShown();
        }
    }

    /**
     * Marks type as seen by the user of storage (the current user's settings).
     */
    public static void saveAsShown(TooltipType type, Object storage) {
        saveAsShown(type);
    }
}

package atws.shared.ui.component;

import atws.shared.persistent.PersistentSettings;

/**
 * How a value shows while privacy mode is on: as it is (NORMAL), hidden behind a mask (HIDE,
 * MASK), or hidden while clicks still reach the view under it (HIDE_PASSTHROW_CLICK).
 */
public enum PrivacyDisplayMode {
    NORMAL(false, false),
    HIDE(true, false),
    MASK(true, false),
    HIDE_PASSTHROW_CLICK(true, true);

    public static final String MASK_TEXT = "****";

    private final boolean m_hides;
    private final boolean m_passClicks;

    PrivacyDisplayMode(boolean hides, boolean passClicks) {
        m_hides = hides;
        m_passClicks = passClicks;
    }

    public static boolean isPrivacyModeOn() {
        PersistentSettings s = PersistentSettings.instance;
        return s != null && s.isPrivacyMode();
    }

    /**
     * The value is hidden now: this mode hides and privacy mode is on.
     */
    public boolean isHidden() {
        return m_hides && isPrivacyModeOn();
    }

    public boolean passesClicks() {
        return m_passClicks;
    }

    /**
     * text, or the mask while hidden; empty stays empty.
     */
    public CharSequence getFormattedText(CharSequence text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return isHidden() ? MASK_TEXT : text;
    }
}

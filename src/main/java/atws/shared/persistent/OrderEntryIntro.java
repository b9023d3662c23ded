package atws.shared.persistent;

import atws.app.R;

/**
 * The intros of the order ticket's newer features. Each shows until the user closes it; the
 * settings keep that it was closed.
 */
public enum OrderEntryIntro {
    CONDITIONAL_ORDERS("ORDER_INTRO_CONDITIONAL_CLOSED", R.string.ORDER_INTRO_CONDITIONAL_TITLE, R.string.ORDER_INTRO_CONDITIONAL_TEXT),
    OCA("ORDER_INTRO_OCA_CLOSED", R.string.ORDER_INTRO_OCA_TITLE, R.string.ORDER_INTRO_OCA_TEXT);

    private final String m_key;
    private final int m_titleRes;
    private final int m_textRes;

    OrderEntryIntro(String key, int titleRes, int textRes) {
        m_key = key;
        m_titleRes = titleRes;
        m_textRes = textRes;
    }

    public int titleRes() {
        return m_titleRes;
    }

    public int textRes() {
        return m_textRes;
    }

    public boolean canBeShown() {
        return !PersistentSettings.instance.getBoolean(m_key, false);
    }

    public void close() {
        PersistentSettings.instance.putBoolean(m_key, true);
    }

    /**
     * The intros show to a user who upgrades (the features are new to them); a new user starts
     * with them closed. Intros already closed stay closed.
     */
    public static void initDefaults(boolean upgrade) {
        for (OrderEntryIntro intro : values()) {
            if (!PersistentSettings.instance.containsKey(intro.m_key)) {
                PersistentSettings.instance.putBoolean(intro.m_key, !upgrade);
            }
        }
    }
}

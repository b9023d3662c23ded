package atws.shared.fyi;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import atws.shared.persistent.PersistentSettings;

/**
 * The places that advertise trade push notifications (after a trade, on the trades screen). Each
 * shows the advertisement until the user acknowledges it; "not now" puts it off for a week. Both
 * are kept in the app's settings under the place's code name.
 */
public enum TradePushAdvShowPoint {
    POST_TRADE("post_trade"),
    IMPACT_TRADES("impact_trades");

    static final long NOT_NOW_PERIOD_MS = TimeUnit.DAYS.toMillis(7);

    private final String m_codeName;

    TradePushAdvShowPoint(String codeName) {
        m_codeName = codeName;
    }

    public String codeName() {
        return m_codeName;
    }

    /** The place of this code name; null for none or an unknown one. */
    public static TradePushAdvShowPoint byCodeName(String codeName) {
        for (TradePushAdvShowPoint point : values()) {
            if (point.m_codeName.equals(codeName)) {
                return point;
            }
        }
        return null;
    }

    private String shownKey() {
        return "TRADE_PUSH_ADV_SHOWN_" + m_codeName;
    }

    private String notNowKey() {
        return "TRADE_PUSH_ADV_NOT_NOW_" + m_codeName;
    }

    /** Acknowledged here, or put off less than a week ago. */
    public boolean isShown() {
        PersistentSettings settings = PersistentSettings.instance;
        long notNowAt = settings.getLong(notNowKey(), 0L);
        return settings.getBoolean(shownKey(), false)
                || (notNowAt > 0 && System.currentTimeMillis() - notNowAt < NOT_NOW_PERIOD_MS);
    }

    public void markAsShown() {
        PersistentSettings.instance.putBoolean(shownKey(), true);
    }

    /** The user chose "not now" on this fragment's advertisement: it comes back after a week. */
    public void processNotNowChoice(Fragment fragment) {
        PersistentSettings.instance.putLong(notNowKey(), System.currentTimeMillis());
    }
}

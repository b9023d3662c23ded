package atws.shared.persistent;

/**
 * The legacy contract details screen's saved state (kept in PersistentSettings): whether its chart
 * is maximized, the hints and offers it shows once (the new mode, the advanced quote dialog, the
 * chart's open orders tooltip) and how often it was opened.
 */
public final class Config {
    public static final Config INSTANCE = new Config();

    private static final String CHART_MAXIMIZED = "CD_CHART_MAXIMIZED";
    private static final String NEW_MODE_OFFERED = "CD_NEW_MODE_OFFERED";
    private static final String NEW_MODE_HINT = "CD_NEW_MODE_HINT";
    private static final String ADVANCED_QUOTE_SHOWN = "CD_ADVANCED_QUOTE_SHOWN";
    private static final String OPEN_ORDERS_TOOLTIP_PENDING = "CD_OPEN_ORDERS_TOOLTIP_PENDING";

    private Config() {
    }

    private static PersistentSettings settings() {
        return PersistentSettings.instance;
    }

    private static boolean get(String key, boolean defaultValue) {
        PersistentSettings settings = settings();
        return settings != null ? settings.getBoolean(key, defaultValue) : defaultValue;
    }

    private static void put(String key, boolean value) {
        PersistentSettings settings = settings();
        if (settings != null) {
            settings.putBoolean(key, value);
        }
    }

    public boolean isChartMaximized() {
        return get(CHART_MAXIMIZED, false);
    }

    /** The new mode is still offered (until the user tries it). */
    public boolean isNewModeOffered() {
        return get(NEW_MODE_OFFERED, true);
    }

    public void setNewModeOffered(boolean offered) {
        put(NEW_MODE_OFFERED, offered);
    }

    /** The new mode's hint may show (once). */
    public boolean isNewModeHintEnabled() {
        return get(NEW_MODE_HINT, true);
    }

    public void setNewModeHintEnabled(boolean enabled) {
        put(NEW_MODE_HINT, enabled);
    }

    /** The advanced quote dialog was shown (it shows once). */
    public boolean isAdvancedQuoteShown() {
        return get(ADVANCED_QUOTE_SHOWN, false);
    }

    public void setAdvancedQuoteShown(boolean shown) {
        put(ADVANCED_QUOTE_SHOWN, shown);
    }

    /** How often the screen was opened: PersistentSettings' contract details counter. */
    public int contractDetailsOpenCount() {
        PersistentSettings settings = settings();
        return settings != null ? settings.getContractDetailsShownCounter() : 0;
    }

    public void setContractDetailsOpenCount(int count) {
        PersistentSettings settings = settings();
        if (settings != null) {
            settings.setContractDetailsShownCounter(count);
        }
    }

    /** The chart's open orders tooltip is still to show. */
    public boolean isOpenOrdersTooltipPending() {
        return get(OPEN_ORDERS_TOOLTIP_PENDING, true);
    }

    public void setOpenOrdersTooltipPending(boolean pending) {
        put(OPEN_ORDERS_TOOLTIP_PENDING, pending);
    }
}

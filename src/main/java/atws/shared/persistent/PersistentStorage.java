package atws.shared.persistent;

/**
 * The watchlist's display choices kept in the settings: whether the user's own watchlists show the
 * position held in each contract (the POSITION market data field is asked for then).
 */
public final class PersistentStorage {
    public static final PersistentStorage instance = new PersistentStorage();

    private PersistentStorage() {
    }

    /** On unless the user turned it off. */
    public boolean showPositions() {
        PersistentSettings settings = PersistentSettings.instance;
        return settings == null || settings.getBoolean("SHOW_WATCHLIST_POSITIONS", true);
    }
}

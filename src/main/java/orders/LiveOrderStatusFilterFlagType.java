package orders;

import atws.shared.persistent.UserPersistentStorage;

/**
 * Which done orders an order list shows besides the working ones: filled ones, cancelled ones,
 * both or neither (the user's SHOW_FILLED/SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN settings). Sent
 * as FILTER_FLAGS bits: 1 filled, 2 cancelled.
 */
public enum LiveOrderStatusFilterFlagType {
    WORKING_ONLY(0L),
    WITH_FILLED(1L),
    WITH_CANCELLED(2L),
    ALL(3L);

    public static final String SHOW_FILLED = "SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN";
    public static final String SHOW_CANCELLED = "SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN";

    public final long flags;

    LiveOrderStatusFilterFlagType(long flags) {
        this.flags = flags;
    }

    public long flagsHolder() {
        return flags;
    }

    /** The filter an orders page goes back to after the user's settings changed: the one they choose. */
    public static LiveOrderStatusFilterFlagType defaultType() {
        return getBySharedPref();
    }

    public static LiveOrderStatusFilterFlagType of(boolean filled, boolean cancelled) {
        return filled ? (cancelled ? ALL : WITH_FILLED) : (cancelled ? WITH_CANCELLED : WORKING_ONLY);
    }

    /** The user's choice; all of them without a logged-in user's settings (both settings default to shown). */
    public static LiveOrderStatusFilterFlagType getBySharedPref() {
        UserPersistentStorage storage = UserPersistentStorage.instance;
        if (storage == null) {
            return ALL;
        }
        return of(storage.prefs.getBoolean(SHOW_FILLED, true), storage.prefs.getBoolean(SHOW_CANCELLED, true));
    }
}

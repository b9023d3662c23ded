package atws.shared.persistent;

import selvetro.ScreenerManager;

/**
 * The screener criteria of the session. They name their columns by the web app columns descriptor
 * (column.WebAppColumnsDescriptorWrapper), so they are set up again each time that descriptor is
 * loaded (see melneno.WebAppDescriptorsMetaData.COLUMNS).
 */
public final class ScreenerCriteriaStore {
    private ScreenerCriteriaStore() {
    }

    /** Drops the screener metadata read against the previous columns: the next screener asks the server again. */
    public static void initialize() {
        ScreenerManager.instance().reset();
    }
}

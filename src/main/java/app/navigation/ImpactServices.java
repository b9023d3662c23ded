package app.navigation;

import java.util.Arrays;
import java.util.List;

import columns.ColumnIds;

/**
 * What the impact flavour adds to the shared screens (ServiceLocator.impact()): its watchlist rows
 * show the contract's impact icons and rank besides the regular quote.
 */
public final class ImpactServices {
    static final ImpactServices INSTANCE = new ImpactServices();

    private final Watchlist m_watchlist = new Watchlist();

    private ImpactServices() {
    }

    public Watchlist watchlist() {
        return m_watchlist;
    }

    /** The impact watchlist row. */
    public static final class Watchlist {
        /** The market data fields an impact row needs besides the regular ones (its impact columns). */
        public List<Integer> mktDataFields() {
            return Arrays.asList(ColumnIds.IMPACT_ICON, ColumnIds.SECONDARY_IMPACT_ICON, ColumnIds.IMPACT_RANK, ColumnIds.IMPACT_ALLOWED);
        }
    }
}

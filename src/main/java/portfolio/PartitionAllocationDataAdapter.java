package portfolio;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The totals rows (RowTypeFlags) that the portfolio's screens ask for. */
public final class PartitionAllocationDataAdapter {
    /** The trade launchpad's summary: the portfolio's value and its P&L. */
    public static final List<String> ATWS_PORTFOLIO_TOTALS_TRADE_FLAGS = Collections.unmodifiableList(Arrays.asList(RowTypeFlags.VALUE, RowTypeFlags.PNL));

    private PartitionAllocationDataAdapter() {
    }
}

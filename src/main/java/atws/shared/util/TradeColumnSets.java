package atws.shared.util;

import columns.ColumnIds;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The column sets a trade's details ask for beyond the default ones. */
public final class TradeColumnSets {
    /** With extended columns on: the trade's profit and loss and the account's liquidation value. */
    public static final List<Integer> EXTENDED = Collections.unmodifiableList(Arrays.asList(
            ColumnIds.UNREALIZED_PNL, ColumnIds.REALIZED_PNL, ColumnIds.NET_LIQUIDATION));

    private TradeColumnSets() {
    }
}

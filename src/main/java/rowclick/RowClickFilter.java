package rowclick;

import atws.shared.activity.partitions.PartitionedPortfolioRowType;

import portfolio.PortfolioRow;

/**
 * Which rows of the partitioned portfolio a tap does nothing on: the cash and metals header rows
 * (titles only) and the placeholder position shown while the portfolio loads.
 */
public final class RowClickFilter {

    private RowClickFilter() {
    }

    public static boolean isIgnored(PortfolioRow row) {
        if (row == null) {
            return true;
        }
        PartitionedPortfolioRowType type = row.getRowType();
        if (type == PartitionedPortfolioRowType.CASH_HEADER_ROW || type == PartitionedPortfolioRowType.METALS_HEADER_ROW) {
            return true;
        }
        return row.getPosition() != null && row.getPosition().isPlaceholder();
    }
}

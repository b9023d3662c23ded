package portfolio;

import atws.shared.activity.partitions.PartitionedPortfolioRowType;

/**
 * A cash row of the partitioned portfolio: the position of one currency's cash balance (its market
 * value is the balance).
 */
public class CashRow extends PortfolioRow {
    public CashRow(String rowId, Position position, PortfolioRow parent) {
        super(PartitionedPortfolioRowType.CASH, rowId, position, null, parent);
    }
}

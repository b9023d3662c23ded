package atws.shared.ui.table;

import alignment.ColumnAlignment;

/**
 * The bid column of the related positions table (id "rp.bid").
 */
public class RelatedBidColumn extends BidColumn {

    public RelatedBidColumn() {
        super(DEFAULT_POSITION);
        id = "rp.bid";
    }

    public static BaseTableRowFactory createRpBid() {
        return BaseTableRowFactory.of(new RelatedBidColumn(), ColumnAlignment.DEFAULT);
    }
}

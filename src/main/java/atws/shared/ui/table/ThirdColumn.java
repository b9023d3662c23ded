package atws.shared.ui.table;

/**
 * The extra value column of a scanner's table, after its price, change and bid/ask columns.
 */
public class ThirdColumn extends BaseTableRowFactory {
}

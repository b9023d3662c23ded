package atws.shared.ui.table;

/**
 * The column of a result table that shows what each row is (a scanner's symbol column); its header
 * carries the scan's title.
 */
public class TitleColumn extends BaseTableRowFactory {
}

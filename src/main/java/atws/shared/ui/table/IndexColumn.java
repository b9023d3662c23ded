package atws.shared.ui.table;

/**
 * The column of a result table that shows each row's place in the results (the first column of a
 * scanner's table).
 */
public class IndexColumn extends BaseTableRowFactory {
}

package atws.shared.ui.table;

/**
 * Marks a column that shows a profit and loss value.
 */
public interface PnlColumn {
}

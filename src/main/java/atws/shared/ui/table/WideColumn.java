package atws.shared.ui.table;

/**
 * Marks a column whose cell spans the row's width rather than one column slot.
 */
public interface WideColumn {
}

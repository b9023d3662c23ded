package atws.shared.ui.table;

/**
 * A table that a screen binds to its model and hands to its list (a list view or a recycler view).
 */
public interface RequestBundles extends FixedTableModelView {
}

/*
 * Supplies the row id that styling code uses to look up a row's state.
 */
package atws.shared.ui.table;

public interface RowIdProvider {
    int getRowId();
}

package table;

import amc.table.ListState;

/**
 * A table model whose list shows a state while it has no rows: loading, loaded, or empty
 * (atws.shared.ui.table.TableModel is one; the screens ask it which view to show).
 */
public interface ListTableModel {
    ListState getListState();
}

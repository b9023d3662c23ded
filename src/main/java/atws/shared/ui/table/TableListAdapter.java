package atws.shared.ui.table;

import java.util.List;

/**
 * A list-view table whose rows are a list the caller may change, then redraw.
 */
public interface TableListAdapter {
    List getItems();

    void notifyDataSetChanged();
}

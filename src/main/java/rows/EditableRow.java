package rows;

import atws.shared.ui.table.TableRow2;

/**
 * A row of an edit list: it can be checked, selected and moved, and is known by its key.
 */
public class EditableRow extends TableRow2 {
    public final String key;

    public EditableRow(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}

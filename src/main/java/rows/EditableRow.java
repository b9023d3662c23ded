package rows;

import atws.shared.ui.table.TableRow2;

/**
 * A row of an edit list: it can be checked, selected and moved, and is known by its key.
 */
public class EditableRow extends TableRow2 implements selection.Selectable {
    public final String key;

    /** A row whose subclass gives its key (getKey). */
    public EditableRow() {
        this(null);
    }

    public EditableRow(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}

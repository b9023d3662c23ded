package rows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of a table: the values it shows by field id, its state in the table (selected, checked,
 * expanded, placeholder) and the rows that hang under it (sub rows shown when it is expanded,
 * child rows shown under it).
 */
public class TableRow implements utils.SortableRow {
    public final Map<Integer, String> values = new HashMap<>();
    public final List<TableRow> subRows = new ArrayList<>();
    public final List<TableRow> children = new ArrayList<>();
    public boolean selected;
    public boolean checked;
    public boolean expanded;
    public boolean placeholder;
    public boolean readOnly;
    public boolean auxRow;
    public boolean hidden;
    public Object owner;

    public TableRow() {
    }

    /** A header row keeps its place when the table sorts; data rows are not headers. */
    @Override
    public boolean isHeader() {
        return false;
    }

    public TableRow(Object owner) {
        this.owner = owner;
    }

    /** What the row shows; a row is its own data unless it wraps another object. */
    public Object getRowData() {
        return this;
    }

    public Object getData() {
        return getRowData();
    }

    /** The key that tells this row apart from the other rows of its table. */
    public String getKey() {
        return String.valueOf(getRowId());
    }

    public int getRowId() {
        return System.identityHashCode(this);
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public String getValue(int fieldId, String defaultValue) {
        String value = values.get(fieldId);
        return value != null ? value : defaultValue;
    }

    public void setValue(int fieldId, String value) {
        values.put(fieldId, value);
    }

    /** A row shows data once it has any value; subclasses that hold a record say more. */
    public boolean isValid() {
        return !placeholder;
    }

    public boolean isEmptyRow() {
        return placeholder;
    }

    /** Whether a tap can select the row: a row that shows data. */
    public boolean isSelectable() {
        return !placeholder && !readOnly;
    }

    /** The name the row is shown and sorted under: its key unless the row says more. */
    public String getDisplayName() {
        return getKey();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** An aux row (a header, a footer, a spacer) carries no data of its own and is never expanded. */
    public boolean isHidden() {
        return hidden;
    }

    public boolean isAuxRow() {
        return auxRow;
    }

    public boolean isExpandable() {
        return !auxRow && !subRows.isEmpty();
    }

    public boolean canExpand() {
        return isExpandable();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<TableRow> getSubRows() {
        return subRows;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public List<TableRow> getChildren() {
        return children;
    }
}

package atws.shared.ui.table;

import rows.TableRow;

/**
 * A table row that opens to show more of itself (an order's legs, an option's exercise fields).
 * Its state answers as the row itself: getRowState().getExpansion().isExpanded().
 */
public class ExpandableRow extends TableRow {

    public ExpandableRow() {
    }

    public ExpandableRow(Object owner) {
        super(owner);
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    public void expand() {
        setExpanded(true);
    }

    public void collapse() {
        setExpanded(false);
    }

    public void toggle() {
        setExpanded(!isExpanded());
    }

    public ExpandableRow getRowState() {
        return this;
    }

    public ExpandableRow getExpansion() {
        return this;
    }
}

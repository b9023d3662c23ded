/*
 * Represents one row of a section editor table, pairing a section descriptor with its checked
 * state. Selection changes are accepted only when the descriptor is editable.
 */
package atws.activity.contractdetails2;

import atws.shared.persistent.SectionDescriptor;

import atws.shared.ui.table.TableRow2;

public class CdSectionEditorTableRow extends TableRow2 {

    public SectionDescriptor persistent;
    public boolean selected;

    public CdSectionEditorTableRow(SectionDescriptor persistentItem, boolean selected) {
        this.persistent = persistentItem;
        this.selected = selected;
    }

    @Override
    public String getKey() {
        // A row without a descriptor reports the key "*" and, in getDisplayName, an empty name.
        return persistent == null ? "*" : persistent.getKey();
    }

    public String getDisplayName()  {
        return persistent == null ? "" : persistent.getDisplayName();
    }

    @Override
    public boolean isChecked() {
        return selected;
    }

    public boolean isSelected()  {
        return selected;
    }

    public boolean isEditable()  {
        return persistent.isEditable();
    }

    public SectionDescriptor getPersistent() {
        return persistent;
    }

    @Override
    public void setSelected(boolean newState) {
        // Non-editable rows ignore selection changes, so they keep the checked state given at
        // construction.
        if (isEditable()) {
            this.selected = newState;
        }
    }

    @Override
    public String toString() {
        return "CdSectionEditorTableRow[" + getDisplayName() + "]";
    }
}

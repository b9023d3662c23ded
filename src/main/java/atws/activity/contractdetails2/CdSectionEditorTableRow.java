package atws.activity.contractdetails2;

import atws.shared.persistent.PersistentConfig;

import checkable.CheckableItem;

import tables.BaseTableRow;

/**
 * Row in the section editor list. The checked state and the selected state are the same field.
 */
public class CdSectionEditorTableRow extends BaseTableRow implements CheckableItem {

    public PersistentConfig persistent;
    public boolean selected;

    public CdSectionEditorTableRow(PersistentConfig persistentItem, boolean selected) {
        this.persistent = persistentItem;
        this.selected = selected;
    }

    @Override
    public String getKey() {
        // A row without a config gets the key "*" and an empty display name.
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

    public PersistentConfig getPersistent() {
        return persistent;
    }

    @Override
    public void setSelected(boolean newState) {
        // Changes are ignored for non-editable sections. isEditable reads persistent directly, so
        // this needs a non-null config.
        if (isEditable()) {
            this.selected = newState;
        }
    }

    @Override
    public String toString() {
        return "CdSectionEditorTableRow[" + getDisplayName() + "]";
    }
}

package atws.activity.contractdetails4;

import atws.shared.ui.table.TableRow2;

import kotlin.Pair;

/**
 * A section in the section editor: checked while it is shown. The user unchecks it to hide it
 * (toggling selects it) and moves it to reorder. Fixed rows are the app's own sections, listed
 * above the web sections.
 */
public class SectionRowItem extends TableRow2 {
    private final String m_displayName;
    private final String m_key;
    private final boolean m_fixed;

    public SectionRowItem(String displayName, String key, boolean visible, boolean fixed) {
        m_displayName = displayName;
        m_key = key;
        m_fixed = fixed;
        setSelected(!visible);
    }

    public SectionRowItem(String displayName, String key, boolean visible) {
        this(displayName, key, visible, false);
    }

    @Override
    public String getKey() {
        return m_key;
    }

    public String displayName() {
        return m_displayName;
    }

    public boolean isFixed() {
        return m_fixed;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isHidden() {
        return isSelected();
    }

    /** Checked: shown. */
    @Override
    public boolean isChecked() {
        return !isHidden();
    }

    /** The row as the store keeps it: its key and whether it is shown. */
    public Pair<String, Boolean> toPair() {
        return m_key != null ? new Pair<>(m_key, isChecked()) : null;
    }
}

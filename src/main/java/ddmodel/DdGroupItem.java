package ddmodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the direct debit and check lists that stands for a group: its name and value, a text,
 * the label, value and detail texts that its row shows in the list's colours, and the detail rows
 * that open under it (getChildCount).
 */
public class DdGroupItem extends DdListItem {

    /**
     * One detail row under a group: its label, shown with the group's name and value.
     */
    public static class DdSubItem extends DdListItem {
        private final DdGroupItem m_group;
        private final String m_label;

        public DdSubItem(DdGroupItem group, String label) {
            super(TYPE_DETAIL);
            m_group = group;
            m_label = label;
        }

        public String getLabel() {
            return m_label;
        }

        public DdGroupItem getGroup() {
            return m_group;
        }
    }

    private final String m_name;
    private final String m_value;
    private final String m_text;
    private final List<DdSubItem> m_children = new ArrayList<>();

    public DdGroupItem(int type, String name, String value, String text) {
        super(type);
        m_name = name;
        m_value = value;
        m_text = text;
    }

    public String getName() {
        return m_name;
    }

    public String getValue() {
        return m_value;
    }

    public String getText() {
        return m_text;
    }

    /** The row's label in color, or null. */
    public CharSequence getLabel(int color) {
        return null;
    }

    /** The row's value in color (secondaryColor where it counts less), or null. */
    public CharSequence getValueText(int color, int secondaryColor) {
        return null;
    }

    /** The row's detail in color (accentColor where it stands out), or null. */
    public CharSequence getDetailText(int accentColor, int color) {
        return null;
    }

    public DdSubItem addChild(String label) {
        DdSubItem child = new DdSubItem(this, label);
        m_children.add(child);
        return child;
    }

    public int getChildCount() {
        return m_children.size();
    }
}

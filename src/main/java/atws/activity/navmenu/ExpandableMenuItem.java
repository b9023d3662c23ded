package atws.activity.navmenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu row built from a menu entry (its data may be null for rows without one, such as the header
 * or a spacing): it may hold child rows (an expandable section) and actions (the top actions row).
 */
public class ExpandableMenuItem implements NavMenuItem {

    private final Type m_type;
    private final NavMenuItemData m_data;
    private final List<NavMenuItem> m_children = new ArrayList<>();
    private final List<NavMenuItemData> m_actions = new ArrayList<>();
    private final List<NavMenuItemData> m_subEntries = new ArrayList<>();
    private boolean m_collapsed = true;

    public ExpandableMenuItem(Type type, NavMenuItemData data) {
        m_type = type;
        m_data = data;
    }

    @Override
    public Type getType() {
        return m_type;
    }

    public NavMenuItemData getData() {
        return m_data;
    }

    public NavMenuItemData entry() {
        return m_data;
    }

    @Override
    public List getChildren() {
        return m_children;
    }

    public List<NavMenuItemData> getActions() {
        return m_actions;
    }

    public List<NavMenuItemData> actions() {
        return m_actions;
    }

    public List children() {
        return getChildren();
    }

    /** The entries an expanded section shows in its grid. */
    public List<NavMenuItemData> subEntries() {
        return m_subEntries;
    }

    public boolean isCollapsed() {
        return m_collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        m_collapsed = collapsed;
    }

    @Override
    public String toString() {
        return "ExpandableMenuItem[" + m_type + (m_data != null ? " " + m_data.getDisplayTitle() : "") + "]";
    }
}

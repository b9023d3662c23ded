package app.navmenu;

import atws.activity.navmenu.NavMenuItem;

/**
 * A plain row of the impact menu: one entry, no children; BASIC_IMPACT unless given a type.
 */
public class BasicNavMenuItem implements NavMenuItem {

    private final MenuItemHolder m_holder;
    private final Type m_type;

    public BasicNavMenuItem(MenuItemHolder holder) {
        this(holder, Type.BASIC_IMPACT);
    }

    public BasicNavMenuItem(MenuItemHolder holder, Type type) {
        m_holder = holder;
        m_type = type;
    }

    public MenuItemHolder getHolder() {
        return m_holder;
    }

    public MenuItemHolder entry() {
        return m_holder;
    }

    @Override
    public Type getType() {
        return m_type;
    }

}

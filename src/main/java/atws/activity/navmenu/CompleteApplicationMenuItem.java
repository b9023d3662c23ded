/*
 * A leaf navigation-menu entry of type COMPLETE_APPLICATION that has no children; each call to
 * getChildren returns a fresh empty list.
 */
package atws.activity.navmenu;

import java.util.ArrayList;
import java.util.List;

public final class CompleteApplicationMenuItem implements NavMenuItem {

    public final Type type = Type.COMPLETE_APPLICATION;

    @Override
    public List getChildren() {
        return new ArrayList();
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public Type getType() {
        return type;
    }
}

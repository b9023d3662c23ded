package atws.activity.base;

import java.util.List;

public abstract class ObjectListFactory {
    /**
     * Wraps the single item in a one-element array before handing it on.
     */
    public static List asList(Object ranItem) {
        return androidx.camera.core.i_2.a(new Object[]{ranItem});
    }
}

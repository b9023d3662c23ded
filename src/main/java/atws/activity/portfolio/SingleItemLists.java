package atws.activity.portfolio;

import java.util.List;

public abstract class SingleItemLists {
    /**
     * Passes the single element on inside a one-element array.
     */
    public static List of(Object o) {
        return androidx.camera.core.i_2.a(new Object[]{o});
    }
}

package atws.activity.base;

import java.util.List;

public abstract class ListUtil {
    // Wraps the single value into a list
    public static List toList(Object a) {
        // The value is passed as the only element of an array.
        return androidx.camera.core.i_2.a(new Object[]{a});
    }
}

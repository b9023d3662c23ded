package atws.activity.base;

import java.util.List;

public abstract class ListUtil {
    // Wraps the single value into a list
    public static List toList(Object a) {
        // The value is passed as the only element of an array.
        return java.util.Arrays.asList(new Object[]{a});
    }
}

/*
 * Returns a fixed-size list holding only the given object, which may be null; its size cannot
 * change.
 */
package atws.activity.base;

import java.util.List;

public abstract class SingletonListUtil {
    public static List singletonList(Object object) {
        return java.util.Arrays.asList(new Object[]{object});
    }
}

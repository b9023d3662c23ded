/*
 * Builds a fixed-size list holding just the given element, null included.
 */
package app.lorrevik;

import java.util.Arrays;
import java.util.List;

public abstract class SingletonLists {

    public static List singletonList(Object element) {
        return Arrays.asList(new Object[]{element});
    }
}

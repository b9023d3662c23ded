/*
 * Wraps one object into a fixed-size, one-element list backed by an array.
 */
package atws.activity.portfolio;

import java.util.Arrays;
import java.util.List;

public abstract class SingleItemLists {
    public static List of(Object o) {
        return Arrays.asList(new Object[]{o});
    }
}

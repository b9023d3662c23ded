/*
 * Wraps two objects into a fixed-size list, in argument order.
 */
package atws.activity.portfolio;

import java.util.Arrays;
import java.util.List;

public abstract class PairLists {
    public static List of(Object o, Object o1) {
        return Arrays.asList(new Object[]{o, o1});
    }
}

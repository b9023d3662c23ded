/*
 * Wraps one value in a fixed-size, one-element list backed by an array.
 */
package atws.impact.contractdetails3.config;

import java.util.Arrays;
import java.util.List;

public abstract class SingletonLists {
    public static List singletonList(Object value) {
        return Arrays.asList(new Object[]{value});
    }
}

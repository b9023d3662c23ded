/*
 * Wraps one object, possibly null, in a fixed-size single-element list.
 */
package atws.activity.base;

import java.util.List;

public abstract class ObjectListFactory {
    public static List asList(Object ranItem) {
        return java.util.Arrays.asList(new Object[]{ranItem});
    }
}

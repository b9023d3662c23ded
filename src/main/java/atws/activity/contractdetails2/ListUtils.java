/*
 * Builds a two-element List from two arbitrary objects.
 */
package atws.activity.contractdetails2;

import java.util.Arrays;
import java.util.List;

public abstract class ListUtils {
    public static List listOf(Object first, Object second) {
        return Arrays.asList(new Object[]{first, second});
    }
}

package app.partitions;

import java.util.Arrays;
import java.util.List;

public abstract class CollectionUtils {

    /**
     * Passes the three arguments to Arrays.asList as a single array, in argument order.
     */
    public static List listOf(Object obj, Object obj2, Object obj3) {
        return Arrays.asList(new Object[]{obj, obj2, obj3});
    }
}

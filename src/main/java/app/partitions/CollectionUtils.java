package app.partitions;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public abstract class CollectionUtils {

    /**
     * Passes the three arguments to Arrays.asList as a single array, in argument order.
     */
    public static List listOf(Object obj, Object obj2, Object obj3) {
        return Arrays.asList(new Object[]{obj, obj2, obj3});
    }

    /** Hands each item of the collection to the action, in order; a null collection has none. */
    public static <T> void forEachItem(Iterable<T> items, Consumer<T> action) {
        if (items != null) {
            for (T item : items) {
                action.accept(item);
            }
        }
    }
}

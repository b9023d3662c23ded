package app.partitions;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public abstract class CollectionUtils {

    /**
     * Passes the three arguments to Arrays.asList as a single array, in argument order.
     */
    public static List listOf(Object first, Object second, Object third) {
        return Arrays.asList(new Object[]{first, second, third});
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

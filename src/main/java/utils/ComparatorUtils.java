package utils;

import java.util.Comparator;
import java.util.function.Function;

/** Comparators over the value an item shows (the watchlist's sort by a column). */
public final class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Items whose value is null go last, whichever way the comparator sorts; the others keep the
     * comparator's order. For example, descending [5, null, 9] gives 9, 5, null.
     */
    public static <T> Comparator<T> nullsLast(Comparator<T> comparator, Function<T, ?> value) {
        return (o1, o2) -> {
            boolean none1 = value.apply(o1) == null;
            boolean none2 = value.apply(o2) == null;
            if (none1 || none2) {
                return none1 == none2 ? 0 : none1 ? 1 : -1;
            }
            return comparator.compare(o1, o2);
        };
    }
}

/*
 * List helpers: an unmodifiable copy that rejects null elements, and a fixed-size list built from
 * varargs.
 */
package app.webdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ListUtils {
    public static <T> List<T> unmodifiableCopy(final Collection<T> input) {
        final ArrayList<T> out = new ArrayList<>(input.size());
        for (T t : input) {
            // A null element throws NullPointerException, so a returned copy never holds null.
            out.add(Objects.requireNonNull(t));
        }
        return Collections.unmodifiableList(out);
    }

    /** A fixed-size list of the given elements. */
    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        // The list is backed by the varargs array, so set writes through to it.
        return Arrays.asList(elements);
    }
}

package common;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Sets of given values. */
public final class SetFactory {

    private SetFactory() {
    }

    /** An unmodifiable set of the values, in their order. */
    public static Set of(Object... values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(values)));
    }
}

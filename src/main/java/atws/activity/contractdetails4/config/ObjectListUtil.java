package atws.activity.contractdetails4.config;

import java.util.List;

/**
 * Declared abstract so it is not instantiated directly; its only member is static.
 */
public abstract class ObjectListUtil {
    // wraps the given value in a list
    public static List singletonListObject(Object instrument) {
        return java.util.Arrays.asList(instrument);
    }
}

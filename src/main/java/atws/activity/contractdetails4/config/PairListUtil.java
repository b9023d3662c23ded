package atws.activity.contractdetails4.config;

import java.util.List;

/**
 * Declared abstract so it is not instantiated directly; its only member is static.
 */
public abstract class PairListUtil {
    // wraps the two given values in a list
    public static List pairList(Object first, Object second) {
        return java.util.Arrays.asList(first, second);
    }
}

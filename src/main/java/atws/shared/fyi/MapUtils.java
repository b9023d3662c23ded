/*
 * A static helper that wraps Collections.singletonMap to return a fixed one-entry map.
 */
package atws.shared.fyi;

import java.util.Map;

public abstract class MapUtils {

    /**
     * Returns a one-entry map.
     */
    public static Map singletonMap(Object key, Object value) {
        return java.util.Collections.singletonMap(key, value);
    }

}

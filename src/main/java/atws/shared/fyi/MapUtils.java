package atws.shared.fyi;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapUtils {

    /**
     * Returns a one-entry map built through Maps.of.
     */
    public static Map singletonMap(Object key, Object value) {
        return atws.activity.melneno.Maps.of(new Map.Entry[]{new AbstractMap.SimpleEntry<>(key, value)});
    }

}

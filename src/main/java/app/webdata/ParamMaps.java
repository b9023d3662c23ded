/*
 * Builds a map from three name and value pairs by wrapping each in a SimpleEntry and passing them
 * to MapFactory.mapOf; the result is a raw Map.
 */
package app.webdata;

import atws.activity.melneno.MapFactory;

import java.util.AbstractMap;
import java.util.Map;

public abstract class ParamMaps {
    public static Map mapOf(final Object n1, final Object v1, final Object n2, final Object v2, final Object n3, final Object v3) {
        return MapFactory.mapOf(new Map.Entry[]{new AbstractMap.SimpleEntry<>(n1, v1), new AbstractMap.SimpleEntry<>(n2, v2),
                new AbstractMap.SimpleEntry<>(n3, v3)});
    }
}

/*
 * Wraps one name and value pair in a SimpleEntry and builds a raw Map from it through
 * MapFactory.mapOf.
 */
package app.webdata;

import atws.activity.melneno.MapFactory;

import java.util.AbstractMap;
import java.util.Map;

public abstract class SingleParamMap {
    public static Map mapOf(final Object n, final Object v) {
        return MapFactory.mapOf(new Map.Entry[]{new AbstractMap.SimpleEntry<>(n, v)});
    }
}

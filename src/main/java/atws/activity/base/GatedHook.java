/*
 * Marker-derived interface whose implementers report whether they are currently enabled.
 */
package atws.activity.base;

public interface GatedHook extends BaseMarker {
    boolean isEnabled();
}

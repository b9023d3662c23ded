package ui;

import resources.ResourceStrings;

/**
 * Resource values in the units that views take.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /** A dimension in pixels, unrounded (as drawables and shapes take it). */
    public static float getDimension(int id) {
        return ResourceStrings.resources().getDimension(id);
    }
}

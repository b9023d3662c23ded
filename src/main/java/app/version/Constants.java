package app.version;

import java.util.LinkedHashMap;

/**
 * Holds only static members and is abstract, so it cannot be instantiated directly.
 */
public abstract class Constants {

    public static final int ZERO = 0;

    static {
        // The map is created and not kept.
        new LinkedHashMap<>();
    }

}

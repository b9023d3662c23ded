package atws.activity.melneno.restapiwebapp;

import java.util.List;

public abstract class ObjectListUtil {
    /**
     * Wraps the single value in a one-element list.
     */
    public static List toSingletonList(Object id) {
        return java.util.Arrays.asList(id);
    }
}

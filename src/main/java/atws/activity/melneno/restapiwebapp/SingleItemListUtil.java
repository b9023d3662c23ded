package atws.activity.melneno.restapiwebapp;

import java.util.List;

public abstract class SingleItemListUtil {
    /**
     * Wraps the single item in a one-element list.
     */
    public static List toSingletonList(Object item) {
        return java.util.Arrays.asList(item);
    }
}

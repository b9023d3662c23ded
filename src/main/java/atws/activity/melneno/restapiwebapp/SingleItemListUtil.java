package atws.activity.melneno.restapiwebapp;

import androidx.camera.core.i_2;

import java.util.List;

public abstract class SingleItemListUtil {
    /**
     * Passes the single item, wrapped in a one-element array, to i_2.a.
     */
    public static List toSingletonList(Object item) {
        return i_2.a(new Object[]{item});
    }
}

package atws.activity.melneno.restapiwebapp;

import androidx.camera.core.i_2;

import java.util.List;

public abstract class ObjectListUtil {
    /**
     * Passes the single value, wrapped in a one-element array, to i_2.a.
     */
    public static List toSingletonList(Object id) {
        return i_2.a(new Object[]{id});
    }
}

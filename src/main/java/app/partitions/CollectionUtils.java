package app.partitions;

import androidx.camera.core.i_2;

import java.util.List;

public abstract class CollectionUtils {

    /**
     * Passes the three arguments to i_2.a as a single array, in argument order.
     */
    public static List listOf(Object obj, Object obj2, Object obj3) {
        return i_2.a(new Object[]{obj, obj2, obj3});
    }
}

package atws.activity.base;

import java.util.List;

public abstract class SingletonListUtil {
    public static List singletonList(Object object) {
        // The argument is passed inside a one-element array, so a null argument is still one array
        // element.
        return androidx.camera.core.i_2.a(new Object[]{object});
    }
}

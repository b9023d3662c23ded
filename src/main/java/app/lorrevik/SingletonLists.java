package app.lorrevik;

import androidx.camera.core.i_2;

import java.util.List;

public abstract class SingletonLists {

    public static List singletonList(Object element) {
        // The single element is wrapped in a one-element array before the call.
        return i_2.a(new Object[]{element});
    }
}

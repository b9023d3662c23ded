package atws.impact.contractdetails3.config;

import androidx.camera.core.i_2;

import java.util.List;

public abstract class SingletonLists {
    public static List singletonList(Object value) {
        // Passes the value as the only element of a new one-element array.
        return i_2.a(new Object[]{value});
    }
}

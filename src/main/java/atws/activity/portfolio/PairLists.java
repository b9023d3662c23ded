package atws.activity.portfolio;

import java.util.List;

public abstract class PairLists {
    /**
     * Passes both elements on, in argument order, inside a two-element array.
     */
    public static List of(Object o, Object o1) {
        return androidx.camera.core.i_2.a(new Object[]{o, o1});
    }
}

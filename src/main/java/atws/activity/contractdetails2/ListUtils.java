package atws.activity.contractdetails2;

import java.util.List;

public abstract class ListUtils {
    /**
     * Builds the two extra columns that every related-positions row gets.
     */
    public static List listOf(Object first, Object second) {
        return androidx.camera.core.i_2.a(new Object[]{first, second});
    }
}

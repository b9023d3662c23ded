package atws.shared.util;

import android.text.TextUtils;
import android.view.View;

/**
 * Shows views that have something to show.
 */
public class VisibilityUtil {
    /** Shows view when text isn't empty, else hides it (gone); returns whether it shows. */
    public static boolean showIfNotEmpty(View view, CharSequence text) {
        boolean show = !TextUtils.isEmpty(text);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        return show;
    }
}

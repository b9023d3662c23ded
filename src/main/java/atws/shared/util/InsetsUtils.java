package atws.shared.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps views clear of the system bars and the keyboard.
 */
public class InsetsUtils {
    /** Sets the bottom margin of view (pixels, at least 0) when it has margins. */
    public static void setBottomMargin(View view, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            int margin = Math.max(0, bottom);
            if (mlp.bottomMargin != margin) {
                mlp.bottomMargin = margin;
                view.setLayoutParams(mlp);
            }
        }
    }
}

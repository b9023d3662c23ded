package atws.shared.util;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

/**
 * Tooltips of small views (a long press, or hover, shows the text).
 */
public class TooltipUtils {
    /** Sets the tooltip of view to text; an empty text removes it. */
    public static void setTooltip(View view, CharSequence text) {
        TooltipCompat.setTooltipText(view, TextUtils.isEmpty(text) ? null : text);
    }
}

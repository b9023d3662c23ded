package atws.shared.util;

import android.view.View;
import android.view.ViewGroup;

import utils.ValuePair;

/**
 * Sets the size of a view from (width, height) pairs, where null leaves that side as it is.
 */
public class ViewSizeUtil {
    /**
     * @param minSize the least width and height (pixels)
     * @param size the width and height of the layout
     * @return whether anything changed (the view then needs a layout)
     */
    public static boolean updateSize(View view, ValuePair minSize, ValuePair size) {
        boolean changed = false;
        Integer minWidth = (Integer) minSize.first();
        Integer minHeight = (Integer) minSize.second();
        if (minWidth != null && view.getMinimumWidth() != minWidth) {
            view.setMinimumWidth(minWidth);
            changed = true;
        }
        if (minHeight != null && view.getMinimumHeight() != minHeight) {
            view.setMinimumHeight(minHeight);
            changed = true;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Integer width = (Integer) size.first();
        Integer height = (Integer) size.second();
        if (lp != null) {
            if (width != null && lp.width != width) {
                lp.width = width;
                changed = true;
            }
            if (height != null && lp.height != height) {
                lp.height = height;
                changed = true;
            }
            if (changed) {
                view.setLayoutParams(lp);
            }
        }
        return changed;
    }
}

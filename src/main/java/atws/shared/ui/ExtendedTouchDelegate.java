package atws.shared.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Taps in a larger area (in the parent's coordinates) act as taps on a small view, such as a
 * link button.
 */
public class ExtendedTouchDelegate extends TouchDelegate {
    public ExtendedTouchDelegate(Rect area, View target) {
        super(area, target);
    }
}

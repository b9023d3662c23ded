package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A scroll view that keeps its content's middle in view when its height changes. */
public class CenterScrollView extends ScrollView {
    public CenterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the view out again at its new height, then scrolls the content's middle to its middle. */
    public void refreshLayout() {
        requestLayout();
        post(() -> {
            if (getChildCount() > 0) {
                scrollTo(0, Math.max(0, (getChildAt(0).getHeight() - getHeight()) / 2));
            }
        });
    }
}

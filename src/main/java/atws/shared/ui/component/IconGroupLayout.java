package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of small icons; after its icons change, refresh shows the row only when an icon shows.
 */
public class IconGroupLayout extends LinearLayout {

    public IconGroupLayout(Context context) {
        super(context);
    }

    public IconGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconGroupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void refresh() {
        boolean any = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                any = true;
                break;
            }
        }
        setVisibility(any ? View.VISIBLE : View.GONE);
        requestLayout();
    }
}

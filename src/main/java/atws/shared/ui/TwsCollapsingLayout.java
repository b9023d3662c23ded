package atws.shared.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

/**
 * The collapsing header of a screen; it remembers whether it is expanded.
 */
public class TwsCollapsingLayout extends AppBarLayout {

    private boolean m_expanded = true;

    public TwsCollapsingLayout(Context context) {
        this(context, null);
    }

    public TwsCollapsingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, offset) -> m_expanded = offset == 0);
    }

    @Override
    public void setExpanded(boolean expanded, boolean animate) {
        m_expanded = expanded;
        super.setExpanded(expanded, animate);
    }

    public void setExpandedState(boolean expanded, boolean animate) {
        setExpanded(expanded, animate);
    }

    public boolean isExpanded() {
        return m_expanded;
    }
}

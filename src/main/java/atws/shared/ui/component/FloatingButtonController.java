package atws.shared.ui.component;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Keeps a screen's floating button clear of its bottom buttons panel and out of the way while the
 * content scrolls: it hides on a scroll and comes back once the scrolling has stopped for a moment.
 */
public class FloatingButtonController {
    /** How long the content must rest before the button shows again, ms. */
    public static final long SHOW_DELAY = 500L;

    private final FloatingActionButton m_button;
    private final View m_buttonsPanel;
    private final int m_areaHeight;
    private final int m_bottomOffset;
    private final View m_bottomAnchor;
    private final Runnable m_show = this::show;
    private int m_lastScrollY;

    public FloatingButtonController(FloatingActionButton button, View buttonsPanel, int areaHeight, int bottomOffset, View bottomAnchor) {
        m_button = button;
        m_buttonsPanel = buttonsPanel;
        m_areaHeight = areaHeight;
        m_bottomOffset = bottomOffset;
        m_bottomAnchor = bottomAnchor;
    }

    /** Places the button above the buttons panel (its area height) and the screen's bottom inset. */
    public void init() {
        if (m_button == null) {
            return;
        }
        ViewGroup.LayoutParams lp = m_button.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            int anchor = m_bottomAnchor != null ? m_bottomAnchor.getHeight() : 0;
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = m_areaHeight + m_bottomOffset + anchor;
            m_button.setLayoutParams(lp);
        }
        show();
    }

    /**
     * The content scrolled to scrollY: the button hides and shows again after SHOW_DELAY of rest;
     * stopped says the scroll has already ended (the button shows at once).
     */
    public void onScroll(boolean stopped, int scrollY) {
        if (m_button == null) {
            return;
        }
        m_button.removeCallbacks(m_show);
        if (stopped) {
            show();
        } else {
            if (scrollY != m_lastScrollY) {
                m_button.hide();
            }
            m_button.postDelayed(m_show, SHOW_DELAY);
        }
        m_lastScrollY = scrollY;
    }

    private void show() {
        // The button stays away while the buttons panel is hidden (the screen offers no trading).
        if (m_buttonsPanel == null || m_buttonsPanel.getVisibility() == View.VISIBLE) {
            m_button.show();
        }
    }
}

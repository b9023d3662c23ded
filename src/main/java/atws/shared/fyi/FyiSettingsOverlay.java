package atws.shared.fyi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A layer over the notification settings that shows a short text (a range bar's value) just
 * above the view it belongs to, for a moment.
 */
public class FyiSettingsOverlay extends FrameLayout {
    private static final long SHOW_MILLIS = 1500L;

    private final TextView m_tooltip;
    private final Runnable m_hide;

    public FyiSettingsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_tooltip = new TextView(context);
        m_tooltip.setVisibility(GONE);
        addView(m_tooltip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        m_hide = () -> m_tooltip.setVisibility(GONE);
    }

    /** Shows the text centred above the anchor; null hides it. */
    public void setTooltipText(View anchor, String text) {
        removeCallbacks(m_hide);
        if (text == null) {
            m_hide.run();
            return;
        }
        int[] overlay = new int[2];
        int[] at = new int[2];
        getLocationOnScreen(overlay);
        anchor.getLocationOnScreen(at);
        m_tooltip.setText(text);
        m_tooltip.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        m_tooltip.setX(at[0] - overlay[0] + (anchor.getWidth() - m_tooltip.getMeasuredWidth()) / 2f);
        m_tooltip.setY(at[1] - overlay[1] - m_tooltip.getMeasuredHeight());
        m_tooltip.setVisibility(VISIBLE);
        postDelayed(m_hide, SHOW_MILLIS);
    }
}

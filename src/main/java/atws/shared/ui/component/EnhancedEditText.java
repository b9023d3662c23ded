package atws.shared.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field that can hand its focus on: with a focus runnable, gaining focus runs it (an
 * order field then moves the focus to its own editor).
 */
public class EnhancedEditText extends AppCompatEditText {
    private Runnable m_focusRunnable;

    public EnhancedEditText(Context context) {
        super(context);
    }

    public EnhancedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFocusRunnable(Runnable focusRunnable) {
        m_focusRunnable = focusRunnable;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        Runnable runnable = m_focusRunnable;
        if (focused && runnable != null) {
            post(runnable);
        }
    }
}

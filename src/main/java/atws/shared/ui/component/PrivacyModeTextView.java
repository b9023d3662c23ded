package atws.shared.ui.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text that hides its value behind a mask while privacy mode is on. It keeps the real text, so
 * turning privacy mode off (refreshAll) shows it again.
 */
public class PrivacyModeTextView extends AppCompatTextView {

    private CharSequence m_realText;
    private BufferType m_bufferType = BufferType.NORMAL;
    private PrivacyDisplayMode m_displayMode = PrivacyDisplayMode.HIDE;
    private boolean m_updating;

    public PrivacyModeTextView(Context context) {
        super(context);
    }

    public PrivacyModeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivacyModeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (m_updating) {
            super.setText(text, type);
            return;
        }
        m_realText = text;
        m_bufferType = type;
        updatePrivacyMode();
    }

    /**
     * The value as set, not the mask.
     */
    public CharSequence getRealText() {
        return m_realText;
    }

    public void setDisplayMode(PrivacyDisplayMode mode) {
        m_displayMode = mode != null ? mode : PrivacyDisplayMode.NORMAL;
        updatePrivacyMode();
    }

    public void setPrivacyDisplayMode(PrivacyDisplayMode mode) {
        setDisplayMode(mode);
    }

    public PrivacyDisplayMode getDisplayMode() {
        return m_displayMode;
    }

    /**
     * Shows the value or the mask, as privacy mode is now.
     */
    public void updatePrivacyMode() {
        m_updating = true;
        try {
            super.setText(m_displayMode != null ? m_displayMode.getFormattedText(m_realText) : m_realText, m_bufferType);
        } finally {
            m_updating = false;
        }
    }

    /** Shows the value or the mask again, as privacy mode is now; true while the mask hides the value. */
    public boolean refreshPrivacyMode() {
        updatePrivacyMode();
        return m_displayMode != null && m_displayMode.isHidden();
    }

    /**
     * An account's number is private: a real account is masked while privacy mode is on; the hidden
     * (anonymous) account label shows as it is.
     */
    public static void bindAccount(PrivacyModeTextView view, account.Account account) {
        view.setDisplayMode(account != null && !account.isAnonymous() ? PrivacyDisplayMode.MASK : PrivacyDisplayMode.NORMAL);
    }

    /**
     * Sets text on view, masked when it is a PrivacyModeTextView and privacy mode is on.
     */
    public static void updatePrivacyMode(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Every privacy text in the activity shows or hides its value again.
     */
    public static void refreshAll(Activity activity) {
        if (activity != null) {
            refresh(activity.getWindow().getDecorView());
        }
    }

    public static void updateAll(Activity activity) {
        refreshAll(activity);
    }

    /**
     * Privacy mode changed: the texts of the context's activity follow.
     */
    public static void applyPrivacy(Context context) {
        Context c = context;
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity) {
            refreshAll((Activity) c);
        }
    }

    private static void refresh(View root) {
        List<View> stack = new ArrayList<>();
        stack.add(root);
        while (!stack.isEmpty()) {
            View v = stack.remove(stack.size() - 1);
            if (v instanceof PrivacyModeTextView) {
                ((PrivacyModeTextView) v).updatePrivacyMode();
            } else if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    stack.add(g.getChildAt(i));
                }
            }
        }
    }
}

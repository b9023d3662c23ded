package atws.shared.ui.component;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.app.R;

/**
 * A notice at the top of a screen's content (a bulletin): its text, an action (or a button that
 * lists several), "more info" and dismiss. It goes by itself after its duration (ms), unless the
 * duration is LENGTH_INDEFINITE.
 */
public class NoticeBar {
    /** Stays until dismissed (as a Snackbar's). */
    public static final int LENGTH_INDEFINITE = -2;
    /** How long a notice shows, ms. */
    public static final int defaultDuration = 8000;

    private final ViewGroup m_parent;
    private final View m_view;
    private final int m_duration;
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    private NoticeBar(ViewGroup parent, int duration, boolean simpleActions, boolean simpleCaption) {
        m_parent = parent;
        m_duration = duration;
        m_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_bar, parent, false);
        // Long action captions get a row each.
        ((LinearLayout) m_view.findViewById(R.id.notice_buttons)).setOrientation(simpleCaption ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
    }

    /**
     * @param simpleActions at most one action (else an "actions" button lists them)
     * @param simpleCaption the action captions are short (one row of buttons)
     */
    public static NoticeBar make(ViewGroup parent, int duration, boolean simpleActions, boolean simpleCaption) {
        return new NoticeBar(parent, duration, simpleActions, simpleCaption);
    }

    public View getView() {
        return m_view;
    }

    public void setText(CharSequence text) {
        ((TextView) m_view.findViewById(R.id.notice_text)).setText(text);
    }

    /** A dismiss button (caption, or "Dismiss") when show is set. */
    public void setDismissAction(boolean show, String caption) {
        Button dismiss = m_view.findViewById(R.id.notice_dismiss);
        dismiss.setVisibility(show ? View.VISIBLE : View.GONE);
        dismiss.setText(TextUtils.isEmpty(caption) ? m_view.getContext().getString(R.string.NOTICE_DISMISS) : caption);
        dismiss.setOnClickListener(v -> dismiss());
    }

    /** The one action: the notice closes after it ran. */
    public void setAction(String caption, View.OnClickListener listener) {
        Button action = m_view.findViewById(R.id.notice_action);
        action.setVisibility(View.VISIBLE);
        action.setText(caption);
        action.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    /** The button that lists several actions. */
    public void setActionsClickListener(View.OnClickListener listener) {
        Button actions = m_view.findViewById(R.id.notice_actions);
        actions.setVisibility(View.VISIBLE);
        actions.setOnClickListener(v -> {
            dismiss();
            listener.onClick(v);
        });
    }

    public void show() {
        // "More info" shows when the caller gave it something to open.
        View moreInfo = m_view.findViewById(R.id.bulletin_more_info);
        moreInfo.setVisibility(moreInfo.hasOnClickListeners() ? View.VISIBLE : View.GONE);
        if (m_view.getParent() == null) {
            ViewGroup.LayoutParams lp = m_parent instanceof FrameLayout
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP)
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (m_parent instanceof FrameLayout) {
                m_parent.addView(m_view, lp);
            } else {
                m_parent.addView(m_view, 0, lp);
            }
        }
        if (m_duration > 0) {
            m_handler.postDelayed(this::dismiss, m_duration);
        }
    }

    public void dismiss() {
        m_handler.removeCallbacksAndMessages(null);
        if (m_view.getParent() == m_parent) {
            m_parent.removeView(m_view);
        }
    }

    public boolean isShown() {
        return m_view.getParent() != null;
    }
}

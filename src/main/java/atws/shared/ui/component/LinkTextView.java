package atws.shared.ui.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text whose links (the &lt;a&gt; parts of its HTML) are clickable. With a link action set, a
 * click on a link runs the action instead of opening the link's address (or before it, when the
 * action doesn't replace it).
 */
public class LinkTextView extends AppCompatTextView {

    private Runnable m_linkAction;
    private boolean m_replacesUrl = true;

    public LinkTextView(Context context) {
        super(context);
        enableLinks();
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableLinks();
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enableLinks();
    }

    /**
     * Links react to clicks.
     */
    public void enableLinks() {
        setMovementMethod(LinkMovementMethod.getInstance());
        setLinksClickable(true);
    }

    public void prepareLinks() {
        enableLinks();
        setText(getText(), BufferType.SPANNABLE);
    }

    /**
     * A click on a link runs action; with replacesUrl the link's address is not opened.
     */
    public void setLinkAction(Runnable action, boolean replacesUrl) {
        m_linkAction = action;
        m_replacesUrl = replacesUrl;
        setText(getText(), BufferType.SPANNABLE);
    }

    public void setLinkClickAction(Runnable action, boolean replacesUrl) {
        setLinkAction(action, replacesUrl);
    }

    public void setLinkClickListener(Runnable action, boolean replacesUrl) {
        setLinkAction(action, replacesUrl);
    }

    public void setOnLinkClickListener(Runnable action, boolean replacesUrl) {
        setLinkAction(action, replacesUrl);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(m_linkAction != null ? wrapLinks(text) : text, m_linkAction != null ? BufferType.SPANNABLE : type);
    }

    private CharSequence wrapLinks(CharSequence text) {
        if (!(text instanceof Spanned)) {
            return text;
        }
        Spannable s = new SpannableString(text);
        for (URLSpan url : s.getSpans(0, s.length(), URLSpan.class)) {
            int start = s.getSpanStart(url);
            int end = s.getSpanEnd(url);
            int flags = s.getSpanFlags(url);
            s.removeSpan(url);
            s.setSpan(new ActionSpan(url), start, end, flags);
        }
        return s;
    }

    private final class ActionSpan extends ClickableSpan {
        private final URLSpan m_url;

        ActionSpan(URLSpan url) {
            m_url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            Runnable action = m_linkAction;
            if (action != null) {
                action.run();
            }
            if (!m_replacesUrl || action == null) {
                m_url.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
        }
    }
}

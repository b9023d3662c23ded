package atws.shared.ui.component;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.function.Consumer;

/**
 * Makes the links of a text view run an action when clicked (and, unless the action replaces it,
 * open their address too).
 */
public class LinkTextHelper {
    private final TextView m_textView;

    public LinkTextHelper(TextView textView) {
        m_textView = textView;
    }

    /** Applies action to the links of the view's current text. */
    public void setOnLinkClick(Runnable action, boolean replacesUrl) {
        m_textView.setMovementMethod(LinkMovementMethod.getInstance());
        m_textView.setLinksClickable(true);
        m_textView.setText(wrapLinks(m_textView.getText(), action, replacesUrl), TextView.BufferType.SPANNABLE);
    }

    /** text with its address links replaced by links that run action. */
    public static CharSequence wrapLinks(CharSequence text, Runnable action, boolean replacesUrl) {
        return wrapLinks(text, action == null ? null : url -> action.run(), replacesUrl);
    }

    /** text with its address links replaced by links that hand their address to handler. */
    public static CharSequence wrapLinks(CharSequence text, Consumer<String> handler, boolean replacesUrl) {
        if (!(text instanceof Spanned)) {
            return text;
        }
        Spannable s = new SpannableString(text);
        for (URLSpan url : s.getSpans(0, s.length(), URLSpan.class)) {
            int start = s.getSpanStart(url);
            int end = s.getSpanEnd(url);
            int flags = s.getSpanFlags(url);
            s.removeSpan(url);
            s.setSpan(new ActionSpan(url, handler, replacesUrl), start, end, flags);
        }
        return s;
    }

    private static final class ActionSpan extends ClickableSpan {
        private final URLSpan m_url;
        private final Consumer<String> m_action;
        private final boolean m_replacesUrl;

        ActionSpan(URLSpan url, Consumer<String> action, boolean replacesUrl) {
            m_url = url;
            m_action = action;
            m_replacesUrl = replacesUrl;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (m_action != null) {
                m_action.accept(m_url.getURL());
            }
            if (!m_replacesUrl || m_action == null) {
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

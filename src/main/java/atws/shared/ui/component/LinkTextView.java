package atws.shared.ui.component;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.function.Consumer;

/**
 * A text whose links (the &lt;a&gt; parts of its HTML) are clickable. With a link action set, a
 * click on a link runs the action instead of opening the link's address (or before it, when the
 * action doesn't replace it).
 */
public class LinkTextView extends AppCompatTextView {

    private Consumer<String> m_linkAction;
    private boolean m_replacesUrl = true;
    private CharSequence m_rawText;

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
        setLinkClickHandler(action == null ? null : url -> action.run(), replacesUrl);
    }

    /**
     * A click on a link hands the link's address to handler; with replacesUrl the address is not opened.
     */
    public void setLinkClickHandler(Consumer<String> handler, boolean replacesUrl) {
        m_linkAction = handler;
        m_replacesUrl = replacesUrl;
        setText(m_rawText != null ? m_rawText : getText(), BufferType.SPANNABLE);
    }

    public void setClickAction(Runnable action, boolean replacesUrl) {
        setLinkAction(action, replacesUrl);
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
        m_rawText = text;
        super.setText(m_linkAction != null ? LinkTextHelper.wrapLinks(text, m_linkAction, m_replacesUrl) : text, m_linkAction != null ? BufferType.SPANNABLE : type);
    }
}

package atws.shared.web;

import android.webkit.WebView;

import common.StringUtils;
import utils.TaggedLogger;

/** A chrome client for a page opened with a context: the context's title wins over the page's own. */
public class WebAppChromeClient extends LoggingWebChromeClient {
    private final WebAppContext m_context;

    public WebAppChromeClient(WebAppProcessor processor, WebAppContext context) {
        super(processor, new TaggedLogger("WebAppChromeClient"));
        m_context = context;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (m_context == null || StringUtils.isEmpty(m_context.getTitle())) {
            super.onReceivedTitle(view, title);
        }
    }
}

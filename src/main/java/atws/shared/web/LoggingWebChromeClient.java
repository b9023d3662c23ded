package atws.shared.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import common.ILogger;

/** The chrome client of a web app page: logs the page's console, passes its title and progress to the processor. */
public class LoggingWebChromeClient extends WebChromeClient {
    public final WebAppProcessor processor;
    public final ILogger logger;

    public LoggingWebChromeClient(WebAppProcessor processor, ILogger logger) {
        this.processor = processor;
        this.logger = logger;
    }

    public String getClientName() {
        return getClass().getSimpleName();
    }

    public String getLogTag() {
        return getClientName();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        logger.log(getLogTag() + " console: " + message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")", true);
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        processor.showTitle(title);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        processor.onProgress(newProgress);
    }
}

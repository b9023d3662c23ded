package atws.activity.melneno.restapiwebapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import atws.activity.melneno.WebDrivenFragmentHost;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.LoggingWebChromeClient;
import atws.shared.web.WebAppProcessor;
import atws.shared.web.WebAppSession;

import common.ILogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melneno.WebDrivenRequest;

import org.json.JSONObject;

import utils.TaggedLogger;

/**
 * Runs a web app page in its host's web view. The page talks to the app through the JavaScript interface "$app"
 * (for web app types with JSI and for server-driven pages): $app.postMessage(json) hands a message to the host's subscription,
 * $app.handleURLOpen(url) asks the app to open a link. The app answers by dispatching a message event with the
 * JSON text to the page's window. When a page has loaded, the init scripts run: they tell the page the features the
 * app supports (window.$appFeatures).
 */
public class RestWebAppProcessor implements WebAppProcessor {
    public static final String JS_INTERFACE = "$app";

    protected final WebDrivenFragmentHost host;
    private final Map<String, ?> m_features;
    private final Map<String, ?> m_params;
    private final ILogger m_logger;
    private final MessageSource m_messageSource = new MessageSource();
    private WebView m_webView;
    private WebAppSession m_session;
    private int m_loads;
    public WebChromeClient chromeClient;

    public RestWebAppProcessor(WebDrivenFragmentHost host) {
        this(host, null, null);
    }

    /**
     * @param features what the page is told the app supports (name to value)
     * @param params   the page's start parameters (name to value), handed to the page once its
     *                 web view is ready (onWebViewReady)
     */
    public RestWebAppProcessor(WebDrivenFragmentHost host, Map<String, ?> features, Map<String, ?> params) {
        this.host = host;
        m_features = features;
        m_params = params;
        m_logger = new TaggedLogger(getProcessorName());
    }

    public static RestWebAppProcessor create(WebDrivenFragmentHost host) {
        return new RestWebAppProcessor(host);
    }

    public static RestWebAppProcessor create(WebDrivenFragmentHost host, Map<String, ?> features, Map<String, ?> params) {
        return new RestWebAppProcessor(host, features, params);
    }

    public static RestWebAppProcessor createProcessor(WebDrivenFragmentHost host, Map<String, ?> features, Map<String, ?> params) {
        return create(host, features, params);
    }

    public String getProcessorName() {
        return "RestWebAppProcessor";
    }

    public ILogger logger() {
        return m_logger;
    }

    // ---- the web view ----

    public WebView getWebView() {
        return m_webView;
    }

    public void setWebView(WebView webView) {
        m_webView = webView;
        if (webView == null) {
            return;
        }
        configureWebView(webView);
        webView.setWebViewClient(createWebViewClient());
        chromeClient = createChromeClient();
        webView.setWebChromeClient(chromeClient);
        WebDrivenSubscription subscription = host.getSubscription();
        if (host.getWebAppType().hasJsInterface() || (subscription != null && subscription.getCommandType() != null)) {
            webView.addJavascriptInterface(new JsBridge(), JS_INTERFACE);
        }
        onWebViewReady(webView);
    }

    /** The web view is set up (settings, clients, bridge); processors that hand the page more do it here. */
    public void onWebViewReady(WebView webView) {
    }

    /** The screen the processor works for. */
    public WebDrivenFragmentHost getOwner() {
        return host;
    }

    /** The page's start parameters (null: none). */
    public Map<String, ?> getParams() {
        return m_params;
    }

    public void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public WebViewClient createWebViewClient() {
        return new WebAppWebViewClient();
    }

    public WebChromeClient createChromeClient() {
        return new LoggingWebChromeClient(this, m_logger);
    }

    public boolean isWebViewReady() {
        return m_webView != null;
    }

    public WebAppSession getSession() {
        return m_session;
    }

    /** Loads the page of the request in the web view. */
    public void load(WebDrivenRequest request) {
        WebView webView = m_webView;
        if (webView != null && !request.isForceReload() && request.getUrl().equals(webView.getUrl()) && m_session != null) {
            return; // shows it already
        }
        load(request.getUrl());
    }

    public void load(String url) {
        WebView webView = m_webView;
        if (webView == null) {
            m_logger.warning(".load: no web view for " + url);
            return;
        }
        WebDrivenSubscription subscription = host.getSubscription();
        String sessionId = subscription != null ? subscription.getSessionId() : null;
        m_session = new WebAppSession(sessionId != null ? sessionId : getProcessorName() + "#" + (++m_loads), url);
        webView.loadUrl(url);
    }

    /** Who else hears the messages to and from the page (the debug screen shows them). */
    public MessageSource getMessageSource() {
        return m_messageSource;
    }

    /** Hands each message to and from the page to its listeners (loggers). */
    public static class MessageSource {
        private final List<ILogger> m_listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

        public void addListener(ILogger listener) {
            m_listeners.add(listener);
        }

        public void removeListener(ILogger listener) {
            m_listeners.remove(listener);
        }

        public void onMessage(String text) {
            for (ILogger listener : m_listeners) {
                listener.log(text);
            }
        }
    }

    /** Sends a message (JSON text) to the page; false without a web view. */
    public boolean sendMessage(String message) {
        WebView webView = m_webView;
        if (webView == null) {
            return false;
        }
        m_messageSource.onMessage("-> " + message);
        webView.evaluateJavascript(buildScript(message), null);
        return true;
    }

    /** The script that hands a message (JSON text) to the page: a message event on its window. */
    public String buildScript(String jsonData) {
        return "window.dispatchEvent(new MessageEvent('message',{data:" + JSONObject.quote(jsonData) + "}));";
    }

    /** What runs in the page once it has loaded: the app's features for the page. */
    public List<String> getInitScripts() {
        List<String> scripts = new ArrayList<>();
        if (m_features != null && !m_features.isEmpty()) {
            scripts.add("window.$appFeatures = " + new JSONObject(m_features) + ";");
        }
        return scripts;
    }

    /** The status of the page's load: null while it loads, 200 when it loaded, the error code when it failed. */
    public void onStatusChanged(Integer status) {
    }

    /** A request the page makes and waits for (script text: a JSON message); its answer, or "undefined". */
    public String evaluateScript(String script) {
        WebDrivenSubscription subscription = host.getSubscription();
        return subscription != null ? subscription.runScript(script) : "undefined";
    }

    @Override
    public void showTitle(String title) {
        Activity activity = host.getActivity();
        if (activity != null && title != null) {
            activity.runOnUiThread(() -> host.showTitle(title));
        }
    }

    @Override
    public void onProgress(int percent) {
        if (host.shouldShowProgress()) {
            BaseUIUtil.setVisibleOrGone(host.getProgressBar(), percent < 100);
        }
    }

    /** The screen hides: the page stops its timers and media. */
    public void pause() {
        if (m_webView != null) {
            m_webView.onPause();
        }
    }

    public void resume() {
        if (m_webView != null) {
            m_webView.onResume();
        }
    }

    public void release() {
        WebView webView = m_webView;
        m_webView = null;
        if (webView != null) {
            webView.removeJavascriptInterface(JS_INTERFACE);
            webView.setWebChromeClient(null);
        }
    }

    /** The page's side of the app: what it may call on "$app". */
    public class JsBridge {
        @JavascriptInterface
        public void postMessage(String message) {
            m_messageSource.onMessage("<- " + message);
            WebDrivenSubscription subscription = host.getSubscription();
            if (subscription != null) {
                subscription.onWebAppMessage(message);
            } else {
                m_logger.warning(".postMessage without subscription: " + message);
            }
        }

        @JavascriptInterface
        public String evaluateScript(String script) {
            return RestWebAppProcessor.this.evaluateScript(script);
        }

        @JavascriptInterface
        public void handleURLOpen(String url) {
            Activity activity = host.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> host.canHandleUrl(url));
            }
        }
    }

    /** Links stay in the page unless the app takes them; loading ends run the init scripts and tell the subscription. */
    public class WebAppWebViewClient extends WebViewClient {
        private boolean m_mainFrameFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return request.isForMainFrame() && host.canHandleUrl(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            m_mainFrameFailed = false;
            onStatusChanged(null);
            if (host.shouldShowProgress()) {
                BaseUIUtil.setVisibleOrGone(host.getProgressBar(), true);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (m_mainFrameFailed) {
                return;
            }
            onStatusChanged(200);
            for (String script : getInitScripts()) {
                view.evaluateJavascript(script, null);
            }
            WebDrivenSubscription subscription = host.getSubscription();
            if (subscription != null && !host.getWebAppType().waitsForReadyMessage()) {
                subscription.onPageLoaded(url, 200);
            }
            WebDrivenSubscription.showWebView(true, host);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame()) {
                WebDrivenSubscription subscription = host.getSubscription();
                String text = String.valueOf(error.getDescription());
                m_logger.err(".onReceivedError " + error.getErrorCode() + " " + text);
                m_mainFrameFailed = true;
                onStatusChanged(error.getErrorCode());
                if (subscription != null) {
                    subscription.shouldHandleMessage(error.getErrorCode(), text);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            m_logger.err(".onReceivedSslError " + error);
            handler.cancel();
        }
    }
}

/*
 * Tracks one web page preload in a WebView and reports its end once through a callback.
 * startPreload records the start time and arms a 10-second timer. After each finished page load, a
 * script is injected that defines sendToNativeApp, which stringifies data and calls $app.sendJSON.
 * A telemetry message whose data says "mounted", a load error, or the timeout each end the
 * preload. An atomic flag lets the callback fire at most once, and it receives a message only in
 * the timeout case.
 */
package app.attrs;

import common.ILogger;
import common.StringUtils;

import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import atws.shared.app.BaseTwsPlatform;
import atws.shared.util.BaseUIUtil;
import atws.shared.web.WebUtils;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import utils.OptionalValue;
import utils.TaggedLogger;

public class PreloadWebViewClient extends WebViewClient {

    public final Callback callback;
    public final ILogger log = new TaggedLogger("PreloadWebViewClient.");
    /**
     * A cancelled Timer rejects later schedule calls, so startPreload can arm the timeout only
     * until the first finish or timeout.
     */
    public final Timer timer = new Timer();
    public long startTime;
    public boolean isMounted;
    /**
     * Set by whichever finish path runs first. getAndSet keeps the timer thread and page events
     * from both reporting.
     */
    private final AtomicBoolean finished = new AtomicBoolean();

    public PreloadWebViewClient(Callback callback) {
        this.callback = callback;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Returning null lets the WebView load each request normally; this override only logs the
        // URL.
        log.debug("shouldInterceptRequest " + request.getUrl().toString());
        return null;
    }

    /**
     * Inject javascript code to the current view.
     */
    public final void injectScript(WebView view) {
        WebUtils.injectScripts(view, Collections.singletonList("javascript:function sendToNativeApp(data) {var str = JSON.stringify(data); console.debug('sendToNativeApp data: '+ str); $app.sendJSON(str); }"), OptionalValue.empty(), log);
    }

    /**
     * Called when the preload process finished.
     */
    public final void finishPreload() {
        // A second call returns here, so the duration log, timer cancel and callback happen only
        // for the first finish.
        if (finished.getAndSet(true)) return;
        log.info("preLoadFinished duration: " + (System.currentTimeMillis() - startTime) + " ms", true);
        timer.cancel();
        if (callback != null) callback.onFinished(null);
    }

    /**
     * Called to start preload process.
     */
    public void startPreload() {
        log.info("Preload started", true);
        startTime = System.currentTimeMillis();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside the task ends the timer thread, since this is its only
                // task.
                timer.cancel();
                // With a null callback the flag is left untouched, so a later finishPreload still
                // logs and cancels.
                if (callback != null && !finished.getAndSet(true)) {
                    log.error(" predownload finished by timeout. Timeout: 10000 ms");
                    callback.onFinished(" predownload finished by timeout. Timeout: 10000 ms");
                }
            }
        };
        // Fires once after 10000 ms unless finishPreload cancels the timer first.
        timer.schedule(task, 10000L);
    }

    @JavascriptInterface
    public void sendJSON(String rawData) {
        log.info("sendJSON rawData = " + rawData, true);
        processMessage(rawData);
    }

    /*
        Process msg from web app and check if it is mounted.
     */
    public void processMessage(String rawData) {
        // Once mounted, later messages are ignored without being parsed.
        if (!isMounted) {
            try {
                JSONObject msg = new JSONObject(rawData);
                // Expected shape is {"action":"web_app_telemetry","data":{"a":"mounted"}}; a
                // missing key never matches, so other messages fall through.
                if (StringUtils.areEqual("web_app_telemetry", msg.optString("action"))) {
                    JSONObject data = msg.optJSONObject("data");

                    if (data != null && StringUtils.areEqual("mounted", data.optString("a"))) {
                        isMounted = true;
                        finishPreload();
                    }
                }
            } catch (JSONException rawDataParseError) {
                // Malformed JSON is only logged; it does not end the preload.
                rawDataParseError.printStackTrace();
                log.error("processMessageFromWebApp error parse to JSON rawData = " + rawData);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        log.info("onPageFinished URL: " + BaseUIUtil.buildSymbolText(url), true);
        super.onPageFinished(view, url);
        // Each finished page load gets the script injected again, through a post to the platform.
        BaseTwsPlatform.post(() -> injectScript(view));
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        log.error("onReceivedError. Error occured on request URL: " + request.getUrl().toString());
        // Any reported resource error ends the preload early, and the callback receives a null
        // message.
        finishPreload();
    }

    public interface Callback {
        void onFinished(String err);
    }
}

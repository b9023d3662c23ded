package atws.shared.ui.component;

import android.content.Context;
import android.webkit.WebSettings;

import atws.shared.app.BaseApp;

import utils.Logger;

/**
 * Whether the system's WebView works on this device: init (at the start) loads it once; screens
 * that need it (cookies, web pages) check isInitialized.
 */
public class GuardedWebView {
    private static volatile boolean s_initialized;

    public static void init() {
        Context context = BaseApp.instance();
        if (context == null || s_initialized) {
            return;
        }
        try {
            WebSettings.getDefaultUserAgent(context);
            s_initialized = true;
        } catch (RuntimeException e) {
            Logger.err("No WebView on this device", e);
        }
    }

    public static boolean isInitialized() {
        return s_initialized;
    }
}

package atws.shared.web;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.attrs.PreloadWebViewClient;

import atws.shared.app.BaseTwsPlatform;

import java.util.Map;

import common.StringUtils;

import utils.ResultCallback;

/**
 * Opens a web app off screen so that it is ready when shown: its cookies are set for the host, the page
 * (host + path, and #hash) loads in a web view of its own, and the callback hears when the page says it is
 * mounted (the page's URL), or the load error or timeout (PreloadWebViewClient).
 */
public class WebAppOpener {

    public static void open(Context context, String host, String path, String hash, Map camelCasedCookies, Map cookies, ResultCallback callback) {
        String url = host + StringUtils.nullToEmpty(path) + (StringUtils.isEmpty(hash) ? "" : "#" + hash);
        CookieManager cookieManager = CookieManager.getInstance();
        setCookies(cookieManager, host, camelCasedCookies);
        setCookies(cookieManager, host, cookies);
        BaseTwsPlatform.post(() -> {
            WebView view = new WebView(context);
            view.getSettings().setJavaScriptEnabled(true);
            PreloadWebViewClient client = new PreloadWebViewClient(error -> {
                if (error == null) {
                    callback.onSuccess(url);
                } else {
                    callback.onFailure(error);
                }
            });
            view.addJavascriptInterface(client, "$app");
            view.setWebViewClient(client);
            client.startPreload();
            view.loadUrl(url);
        });
    }

    private static void setCookies(CookieManager cookieManager, String host, Map cookies) {
        if (cookies != null) {
            for (Object entry : cookies.entrySet()) {
                Map.Entry cookie = (Map.Entry) entry;
                cookieManager.setCookie(host, cookie.getKey() + "=" + cookie.getValue());
            }
        }
    }
}

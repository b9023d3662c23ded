package atws.shared.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import utils.Logger;

/**
 * Reads the web app of a screen from its arguments or intent extras (a WebAppContext under
 * WEB_APP_DATA), and helps screens that show HTML in a WebView: a layout with a WebView inflates
 * only where the system's WebView works, so inflation reports whether it did.
 */
public class WebAppArgsReader {
    /** The key of the screen's WebAppContext in arguments and intent extras. */
    public static final String WEB_APP_DATA = "atws.activity.webapp.url.data";

    // ---- web app arguments ----

    /** The WebAppContext in the bundle, or null (also for a null bundle). */
    public static <T extends Parcelable> T read(Bundle bundle) {
        return bundle != null ? bundle.<T>getParcelable(WEB_APP_DATA) : null;
    }

    public static <T extends Parcelable> T readContext(Bundle bundle) {
        return read(bundle);
    }

    public static <T extends Parcelable> T readWebAppContext(Bundle bundle) {
        return read(bundle);
    }

    public static <T extends Parcelable> T readArgs(Bundle bundle) {
        return read(bundle);
    }

    public static <T extends Parcelable> T fromBundle(Bundle bundle) {
        return read(bundle);
    }

    public static <T extends Parcelable> T fromExtras(Bundle extras) {
        return read(extras);
    }

    public static <T extends Parcelable> T fromArguments(Bundle arguments) {
        return read(arguments);
    }

    // ---- layouts with a WebView ----

    /**
     * Inflates the layout. When the WebView in it can't be made (no working WebView on the
     * device) the pair holds false and a plain message view instead.
     */
    public static Pair<Boolean, View> inflatePair(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToRoot) {
        return inflateWebViewLayout(inflater, layoutId, parent, attachToRoot, true, true);
    }

    public static Pair<Boolean, View> inflateWithFlag(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToRoot) {
        return inflatePair(inflater, layoutId, parent, attachToRoot);
    }

    /**
     * @param showError on failure, a view that says the content can't be shown (else an empty one)
     * @param logError on failure, the error goes to the log
     */
    public static Pair<Boolean, View> inflateWebViewLayout(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToRoot, boolean showError, boolean logError) {
        try {
            return new Pair<>(true, inflater.inflate(layoutId, parent, attachToRoot));
        } catch (RuntimeException e) {
            if (logError) {
                Logger.err("WebAppArgsReader: no WebView for layout " + layoutId, e);
            }
            TextView message = new TextView(inflater.getContext());
            message.setGravity(Gravity.CENTER);
            if (showError) {
                message.setText("This content can't be shown on this device.");
            }
            return new Pair<>(false, message);
        }
    }

    /** A new WebView in the context of root, or null where there is none. */
    public static WebView createWebView(View root) {
        try {
            return new WebView(root.getContext());
        } catch (RuntimeException e) {
            Logger.err("WebAppArgsReader: no WebView", e);
            return null;
        }
    }

    // ---- HTML ----

    /** A style element with the theme's text, background and link colours. */
    public static String getStyleSheet(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary, android.R.attr.colorBackground, android.R.attr.textColorLink});
        try {
            return "<style>body{color:" + cssColor(a.getColor(0, 0xFF000000)) + ";background-color:" + cssColor(a.getColor(1, 0xFFFFFFFF))
                    + ";margin:8px;}a{color:" + cssColor(a.getColor(2, 0xFF1E5AA8)) + ";}</style>";
        } finally {
            a.recycle();
        }
    }

    private static String cssColor(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }

    public static String buildHtml(String content, String inlineStyle) {
        return "<html><head>" + (inlineStyle != null ? inlineStyle : "") + "</head><body>" + (content != null ? content : "") + "</body></html>";
    }

    /** content in a page styled like the app. */
    public static String buildContent(Context context, String content) {
        return prepareHtml(buildHtml(content, getStyleSheet(context)));
    }

    /** A complete page, sized for the screen. */
    public static String prepareHtml(String html) {
        String page = html != null ? html : "";
        if (!page.toLowerCase().contains("<html")) {
            page = "<html><head></head><body>" + page + "</body></html>";
        }
        String viewport = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";
        if (!page.contains("name=\"viewport\"")) {
            int head = page.toLowerCase().indexOf("<head>");
            page = head >= 0 ? page.substring(0, head + 6) + viewport + page.substring(head + 6) : viewport + page;
        }
        return page;
    }

    public static void loadContent(WebView webView, String html) {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        }
    }

    /** The text of a theme attribute (a string or a string resource), or null. */
    public static String resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.string != null) {
            return value.string.toString();
        }
        return null;
    }

    /** body with the style sheet at styleSheetUri (the theme's), when there is one. */
    public static String processBody(String body, String styleSheetUri) {
        String text = body != null ? body : "";
        if (styleSheetUri == null || styleSheetUri.isEmpty()) {
            return text;
        }
        return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + styleSheetUri + "\">" + text;
    }
}

package atws.shared.web;

import android.webkit.WebView;

import common.ILogger;

import java.util.List;

import utils.OptionalValue;

/** Scripts run in a web view's page. */
public class WebUtils {

    /** Runs each script ("javascript:..." or plain code) in the page; onDone (a Runnable, when present) runs after the last. */
    public static void injectScripts(WebView view, List<String> scripts, OptionalValue onDone, ILogger log) {
        for (String script : scripts) {
            String code = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
            log.debug("injectScripts " + code);
            view.evaluateJavascript(code, null);
        }
        onDone.ifPresent((Runnable r) -> r.run());
    }
}

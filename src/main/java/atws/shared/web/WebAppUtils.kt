package atws.shared.web

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import atws.activity.base.ToolbarUpdater
import org.json.JSONObject
import utils.OptionalValue
import utils.Logger

/** Helpers of the web-app screens for their web views. */
class WebAppUtils {

    /** The page's start parameters as the page reads them: $appParams.get() gives their JSON text. */
    class ParamsBridge(private val json: String) {
        @JavascriptInterface
        fun get(): String = json
    }

    companion object {
        const val PARAMS_INTERFACE = "\$appParams"

        private var warmView: WebView? = null

        /** Once the impact home page's view exists: the web engine starts, so the first web app opens at once. */
        @JvmStatic
        fun initialize(host: ToolbarUpdater?) = preload(host)

        /** Before a web app with an account selector shows: one web view on the app's context starts the engine, if none has yet. */
        @JvmStatic
        fun preload(host: ToolbarUpdater?) {
            if (warmView == null && host is Context) warmView = WebView(host.applicationContext)
        }

        /**
         * Hands a screen's start parameters (name to value) to the page of its web view. The bridge
         * stays through the page's loads, so the parameters can be handed on before the page is loaded;
         * onDone (a Runnable, when present) runs after.
         */
        @JvmStatic
        fun injectParams(webView: WebView, owner: Any?, onDone: OptionalValue, params: Map<String, *>?) {
            val json = JSONObject(params ?: emptyMap<String, Any?>()).toString()
            Logger.debug("WebAppUtils.injectParams for $owner: $json")
            webView.addJavascriptInterface(ParamsBridge(json), PARAMS_INTERFACE)
            onDone.ifPresent { r: Runnable -> r.run() }
        }
    }
}

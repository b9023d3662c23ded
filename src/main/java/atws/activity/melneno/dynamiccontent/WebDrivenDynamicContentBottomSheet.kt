/*
 * Shows a bottom sheet with a title and an HTML body, both passed in through the fragment
 * arguments. show packs the title and body into a Bundle and displays the sheet. onViewCreated
 * reads them back, locks down the WebView, and then loads the body after WebAppArgsReader has
 * processed it. The inner client hides the progress view and reveals the WebView once the page
 * finishes, and it sends each link tap to BaseClient.confirmLoginName instead of navigating.
 */
package atws.activity.melneno.dynamiccontent

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.shared.app.BaseClient
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.WebAppArgsReader

/**
 * A bottom sheet showing a title and dynamically provided HTML content in a locked-down WebView
 */
class WebDrivenDynamicContentBottomSheet : TwsBottomSheetDialogFragment() {

    /**
     * Set in onViewCreated and null before then, so every use goes through a safe call.
     */
    private var webView: WebView? = null
    private var progressView: View? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(2131625599, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing title argument sets the text to null, which leaves the title empty.
        view.requireViewById<TextView>(R.id.sheet_title).text = arguments?.getString(ARG_TITLE)
        webView = view.requireViewById(R.id.sheet_web_view)
        progressView = view.requireViewById<View>(R.id.progress_layout)
        // Runs before loadBody so that the client and the restricted settings are already in place
        // for the first load.
        configureWebView()
        // A missing body becomes an empty string, so loadBody always gets a non-null value.
        loadBody(body = arguments?.getString(ARG_BODY).orEmpty())
    }

    private fun loadBody(body: String) {
        // The resolved template may be null; it is handed as is to processBody.
        val uriTemplate: String? = WebAppArgsReader.resolveAttribute(requireContext(), 2130968738)
        val processedBody = WebAppArgsReader.processBody(body, uriTemplate)
        // With a null base URL the content is loaded as inline data, with no page origin behind
        // it.
        webView?.loadDataWithBaseURL(null, WebAppArgsReader.prepareHtml(processedBody), "text/html", "UTF-8", null)
    }

    private fun configureWebView() {
        webView?.apply {
            webViewClient = BottomSheetWebViewClient()
            // Consuming the long click and clearing isLongClickable suppresses long-press
            // selection.
            setOnLongClickListener { true }
            isLongClickable = false
            isHapticFeedbackEnabled = false
            settings.apply {
                javaScriptEnabled = false
                domStorageEnabled = false
                allowFileAccess = false
                allowContentAccess = false
                setSupportZoom(false)
                builtInZoomControls = false
                displayZoomControls = false
            }
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
        }
    }

    companion object {
        const val ARG_TITLE = "WebDrivenDynamicContentBottomSheet.TITLE"
        const val ARG_BODY = "WebDrivenDynamicContentBottomSheet.BODY"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, title: String?, body: String?) = WebDrivenDynamicContentBottomSheet().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_BODY, body)
            }
        }.show(fragmentManager, "WebDrivenDynamicContentBottomSheet")
    }

    inner class BottomSheetWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // The spinner gives way to the content only after loading completes.
            progressView?.visibility = View.GONE
            webView?.visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url.toString()
            BaseClient.getInstance().confirmLoginName(uri)
            // Returning true cancels the WebView's own navigation, so the tapped URL goes only to
            // confirmLoginName.
            return true
        }
    }
}

/*
 * Hosts a web app in a WebView fragment and adds behaviour on top of the shared REST web-app
 * fragment. Page calls to window.open go through a script bridge, and popup windows are caught and
 * reopened as ordinary URL loads. File-chooser requests launch a system content picker, and the
 * stored callback is answered when onActivityResultHandled sees RequestCodes.FILE_CHOOSER. Camera
 * requests from a page are kept in pendingPermissionRequest while two checks run: first the app's
 * CAMERA system permission, then whether the page origin is stored as allowed or the user accepts
 * dialog 184. Each branch of those checks that reaches a decision grants or denies the request and
 * clears it.
 */
package atws.activity.melneno.restapiwebapp.am

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import atws.activity.base.ActionBarConfig
import atws.activity.base.BaseActivity
import atws.activity.melneno.WebAppHost
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.configmenu.PageConfigContext
import app.attrs.AppContext
import atws.shared.persistent.PersistentSettings
import atws.shared.util.BaseUIUtil
import atws.shared.util.PermissionUtils
import atws.shared.util.RequestCodes
import atws.shared.util.ThemeUtils
import atws.shared.web.LoggingWebChromeClient
import atws.shared.web.WebAppContext as UrlDataHolder
import atws.shared.web.WebAppProcessor
import java.util.concurrent.atomic.AtomicBoolean
import resources.ResourceStrings
import common.ILogger
import ssoserver.BrowserType
import utils.FontScaler
import melneno.WebAppType

/**
 * The fragment is typed on Gen2WebViewSubscription, whose rawInitData supplies the URL data read
 * by configItemsList, openInExternalBrowser and urlDataHolder.
 */
open class Gen2WebViewFragment : RestWebAppFragment<Gen2WebViewSubscription>() {

    /**
     * Holds the WebView's file result callback from onShowFileChooser until
     * onActivityResultHandled delivers the picked result and clears it.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Used as the only key, mapped to true, in the feature map that createWebProcessor passes to
     * the processor.
     */
    private val openerRelayKey = "supportsOpenerMessageRelay"

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_JSI
    override fun logTag(): String = "Gen2WebViewFragment"

    override fun getBackButtonAction(): ActionBarConfig {
        return ActionBarConfig.HISTORY_BACK
    }

    override fun getLayoutId(): Int {
        return R.layout.web_view_fragment
    }

    /**
     * The WebView camera request in progress. It is set by requestCameraPermission and cleared by
     * grantVideoCapture and denyRequest, so only one request is tracked and a newer one overwrites
     * it.
     */
    private var pendingPermissionRequest: PermissionRequest? = null

    override fun shouldHandleBackPress(): Boolean {
        return true
    }

    override fun getThemeResId(): Int {
        // The full-screen dialog style is used only when the subscription has no dialogOwner and
        // the theme settings enable full-screen dialogs; every other case keeps the base theme.
        return if ((getOrCreateSubscription() as Gen2WebViewSubscription).dialogOwner == null && ThemeUtils.useFullScreenDialogs(requireContext())) {
            BaseUIUtil.getThemeAttributeResId(requireContext(), R.attr.full_screen_dialog_style) } else {
            super.getThemeResId()
        }
    }

    override fun shouldShowToolbar(): Boolean {
        return true
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        data: UrlDataHolder?,
    ): Gen2WebViewSubscription {
        return Gen2WebViewSubscription(key, data)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // Attaches the font scaler, looked up by its fragment tag string, to the run button found
        // in this fragment's layout.
        FontScaler.create(ResourceStrings.getString(R.string.FONT_SCALE_IMPLEMENTATION_FRAGMENT_TAG)).showInFragment(
            this,
            view.findViewById(R.id.font_scald_run_button),
        )
    }

    override fun configItemsList(): MutableList<PageConfigContext> {
        val items = super.configItemsList()

        val rawInitData = subscription?.rawInitData
        // The menu action is added only when the init data reports external-browser support; the
        // Runnable captures that same data object for openInExternalBrowser.
        if (rawInitData?.supportsExternalBrowser() == true) {
            val urlString = rawInitData
            val callback =
                Runnable {
                    openInExternalBrowser(urlString)
                }

            items.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.OPEN_IN_EXTERNAL_BROWSER),
                    PageConfigContext.PageConfigType.ACTION,
                    callback,
                    null,
                    "OpenInBrowser",
                ),
            )
        }
        return items
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        super.onCreateGuarded2(savedInstanceState)
        // A retained instance keeps fields such as pendingPermissionRequest and fileCallback
        // across activity recreation.
        retainInstance = true
    }

    override fun createWebProcessor(): RestWebAppProcessor {
        // The same single-entry map is passed both as the opener message relay map and as the
        // popup support map.
        val features = mapOf(openerRelayKey to true)
        return Gen2WebViewProcessor(features, features)
    }

    /**
     * With SSO data present, a URL built for the external browser type is opened and the host
     * activity, cast to BaseActivity, is finished. Without SSO data, the plain URL from dataHolder
     * is opened through AppContext.
     */
    private fun openInExternalBrowser(dataHolder: UrlDataHolder) {
        val initData = subscription?.rawInitData
        val resolved = initData?.ssoData
        if (resolved != null) {
            val activity = hostActivity
            if (activity != null) {
                BaseUIUtil.openUrl(activity, resolved.urlBuilder().build(BrowserType.EXTERNAL))
                val baseActivity = activity as BaseActivity
                baseActivity.beforeFinish()
                baseActivity.finish()
            }
        } else {
            AppContext.getInstance().openUrl(dataHolder.url, false)
        }
    }

    open inner class Gen2WebViewProcessor : RestWebAppProcessor {
        override fun getProcessorName(): String = "Gen2WebappProcessor"

        /**
         * The no-argument constructor passes null for both feature maps.
         */
        constructor() : this(null, null)

        public constructor(
            supportsOpenerMessageRelay: Map<String, Boolean>?,
            supportsPopups: Map<String, Boolean>?,
        ) : super(
                this@Gen2WebViewFragment,
                supportsOpenerMessageRelay,
                supportsPopups,
            )

        override fun getInitScripts(): MutableList<String> {
            val scripts = super.getInitScripts()
            scripts.add(
                "window.open = function(url) {" +
                    "var absoluteURL = new URL(url, window.location.origin).href;" +
                    "\$app.handleURLOpen(absoluteURL);}",
            )
            return scripts
        }

        override fun configureWebView(webView: WebView) {
            super.configureWebView(webView)

            // LOAD_NO_CACHE makes every load come from the network rather than from the WebView
            // cache.
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }

        override fun createWebViewClient(): WebViewClient {
            return object : WebAppWebViewClient() {
                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?,
                ) {
                    if (PersistentSettings.instance.allowInvalidSSLCertificates()) {
                        handler?.proceed()
                    } else {
                        super.onReceivedSslError(view, handler, error)
                    }
                }

                override fun onPageFinished(
                    view: WebView,
                    url: String?,
                ) {
                    super.onPageFinished(view, url)

                    // After each page finishes, AppContext is told which URL loaded, but only when
                    // the init data carries SSO data.
                    val dataHolder = this@Gen2WebViewFragment.urlDataHolder
                    val hasSession = dataHolder?.ssoData != null
                    if (hasSession) {
                        AppContext.getInstance().onSsoPageLoaded(url)
                    }
                }
            }
        }

        override fun createChromeClient(): WebChromeClient {
            val chromeClient = Gen2WebChromeClient(this, logger())
            // The client is also stored on the processor's chromeClient field before it is
            // returned.
            this.chromeClient = chromeClient
            return chromeClient
        }
    }

    val urlDataHolder: UrlDataHolder?
        get() {
            return subscription?.rawInitData
        }

    inner class Gen2WebChromeClient(
        private var processor: WebAppProcessor,
        logger: ILogger,
    ) : LoggingWebChromeClient(processor, logger) {
        /**
         * Lets onCreateWindow handle one popup at a time. getAndSet claims the flag, and a
         * main-looper task clears it 350 ms later.
         */
        private val createWindowPending: AtomicBoolean = AtomicBoolean()

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?,
        ): Boolean {
            // Returning true tells WebView that the app will invoke the callback. The callback is
            // stored on the fragment so the later activity result can reach it.
            fileCallback = filePathCallback
            launchFileChooser()
            return true
        }

        override fun onProgressChanged(
            view: WebView,
            newProgress: Int,
        ) {
            super.onProgressChanged(view, newProgress)

            // The progress bar stays visible while progress is below 100 and is hidden once it
            // reaches 100.
            progressBar?.let {
                BaseUIUtil.setVisible(it, newProgress < 100)
                it.progress = newProgress
            }
        }

        private fun launchFileChooser() {
            val intent =
                Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "*/*"
                }
            // The picker is started from the host activity, so the result goes to the activity's
            // result handling. It reaches fileCallback only through onActivityResultHandled.
            this@Gen2WebViewFragment.activity?.startActivityForResult(
                Intent.createChooser(intent, null),
                RequestCodes.FILE_CHOOSER,
            )
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?,
        ): Boolean {
            val activity = this@Gen2WebViewFragment.activity
            // A popup is refused when it was not started by a user gesture, when there is no
            // activity or result message, or while another popup is still pending. getAndSet
            // checks and claims the flag in one step.
            if (!isUserGesture || activity == null ||
                resultMsg == null ||
                createWindowPending.getAndSet(true)
            ) {
                return false
            }

            // The new WebView never renders anything: its client intercepts the first navigation,
            // takes the URL and opens it in this fragment through openUrl.
            val newWebView = WebView(requireContext())
            val self = this@Gen2WebViewFragment
            val logger = this.logger
            newWebView.webViewClient =
                object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest,
                    ): Boolean {
                        self.runOnUi {
                            val url = request.url.toString()
                            logger.warning(".onCreateWindow failover used to get the URL: $url")
                            self.openUrl(url)
                        }
                        // Allow a new window to be created again after a short delay.
                        Handler(Looper.getMainLooper()).postDelayed(
                            { createWindowPending.set(false) },
                            350,
                        )
                        return true
                    }
                }

            // Sending the new WebView back through the transport makes the opening WebView load
            // the popup URL into it, which triggers the shouldOverrideUrlLoading handler above.
            val transport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = newWebView
            resultMsg.sendToTarget()
            // This reset is scheduled even if no navigation follows, so the pending flag is
            // cleared after 350 ms in every accepted case.
            Handler(Looper.getMainLooper()).postDelayed(
                { createWindowPending.set(false) },
                350,
            )
            return true
        }

        override fun onCloseWindow(window: WebView) {
            val activity = this@Gen2WebViewFragment.activity
            // The close is passed on only when the host activity implements WebAppHost; with any
            // other host it is ignored.
            if (activity is WebAppHost) {
                activity.closeWindow()
            }
        }

        override fun getClientName(): String = "Gen2WebChromeClient"

        override fun onPermissionRequest(request: PermissionRequest?) {
            logger.log(
                "WebView permissions: web-view requests user permissions: " +
                    if (request != null && request.resources != null) request.resources.contentToString() else null,
                true,
            )
            // Only requests that include VIDEO_CAPTURE enter the camera flow. Others, such as a
            // microphone-only request, are denied, and a null request is only logged.
            if (request != null) {
                if (request.resources != null &&
                    request.resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                ) {
                    requestCameraPermission(request)
                } else {
                    logger.warning(
                        "WebView permissions: Not a video capture request. Rejection permission request: " +
                            if (request.resources != null) request.resources.contentToString() else null,
                    )
                    denyRequest(request)
                }
            }
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest?) {
            // A cancelled request is cleared from pendingPermissionRequest and denied.
            denyRequest(request)
        }
    }

    /**
     * Counts how many entries directly behind the current one share its original URL, then steps
     * back past all of them. With history [A, B, B, B] at index 3, indexes 2 and 1 match, so
     * backCount is 3; since 3 >= 3, goBack runs three times and lands on A. With [B, B] at index
     * 1, backCount 2 exceeds 1, so false is returned.
     */
    override fun goBackInHistory(webView: WebView): Boolean {
        if (!webView.canGoBack()) {
            return false
        }
        val webBackForwardList = webView.copyBackForwardList()
        var backCount = 1
        var index = webBackForwardList.currentIndex - 1
        while (index > -1 && webBackForwardList.getItemAtIndex(index).originalUrl ==
            webBackForwardList.currentItem?.originalUrl
        ) {
            backCount++
            --index
        }
        if (webBackForwardList.currentIndex >= backCount) {
            repeat(backCount) { webView.goBack() }
            return true
        }
        return false
    }

    override fun createDialog(
        id: Int,
        args: Bundle?,
        context: Activity,
    ): Dialog? {
        // 184: SharedDialogId.ALLOW_CAMERA_ACCESS_FOR_DOMAIN_DIALOG
        if (id == 184) {
            // Dialog 184 is built only while a camera request is pending. Its allow, reject and
            // cancel actions each resolve that request.
            val req = pendingPermissionRequest
            if (req != null) {
                return BaseUIUtil
                    .createDialogBuilder(context)
                    .setMessage(
                        ResourceStrings.formatString(
                            R.string.ALLOW_CAMERA_ACCESS_FOR_DOMAIN_F,
                            req.origin.toString(),
                        ),
                    ).setPositiveButton(R.string.ALLOW) { di, i -> onCameraAllowed(di, i) }
                    .setNegativeButton(R.string.REJECT) { di, i -> onCameraRejected(di, i) }
                    .setOnCancelListener { di -> onCameraDialogCancelled(di) }
                    .create()
            } else {
                logger.warning(
                    "WebView permissions: Cannot create SharedDialogId.ALLOW_CAMERA_ACCESS_FOR_DOMAIN_DIALOG because PermissionRequest is not in the scope.",
                )
                return null
            }
        }
        // Any other dialog id is handled by the superclass.
        return super.createDialog(id, args, context)
    }

    private fun onCameraAllowed(
        di: DialogInterface,
        i: Int,
    ) {
        pendingPermissionRequest?.let {
            logger.log(
                "WebView permissions: user allowed camera access for domain " + it.origin + ". Accept WebView video capture request.",
                true,
            )
            // Storing the origin lets later requests from it pass isDomainAllowed without showing
            // the dialog again.
            PersistentSettings.instance.allowCameraForDomain(it.origin.toString())
            grantVideoCapture(it, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        }
    }

    private fun onCameraRejected(
        di: DialogInterface,
        i: Int,
    ) {
        logger.log(
            "WebView permissions: user rejected camera access for domain " + if (pendingPermissionRequest?.origin != null) pendingPermissionRequest?.origin.toString() else null,
            true,
        )
        // Rejecting clears the pending request and denies it.
        denyRequest(pendingPermissionRequest)
    }

    private fun onCameraDialogCancelled(di: DialogInterface) {
        logger.log(
            "WebView permissions: dialog cancelled. Rejecting camera access for domain " + if (pendingPermissionRequest?.origin != null) pendingPermissionRequest?.origin.toString() else null,
            true,
        )
        denyRequest(pendingPermissionRequest)
    }

    fun grantVideoCapture(
        request: PermissionRequest,
        resource: String,
    ) {
        // The pending request is cleared before the grant, so the request is finished either way.
        pendingPermissionRequest = null
        request.grant(arrayOf(resource))
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        logger.log(
            "WebView permissions: System permission request result received. Permissions: " + permissions.contentToString() + ", results: " + grantResults.contentToString(),
            true,
        )
        // Only the camera request code goes into the WebView camera flow; every other result goes
        // to the superclass.
        if (requestCode == PermissionUtils.CAMERA_REQUEST_CODE) {
            handleCameraPermissionResult(permissions, grantResults)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResultHandled(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResultHandled(requestCode, resultCode, data)
        if (requestCode == RequestCodes.FILE_CHOOSER) {
            // parseResult turns the activity result into the Uri array that WebView expects, or
            // null when the result is not RESULT_OK. The callback is then cleared so it is
            // answered once.
            fileCallback?.onReceiveValue(FileChooserParams.parseResult(resultCode, data))
            fileCallback = null
        }
    }

    /**
     * Searches the result arrays for CAMERA. If it was granted, the flow moves on to the domain
     * check. If it was denied, all stored domains are cleared and the request is denied. If CAMERA
     * is absent from the results, the request is denied.
     */
    private fun handleCameraPermissionResult(
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        val req = pendingPermissionRequest
        if (req != null) {
            logger.log(
                "WebView permissions: WebView permission request in the scope: " + (if (req.resources != null) req.resources.contentToString() else null) + ", domain: " + req.origin,
                true,
            )
            // When the pending request lacks VIDEO_CAPTURE, the method returns without granting or
            // denying, so the request stays pending.
            if (!req.resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                logger.err("WebView permissions: WebView permission request is not android.webkit.resource.VIDEO_CAPTURE!")
                return
            }
            var index = 0
            val n = permissions.size
            while (index < n) {
                if (Manifest.permission.CAMERA == permissions[index]) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        requestCameraForDomain()
                    } else {
                        logger.warning("WebView permissions: Camera system permission denied. Reject WebView video capture request from domain: " + req.origin + ". Reset all domain permissions.")
                        PersistentSettings.instance.clearCameraDomains()
                        denyRequest(req)
                    }
                    return
                }
                ++index
            }
            logger.err("WebView permissions: android.permission.CAMERA permission result was not found.")
            denyRequest(req)
        } else {
            logger.err("WebView permissions: No WebView permission request in the scope!")
        }
    }

    /**
     * Grants at once for an origin already stored as allowed. Otherwise it shows dialog 184
     * through the activity, whose buttons then resolve the request.
     */
    private fun requestCameraForDomain() {
        if (pendingPermissionRequest == null) {
            logger.err("WebView permissions: Cannot process domain camera permission. Request is not in scope.")
        }
        val req = pendingPermissionRequest!!
        if (isDomainAllowed(req)) {
            logger.info("WebView permissions: Domain " + req.origin + " already has permission to use camera. Accept WebView video capture request.")
            grantVideoCapture(req, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        } else {
            val activity = activity
            activity?.showDialog(184)
        }
    }

    fun isDomainAllowed(request: PermissionRequest): Boolean {
        // The check compares the request origin, as a string, with the domains stored in
        // PersistentSettings.
        return PersistentSettings.instance.isCameraAllowedForDomain(request.origin.toString())
    }

    private fun denyRequest(request: PermissionRequest?) {
        pendingPermissionRequest = null
        request?.deny()
    }

    private fun requestCameraPermission(request: PermissionRequest) {
        // The request is stored first so that the permission result handler and the dialog can
        // find it later.
        pendingPermissionRequest = request
        val activity = activity
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            logger.log(
                "WebView permissions: App already has camera system permission. Checking permission for domain " + request.origin,
                true,
            )
            requestCameraForDomain()
        } else {
            // Without CAMERA system permission, or without an activity, the stored domains are
            // cleared before asking. After a new system grant, every origin must then be confirmed
            // again through the dialog.
            PersistentSettings.instance.clearCameraDomains()
            requestPermissions(arrayOf(Manifest.permission.CAMERA), PermissionUtils.CAMERA_REQUEST_CODE)
        }
    }

    val isDomainPermissionStored: Boolean
        get() {
            // Returns the subscription's isStartupPending; the cast requires the subscription to
            // be a Gen2WebViewSubscription.
            val subscription = this.subscription as Gen2WebViewSubscription
            return subscription.isStartupPending()
        }
}

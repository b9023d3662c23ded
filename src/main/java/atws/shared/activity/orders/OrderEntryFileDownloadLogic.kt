/*
 * Connects the cost report link of an order ticket to an order-preview request that needs storage
 * permission. requestOrderPreview pauses the fragment's subscription while asking for permission.
 * If the permission request returns true, it stops there with the subscription still paused, and
 * onPermissionResult later repeats the request on the UI thread. The fragment is held weakly, so
 * each path first checks that it still exists. Download outcomes reach the subscription's
 * controller through the mediator's callback.
 */
package atws.shared.activity.orders

import android.app.Activity
import android.view.View
import atws.shared.app.BaseTwsPlatform
import atws.shared.util.BaseUIUtil
import atws.shared.util.PermissionsManager
import atws.shared.web.DownloadManagerMediator
import orders.OrderRulesResponse
import atws.app.R
import utils.ResultCallback
import utils.TaggedLogger
import java.lang.ref.WeakReference

class OrderEntryFileDownloadLogic(
    contentView: View,
    fragment: OrderEntryView
) {
    private val logger = TaggedLogger("OrderEntryFileDownloadLogic.DownloadManagerMediator")

    private val contentButton: View? = contentView.findViewById(R.id.cost_report_link)
    /**
     * Weak reference: the fragment can be collected while this object lives, so every use must
     * handle null.
     */
    private val fragmentRef = WeakReference(fragment)

    fun onPermissionResult(granted: Boolean) {
        // A denial changes nothing, and a paused subscription stays paused.
        if (!granted) return
        downloadMediator.onPermissionGranted()
        fragmentRef.get()?.let { fragment ->
            fragment.subscription?.let { subscription ->
                if (subscription.isPaused()) {
                    BaseTwsPlatform.runOnUiThread {
                        requestPreviewFromButton()
                    }
                }
            }
        }
    }

    val downloadMediator: OrderEntryDownloadManagerMediator

    init {
        downloadMediator = OrderEntryDownloadManagerMediator(
            object : DownloadManagerMediator.Helper {
                override fun getActivity(): Activity? = fragmentRef.get()?.activity
                override fun handlesDownloadItself() = false
                override fun onDownloadRequested() {}
            },
            logger,
            object : ResultCallback<String> {
                override fun onFail(error: String?) {
                    // Both outcomes are dropped once the fragment, its subscription or its
                    // controller is gone.
                    fragmentRef.get()?.subscription?.controller?.onDownloadFailed()
                }

                override fun onSuccess(result: String?) {
                    fragmentRef.get()?.subscription?.controller?.onDownloadSucceeded()
                }
            }
        )

        contentButton?.setOnClickListener {
            onViewClicked(it)
        }
    }

    private fun onViewClicked(view: View) {
        requestOrderPreview()
    }

    private fun requestPreviewFromButton() {
        requestOrderPreview()
    }

    fun requestOrderPreview() {
        val fragment = fragmentRef.get()
        if (fragment == null) {
            logger.warning("Fragment reference is null")
            return
        }
        val subscription = fragment.subscription
        if (subscription == null) {
            logger.warning("Failed to request Order Preview - no subscription available")
            return
        }
        val placeholderText: String? = fragment.placeholderText
        // A null or empty placeholder lets the preview go ahead. Any other text is shown to the
        // user instead.
        if (placeholderText?.isEmpty() != false) {
            subscription.setPaused(true)
            if (PermissionsManager.requestStoragePermissions(fragment.activity)) {
                logger.warning("No external storage permission for cost report request")
                return
            }
            // Unpaused before the params are applied, so the preview request goes out on an active
            // subscription.
            subscription.setPaused(false)
            subscription.applyOrderParams()
            return
        }
        subscription.showMessage(placeholderText)
    }

    /** The ticket closed: its cost report link no longer asks for previews. */
    fun onClose() {
        // After this, clicks on the link no longer trigger a preview.
        contentButton?.setOnClickListener(null)
    }

    fun updateVisibility(orderRulesResponse: OrderRulesResponse?) {
        // Shown only when the rules response reports the cost report feature. A null response or
        // null features hide the link.
        BaseUIUtil.setVisibleOrGone(contentButton, orderRulesResponse?.features()?.isCostReportAvailable() == true)
    }
}

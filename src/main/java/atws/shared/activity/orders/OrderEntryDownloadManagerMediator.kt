/*
 * Downloads a PDF through the download-manager mediator and adds detail to the failure message
 * before passing it on. downloadPdf stores the request data and then starts the download. Each
 * receiver copies that data when it is built, so a later downloadPdf call does not change an
 * earlier receiver's message. On failure the receiver fetches an error report from
 * getErrorReportUrl when one is set. It appends the report body, or the fetch error, together with
 * the original request data.
 */
package atws.shared.activity.orders

import android.content.BroadcastReceiver
import android.content.Context
import atws.shared.web.DownloadManagerMediator
import atws.shared.web.OpenDownloadedContentBcastReceiver
import common.ILogger
import common.StringUtils
import http.HttpRequest as WebRequest
import http.HttpQueue as WebRequestExecutor
import utils.ResultCallback
import java.nio.charset.StandardCharsets

class OrderEntryDownloadManagerMediator(
    helper: DownloadManagerMediator.Helper,
    logger: ILogger,
    w: ResultCallback<String>?
) : DownloadManagerMediator(helper, logger, w) {

    /**
     * Request data of the latest downloadPdf call, repeated in failure messages.
     */
    private var originalData: String? = null

    override fun listenerName(): String = "DownloadFileListener"

    override fun createReceiver(uniqueId: Long): BroadcastReceiver {
        return ExtraActionsOnFailContentBcastReceiver(uniqueId, getResultCallback(), getLogger())
    }

    fun getOriginalData(): String? {
        // Null or empty data is reported as the literal ABSENT, so the message still names
        // something.
        return if (StringUtils.isNotEmpty(originalData)) originalData else "ABSENT"
    }

    fun downloadPdf(url: String, originalData: String) {
        // Stored before the download starts, so the value is in place when a receiver is created.
        this.originalData = originalData
        onDownloadStart(url, null, null, "application/pdf", 0)
    }

    inner class ExtraActionsOnFailContentBcastReceiver(
        uniqueId: Long,
        w: ResultCallback<String>?,
        logger: ILogger
    ) : OpenDownloadedContentBcastReceiver(uniqueId, w, logger) {

        override fun logTag(): String = "ExtraActionsOnFailContentBcastReceiver"

        /**
         * Copied once when the receiver is built, so it keeps the data of the download it was made
         * for.
         */
        private val requestData: String? = this@OrderEntryDownloadManagerMediator.getOriginalData()

        private fun getOriginalData(): String? = requestData

        override fun handleFailure(
            context: Context,
            downloadedContentPath: String?,
            explanation: String?
        ) {
            val url = this@OrderEntryDownloadManagerMediator.getErrorReportUrl()
            if (StringUtils.isNotEmpty(url)) {
                // Fetches the error report asynchronously. The parent's handleFailure then runs
                // only from this callback, receiving either the report body decoded as UTF-8 or
                // the fetch error in place of the original explanation.
                WebRequestExecutor.getInstance().execute(
                    WebRequest(
                        WebRequestExecutor.getInstance(),
                        url!!,
                        null,
                        hashMapOf(
                            "Accept" to "application/json",
                            "Content-Type" to "application/json",
                            "User-Agent" to "Mozilla/5.0"
                        ),
                        null
                    ),
                    object : ResultCallback<ByteArray> {
                        override fun onSuccess(result: ByteArray) {
                            super@ExtraActionsOnFailContentBcastReceiver.handleFailure(
                                context,
                                downloadedContentPath,
                                String(result, StandardCharsets.UTF_8) + "Original data in request: " + getOriginalData()
                            )
                        }

                        override fun onFail(error: String?) {
                            super@ExtraActionsOnFailContentBcastReceiver.handleFailure(
                                context,
                                downloadedContentPath,
                                "Can't download error report. Reason: " + error + "Original data in request: " + getOriginalData()
                            )
                        }
                    }
                )
            } else {
                // With no report URL the incoming explanation is kept and annotated instead of
                // being replaced.
                super.handleFailure(
                    context,
                    downloadedContentPath,
                    explanation + " Error explanation was not request from service. URL is empty. Original data in request: " + getOriginalData()
                )
            }
        }
    }
}

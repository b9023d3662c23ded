/*
 * Web-app subscription for the performance details page of one contract, identified by conidExStr
 * and an index. Subscribing resets state and registers a PERF web-driven command with the control
 * registry. Unsubscribing removes that command and releases data, so the two calls must be paired.
 * The request carries the contract string and index; when canLeave is set, the URL gets a canLeave
 * flag and the payload's PRF object is marked as a slide-up view. Incoming exit back actions open
 * a dialog on the UI thread instead of going through normal handling.
 */
package app.performance

import android.app.Activity
import android.os.Bundle
import atws.activity.melneno.restapiwebapp.RestWebAppNamedLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import control.ControlRegistry
import org.json.JSONException
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import common.StringUtils
import utils.BaseUrlBuilder
import webapp.WebAppBackAction
import melneno.RestWebAppName
import melneno.WebDrivenCommand
import melneno.WebDrivenRequest

class PerformanceDetailsSubscription(
    key: BaseSubscription.SubscriptionKey,
    webAppContext: WebAppContext?,
    private var conidExStr: String,
    private val canLeave: Boolean
) : RestWebAppSubscription(key, webAppContext) {
    /**
     * Current index. It starts at 1 and is sent with each request and each index-change message.
     */
    private var index = 1
    /**
     * The command registered by subscribe, kept so that unsubscribe can unset the same instance.
     */
    private var command: WebDrivenCommand? = null

    override fun createUrlLogic(): RestWebAppUrlLogic {
        return PerformanceDetailsUrlLogic()
    }

    inner class PerformanceDetailsUrlLogic : RestWebAppNamedLogic(
        this@PerformanceDetailsSubscription,
        RestWebAppName.PERFORMANCE_DETAILS
    ) {
        override fun composeURL(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder {
            val sb = super.composeURL(holder)
            if (canLeave) {
                BaseUrlBuilder.appendBoolean(sb, "canLeave", true)
            }
            return sb
        }
    }

    override fun subscribe() {
        super.subscribe()
        // The pending-reload flag is cleared and state is reset after the base subscribe, before
        // the new command is registered.
        pendingReload.set(false)
        resetState()
        val webDrivenCommand = WebDrivenCommand(commandId, commandListener, commandType.type())
        ControlRegistry.getInstance().setCommand(webDrivenCommand)
        command = webDrivenCommand
    }

    override fun unsubscribe() {
        ControlRegistry.getInstance().unsetCommand(command)
        releaseData()
        super.unsubscribe()
    }

    override fun getCommandType(): WebDrivenCommand.Type {
        return WebDrivenCommand.Type.PERF
    }

    fun setIndex(newIndex: Int) {
        if (newIndex != index) {
            index = newIndex
            // The index is always stored but is sent only while attached; otherwise it goes out
            // with the next request built by createCommand.
            if (isAttached) {
                sendToWebApp(IndexChangeMessage.create(newIndex))
            }
        }
    }

    fun updateConidEx(newIndex: Int, newConidExStr: String) {
        // A different contract needs a full reload with the new index. The same contract only
        // updates the index, which does nothing if the index is unchanged.
        if (!StringUtils.areEqual(conidExStr, newConidExStr)) {
            conidExStr = newConidExStr
            index = newIndex
            reload()
            return
        }
        setIndex(newIndex)
    }

    override fun preProcessReceivedData(incomingData: JSONObject): String? {
        var result: String? = null
        try {
            val jsonObject = incomingData.getJSONObject("P")
            if (logger.isDebugEnabled()) {
                logger.debug(".preProcessReceivedData type: " + incomingData.getString("T") + " data: " + incomingData)
            }
            // Returns the P object as text only when it has at least one key. An empty object or
            // any JSON error yields null.
            if (jsonObject.length() > 0) {
                result = jsonObject.toString()
            }
        } catch (e: JSONException) {
            logger.error(".preProcessReceivedData JSON processing error: " + e.message)
        }
        return result
    }

    override fun getSubscriptionName(): String {
        return "PerformanceDetailsWebappSubscription"
    }

    @Throws(JSONException::class)
    override fun handleData(message: JSONObject?): String? {
        val dataObject = message!!.getJSONObject("data")
        if (dataObject.optBoolean("exit") && WebAppBackAction.isBackAction(dataObject)) {
            val activity = activity
            if (activity != null) {
                val bundle = Bundle()
                bundle.putString("WEB_APP_BACK_ACTION_JSON", dataObject.toString())
                runOnUi { showWebAppDialog(activity, bundle) }
            }
        } else {
            super.handleData(message)
        }
        return null
    }

    override fun createCommand(): WebDrivenRequest {
        return object : PerformanceDetailsRequest(conidExStr, index) {
            @Throws(JSONException::class)
            override fun fillPayload(payload: JSONObject) {
                super.fillPayload(payload)
                // A page that can be left is shown as a slide-up view
                val prf = payload.optJSONObject("PRF")
                if (canLeave && prf != null) {
                    prf.put("VIEW", "SLIDEUP")
                }
            }
        }
    }

    override fun refresh() {
        reloadData()
    }

    companion object {
        @JvmStatic
        private fun showWebAppDialog(activity: Activity, bundle: Bundle?) {
            activity.showDialog(196, bundle)
        }
    }
}

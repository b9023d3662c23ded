/*
 * Shows the performance section of contract details as a web app page whose period comes from the
 * loaded record. When the record loads, its period value is parsed and handed to
 * PerformanceSubscription, which either sends a PeriodUpdate to a ready web app or keeps the value
 * for the next PerformanceRequest. Starting the subscription registers a new WebDrivenCommand with
 * ControlRegistry, and stopping it unsets that command, so the two steps come in pairs. Incoming
 * JSON is reduced to its "P" object before it is passed on.
 */
package atws.activity.contractdetails4.section

import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.melneno.restapiwebapp.RestWebAppNamedLogic
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription.SubscriptionKey
import control.FieldFilter
import control.Record
import control.ControlRegistry
import org.json.JSONException
import org.json.JSONObject
import performance.PerformanceRequest
import performance.PeriodUpdate
import portfolio.PortfolioUtils
import melneno.RestWebAppName
import melneno.WebAppRequest
import melneno.WebAppType
import melneno.WebDrivenCommand

class ContractDetails4PerformanceSectionFragment : ContractDetails4BaseWebappFragment<ContractDetails4PerformanceSectionFragment.PerformanceSubscription>() {
    override fun loggerName() = TAG

    override fun createSubscription(key: SubscriptionKey, logic: ContractDetails4SectionFragLogic, sd: ContractDetails4SectionDescriptor, record: Record, acceptData: Boolean): PerformanceSubscription {
        return PerformanceSubscription(key, sd, record, logic, acceptData)
    }

    override fun getWebAppType() = WebAppType.IServer

    override fun isRefreshBlocked() = true

    /**
     * Refreshes only an active subscription, so a layout-ready signal that arrives before the
     * subscription starts or after it stops does nothing.
     */
    override fun onLayoutReady() {
        val s = subscription4
        if (s != null && s.isActive()) {
            s.refresh()
        }
    }

    /**
     * Releases the section logic before the base class tears the fragment down.
     */
    override fun onDestroy() {
        sectionLogic.onDestroy()
        super.onDestroy()
    }

    class PerformanceSubscription(key: SubscriptionKey, sd: ContractDetails4SectionDescriptor, record: Record, logic: ContractDetails4SectionFragLogic, acceptData: Boolean) : ContractDetails4BaseWebappFragment.Subscription(key, sd, record, logic, acceptData) {
        @JvmField
        var period = 1

        override fun createRequest(): WebAppRequest {
            return PerformanceRequest(record.conidExch(), period)
        }

        override fun onStop() {
            // Unsets the command that startSubscription registered before unsubscribing data,
            // undoing the start steps.
            ControlRegistry.getInstance().unsetCommand(command)
            unsubscribeData()
            super.onStop()
        }

        fun setPeriod(p: Int) {
            // A changed period goes to the web app at once only if the app is ready; otherwise
            // only the field changes and createRequest sends it later. Setting the same value
            // again sends nothing.
            if (p != period && isWebAppReady()) {
                sendRequest(PeriodUpdate.create(p))
            }
            period = p
        }

        override fun createUrlLogic(): RestWebAppUrlLogic {
            return RestWebAppNamedLogic(this, RestWebAppName.PERFORMANCE_DETAILS)
        }

        override fun startSubscription() {
            super.startSubscription()
            // The received flag and state are reset before the new command is built and
            // registered, and subscribeData runs last, once the command is both registered and
            // stored in command.
            dataReceived.set(false)
            resetState()
            val newCommand = WebDrivenCommand(getCommandId(), getCommandListener(), commandType.type())
            ControlRegistry.getInstance().setCommand(newCommand)
            command = newCommand
            subscribeData()
        }

        override fun releaseData() {
            clearReceivedData()
        }

        override fun getCommandType(): WebDrivenCommand.Type = WebDrivenCommand.Type.PERF

        override fun isForwardingRequired(): Boolean = true

        /**
         * Returns the "P" object as a string, or null when it is empty. A missing "P" (or a
         * missing "T" while extended logging is on) throws JSONException, which is logged, and
         * null is returned. Example: {"T":"a","P":{}} gives null.
         */
        override fun preProcessReceivedData(incomingData: JSONObject): String? {
            try {
                val result = incomingData.getJSONObject("P")
                if (logger().isExtLogEnabled()) {
                    val t = incomingData.getString("T")
                    logger().log(".preProcessReceivedData type: $t data: $incomingData")
                }
                if (result.length() > 0) {
                    return result.toString()
                }
            } catch (e: JSONException) {
                logger().err(".preProcessReceivedData JSON processing error: ${e.message}")
            }
            return null
        }

        /**
         * Command registered by the latest startSubscription; onStop unsets it from
         * ControlRegistry.
         */
        @JvmField
        var command: WebDrivenCommand? = null
    }

    override fun onStopGuarded() {
        sectionLogic.unregisterRefreshReceiver()
        super.onStopGuarded()
    }

    /**
     * The period defaults to 1 when the record has no value or the value is not an integer: "3"
     * gives 3, "abc" gives 1. Nothing happens while there is no subscription.
     */
    override fun onRecordLoaded(record: Record, ff: FieldFilter?) {
        val value = record.periodValue()
        val s = subscription4
        if (s != null) {
            var p = 1
            if (PortfolioUtils.hasValue(value)) {
                try {
                    p = value!!.toInt()
                } catch (ignored: NumberFormatException) {
                }
            }
            s.setPeriod(p)
        }
    }

    companion object {
        const val TAG = "ContractDetails4PerformanceSectionFragment"
    }
}

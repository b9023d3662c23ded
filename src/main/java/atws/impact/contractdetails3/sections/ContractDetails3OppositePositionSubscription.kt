/*
 * Keeps a position subscription pointed at a contract other than the one the details screen was
 * opened for. updateOppositeConid swaps in the record for a new conid and resubscribes.
 * isReadyToSubscribe holds back while the record still has the screen's own conid.
 */
package atws.impact.contractdetails3.sections

import atws.activity.contractdetails.ContractDetailsModel
import atws.shared.activity.base.BaseSubscription
import app.contract.ConidExchange
import control.ControlRegistry

internal class ContractDetails3OppositePositionSubscription(key: BaseSubscription.SubscriptionKey, cdData: ContractDetailsModel) :
    ContractDetails3PositionFragment.PositionSubscription(key, cdData) {

    override fun isReadyToSubscribe(): Boolean {
        val readyToSubscribe = cdData.request.conidExchange.conid() != record.conidExchange().conid() && super.isReadyToSubscribe()
        logger().log(".isReadyToSubscribe condition: $readyToSubscribe")
        return readyToSubscribe
    }

    fun updateOppositeConid(conidEx: ConidExchange) {
        // A conid equal to the current record's returns early, so repeated calls with the same
        // contract cause no unsubscribe or resubscribe.
        if (conidEx.conid() == record.conidExchange().conid()) {
            return
        }

        // The old record's subscription is dropped before the record field is replaced.
        if (isSubscribed()) unsubscribe()

        val oppositeRecord = ControlRegistry.instance().getRecord(conidEx)

        record = oppositeRecord
        subscribe()
    }

    override fun getSubscriptionName(): String = "ContractDetails3OppositePositionSubscription"
}

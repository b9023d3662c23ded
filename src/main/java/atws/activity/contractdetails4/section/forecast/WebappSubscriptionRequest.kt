/*
 * Record binder for forecast webapp sections that both feeds records to the fragment and tells the
 * page which contract it shows. It is created only when market data is enabled.
 */
package atws.activity.contractdetails4.section.forecast

import app.contract.ConidExchange
import atws.activity.contractdetails4.FragmentRecordBinder
import atws.activity.contractdetails4.ContractDetails4RecordAware
import control.Record
import org.json.JSONObject
import control.FieldFilter
import columns.ActionBarConfig

class WebappSubscriptionRequest(
    val subscription: ContractDetails4FTWebappFragment.WebappSubscription,
    record: Record, sectionMktDataFlags: ActionBarConfig
) : FragmentRecordBinder(record, sectionMktDataFlags, null) {

    override fun notifyFragment(
        fragment: ContractDetails4RecordAware, record: Record, x: FieldFilter?
    ) {
        // On the first record that has a conid exchange, the conid is sent to the page as a JSON
        // object with a "conid" key, and the subscription's flag stops later records from sending
        // it again. Records without a conid exchange send nothing and leave the flag unset.
        record.conidExchange()?.let { conid ->
            if (subscription.isMktDataEnabled && !subscription.isConidSent()) {
                ContractDetails4FTWebappFragment.WebappSubscription.webClient(subscription)
                    ?.let { subscription.sendToWebApp(JSONObject().put("conid", conid.conid())) }
                subscription.setConidSent(true)
            }
        }
        // Records reach the fragment only while the subscription says it should forward them; the
        // conid step above runs even when it does not.
        if (ContractDetails4FTWebappFragment.WebappSubscription.isActive(subscription)) {
            super.notifyFragment(fragment, record, x)
        }
    }
}

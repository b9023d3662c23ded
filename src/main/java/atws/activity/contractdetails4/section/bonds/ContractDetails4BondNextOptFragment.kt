/*
 * Shows the bond's next option value in a single container that stays hidden until a non-empty
 * value arrives. createViewGuarded inflates the layout, keeps references to the container and its
 * text view, hides it and clears the remembered value. onRecordLoaded reads the next option value
 * and returns early when it equals the remembered one, so repeated records leave the views alone.
 * A non-empty value is written to the text view and shows the container; an empty one hides it.
 */
package atws.activity.contractdetails4.section.bonds

import atws.app.R
import common.StringUtils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import atws.activity.contractdetails.BondDataField
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.ContractDetails4BaseFragment
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil

import control.FieldFilter
import control.Record

import subscription.SectionSubscription as ContractDetails4Subscription

/**
 * Displays the 'Next Option' section, see [BondDataField.NEXT_OPTION].
 */
class ContractDetails4BondNextOptFragment : ContractDetails4BaseFragment<ContractDetails4Subscription>() {

    /**
     * Set in createViewGuarded; while null, onRecordLoaded does nothing.
     */
    var nextOptionContainer: View? = null
    var nextOptionTextView: TextView? = null
    /**
     * Last value applied to the views, used to skip updates when a record repeats it.
     */
    var nextOptionValue: String? = null

    override fun getFragmentName(): String {
        return "ContractDetails4BondNextOptFragment"
    }

    override fun onRecordLoaded(record: Record, fieldFilter: FieldFilter?) {
        val newNextOptionValue = BondDataField.NEXT_OPTION.value(record)
        // The value is recorded after the container check, so a value received before the view
        // exists is not counted as seen.
        if (StringUtils.equals(nextOptionValue, newNextOptionValue)) return
        val nextOptionContainer = nextOptionContainer ?: return
        nextOptionValue = newNextOptionValue
        // Null and empty values both hide the container without touching the text.
        if (StringUtils.isNotEmpty(newNextOptionValue)) {
            nextOptionTextView?.text = newNextOptionValue
            BaseUIUtil.setVisibleOrGone(nextOptionContainer, true)
        } else {
            BaseUIUtil.setVisibleOrGone(nextOptionContainer, false)
        }
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val parentView = inflater.inflate(R.layout.contract_details_4_0_bond_next_option, container, false)
        nextOptionTextView = parentView.findViewById(R.id.nextOptionValue)
        // Hidden from the start, so nothing shows before a non-empty value is loaded.
        BaseUIUtil.setVisibleOrGone(parentView, false)
        // Cleared because a new view is empty; without this, a record carrying the same value as
        // before would return early and the new view would stay hidden.
        nextOptionValue = null
        nextOptionContainer = parentView
        return parentView
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic, contractDetailsData: ContractDetailsModel, vararg extraData: Any?): ContractDetails4Subscription {
        return ContractDetails4Subscription(key, fragLogic, contractDetailsData, fragLogic.requireSectionDescriptor())
    }
}

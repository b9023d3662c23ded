/*
 * Shows the bond description as a vertical list that the adapter can toggle between a reduced and
 * an extended field list. Both lists are built with the next option field excluded, and a section
 * subscription is created from the fragment logic's required section descriptor.
 */
package atws.activity.contractdetails4.section.bonds

import atws.app.R
import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

import atws.activity.contractdetails.BondDataField
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription

import subscription.SectionSubscription as ContractDetails4Subscription

/**
 * Fragment for 'DESCRIPTION' section. When the adapter requests it, the section
 * switches between the 'collapsed' and 'extended' versions of the fields.
 */
class ContractDetails4BondDescriptionFragment : ContractDetails4BondBaseSectionFragment<ContractDetails4Subscription>() {

    override fun getLayoutResId(): Int = R.layout.contract_details_4_0_bond_section_description

    override fun getCollapsedFields(): List<BondDataField> {
        // Shown on first display, because the base class starts collapsed.
        return BondDataField.descriptionSectionReducedList(BondDataField.EXCLUDE_NEXT_OPTION)
    }

    override fun getExtendedFields(): List<BondDataField> {
        return BondDataField.descriptionSectionExtendedList(BondDataField.EXCLUDE_NEXT_OPTION)
    }

    /**
     * Makes the base adapter offer the collapse and expand control.
     */
    override fun isCollapsible() = true

    override fun createLayoutManager(context: Context) = LinearLayoutManager(context)

    /**
     * Returns a fixed name for this fragment.
     */
    override fun getFragmentName(): String {
        return "ContractDetails4BondDescriptionFragment"
    }

    override fun getTitleResId(): Int {
        return R.string.CONTRACT_DETAILS_TAB_DESCRIPTION
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic, contractDetailsData: ContractDetailsModel, vararg extraData: Any?): ContractDetails4Subscription {
        return ContractDetails4Subscription(key, fragLogic, contractDetailsData, fragLogic.requireSectionDescriptor())
    }
}

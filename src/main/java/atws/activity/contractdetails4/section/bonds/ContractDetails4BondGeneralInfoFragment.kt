/*
 * Shows the bond's general information as a two-column grid of fields that cannot be collapsed.
 * Both field lists return the same GENERAL_EXTENDED list, so the collapsed flag has no visible
 * effect. There is no title resource; the title is taken from each loaded record when the record
 * has one. The fragment uses its own subscription subclass, which differs from the base only in
 * its name.
 */
package atws.activity.contractdetails4.section.bonds

import atws.app.R
import common.StringUtils

import android.content.Context

import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager

import atws.activity.contractdetails.BondDataField
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.BaseSubscription

import control.FieldFilter
import control.Record

import subscription.SectionSubscription as ContractDetails4Subscription

/**
 * Bond 'GENERAL INFORMATION' fragment. The section will display
 * all the available fields. No 'collapsed' or 'extended' lists.
 */
class ContractDetails4BondGeneralInfoFragment : ContractDetails4BondBaseSectionFragment<ContractDetails4BondGeneralInfoFragment.GeneralInfoSubscription>() {

    /**
     * The base call updates the adapter and visibility first, then the title is replaced.
     */
    override fun onRecordLoaded(record: Record, fieldFilter: FieldFilter?) {
        super.onRecordLoaded(record, fieldFilter)

        val title = record.title
        // An empty or null title leaves the previously shown title in place; the non-null
        // assertion relies on this check.
        if (StringUtils.isNotEmpty(title)) {
            setSectionTitle(title!!)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.contract_details_4_0_bond_section_general_info
    }

    /**
     * The same list as getExtendedFields, so toggling would show the same fields.
     */
    override fun getCollapsedFields(): MutableList<BondDataField> {
        return BondDataField.GENERAL_EXTENDED
    }

    override fun getExtendedFields(): MutableList<BondDataField> {
        return BondDataField.GENERAL_EXTENDED
    }

    override fun isCollapsible(): Boolean {
        return false
    }

    /**
     * Two columns, so fields are laid out in pairs across each row.
     */
    override fun createLayoutManager(context: Context) = GridLayoutManager(context, 2)

    override fun getFragmentName(): String {
        return "ContractDetails4BondGeneralInfoFragment"
    }

    /**
     * 0 makes the base class skip the resource title, so the layout's text shows until a record
     * with a title arrives.
     */
    @StringRes
    override fun getTitleResId(): Int = 0

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic, contractDetailsData: ContractDetailsModel, vararg extraData: Any?): GeneralInfoSubscription {
        return GeneralInfoSubscription(key, fragLogic, contractDetailsData, fragLogic.requireSectionDescriptor())
    }

    /**
     * Differs from the base subscription only in the name it reports.
     */
    class GeneralInfoSubscription(key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic, cdData: ContractDetailsModel, sectionDescriptor: ContractDetails4SectionDescriptor)
        : ContractDetails4Subscription(key, fragLogic, cdData, sectionDescriptor) {
        override fun getSubscriptionName(): String {
            return "ContractDetails4BondGeneralInfoSubscription"
        }
    }
}

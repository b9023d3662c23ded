/*
 * Wraps the options section fragment as the child of a web app combo container, and gives both the
 * same section logic and arguments. The logic is created in onAttach, and page factory and
 * subscription lookups go through it.
 */
package atws.activity.contractdetails4.section

import android.content.Context
import atws.activity.combo.webapp.WebAppComboContainerBaseFragment
import atws.activity.contractdetails4.ContractDetails4FragmentHost
import atws.activity.contractdetails4.ContractDetailsViewModel

class ContractDetails4OptionsSectionContainerFragment : WebAppComboContainerBaseFragment<ContractDetails4OptionsSectionFragment>(), ContractDetails4FragmentHost {

    var fragLogic: ContractDetails4SectionFragLogic? = null

    /**
     * The child receives this container's own arguments bundle.
     */
    override fun createFragment() = ContractDetails4OptionsSectionFragment().apply { arguments = this@ContractDetails4OptionsSectionContainerFragment.arguments }

    override fun getPageFactory() = sectionLogic.parentActivity

    override fun getFragmentSubscription(): ContractDetailsViewModel? { return sectionLogic.mainModel }

    override fun onAttach(context: Context) {
        // The logic is created before super.onAttach so that getSectionLogic can already be used
        // during the base attach work.
        fragLogic = ContractDetails4SectionFragLogic(arguments, this)
        super.onAttach(context)
    }

    override fun getFragmentName() = "ContractDetails4OptionsSectionContainerFragment"

    /**
     * Throws if called before onAttach has run.
     */
    override fun getSectionLogic() = fragLogic ?: throw IllegalStateException("Fragment logic was not initialized")

    override fun isTabsEditable(): Boolean {
        // Returns false when there is no child or the child is of another type.
        return ((childFragment as? ContractDetails4OptionsSectionFragment)?.isTabsEditable() == true)
    }

    override fun isAccountChangeAllowed() = true

    override fun isLoginTypeWatermarkShown() = false

    override fun isRefreshBlocked() = true
}

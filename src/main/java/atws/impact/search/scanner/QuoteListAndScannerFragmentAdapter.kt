package atws.impact.search.scanner

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.contract.SecurityType
import atws.app.R
import resources.ResourceStrings

/**
 * The impact search's pager under its search field: the search history's quote list
 * (ImpactQuoteListContainerFragment). The scanner pages of the ScannerType entries
 * (ScannerFiltersFragment) are out of the build (excluded-sources.txt), so a scanner type
 * opens the list's page.
 */
class QuoteListAndScannerFragmentAdapter(
    private val activity: FragmentActivity,
    private val redirect: Boolean,
    private val secTypeFilter: SecurityType?,
    private val optionsEnabled: Boolean
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 1

    override fun createFragment(position: Int): Fragment {
        val fragment = ImpactQuoteListContainerFragment()
        fragment.arguments = ImpactQuoteListContainerFragment.createArguments(activity.intent.extras ?: android.os.Bundle(), redirect)
        return fragment
    }

    fun getPageTitle(position: Int): String = ResourceStrings.getString(R.string.RECENTS)

    fun getPosition(type: ScannerType?): Int = 0
}

package atws.impact.search.scanner

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.contract.SecurityType
import atws.app.R
import resources.ResourceStrings

/**
 * The impact search's pager under its search field: the search history's quote list
 * (ImpactQuoteListContainerFragment), then a scanner page (ScannerFiltersFragment) per ScannerType;
 * redirect: a scanner page's pick comes back to the search as its result.
 */
class QuoteListAndScannerFragmentAdapter(
    private val activity: FragmentActivity,
    private val redirect: Boolean,
    private val secTypeFilter: SecurityType?,
    private val optionsEnabled: Boolean
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = 1 + ScannerType.entries.size

    override fun createFragment(position: Int): Fragment {
        if (position > 0) return ScannerFiltersFragment.newInstance(ScannerType.entries[position - 1], redirect, false)
        val fragment = ImpactQuoteListContainerFragment()
        fragment.arguments = ImpactQuoteListContainerFragment.createArguments(activity.intent.extras ?: android.os.Bundle(), redirect)
        return fragment
    }

    fun getPageTitle(position: Int): String =
        ResourceStrings.getString(if (position > 0) ScannerType.entries[position - 1].m_titleStringId else R.string.RECENTS)

    fun getPosition(type: ScannerType?): Int = if (type == null) 0 else type.ordinal + 1
}

package atws.activity.contractdetails4.components

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The pager of the contract details screen: one full page (a ContractDetailsFragment4) per
 * contract; the subclass says how many pages and makes each.
 */
abstract class ContractDetails4PagerFullAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity)

/*
 * Supplies ViewPager2 pages from a list, creating either a saved-screeners fragment or a named
 * screener list fragment from each item's type.
 */
package atws.activity.screenersv2

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import atws.activity.screenersv2.list.ScreenerListFragment
import atws.activity.screenersv2.savedscreeners.SavedSelvetroFragment

class ScreenerPagerAdapter(fragment: Fragment, private val items: List<Any>) : FragmentStateAdapter(fragment) {
  override fun onBindViewHolder(holder: FragmentViewHolder, position: Int, payloads: MutableList<Any>) {
    super.onBindViewHolder(holder, position, payloads)
  }

  override fun createFragment(position: Int): Fragment {
    // Every element must implement IScreenerPagerItem, or this cast throws. The when has no else
    // branch, so adding an ItemType requires a new branch here.
    val item = items[position] as IScreenerPagerItem
    return when (item.type) {
      IScreenerPagerItem.ItemType.SAVED_SELVETRO -> SavedSelvetroFragment.create4()
      IScreenerPagerItem.ItemType.SCREENER_LIST -> ScreenerListFragment.newInstance(item.name)
    }
  }

  override fun getItemCount(): Int = items.size
}

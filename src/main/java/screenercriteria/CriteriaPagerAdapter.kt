package screenercriteria

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import atws.activity.screenersv2.criteria.list.ScreenerCriteriaListFragment

/** The criteria screen's pages: one list of filters a tab (its filter group, by its title). */
class CriteriaPagerAdapter(fragment: Fragment, private val tabTitles: List<CharSequence>) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = tabTitles.size

    override fun createFragment(position: Int): Fragment = ScreenerCriteriaListFragment.newInstance(tabTitles[position].toString())
}

/*
 * Hosts the notification pages in a ViewPager2 with swiping turned off, using
 * ImpactNotificationLogic as the pager adapter. The base-activity hook returns a new
 * ImpactFyiFragment that shares this fragment's arguments and becomes the fyi listener. The
 * settings click opens ImpactFyiSettingsActivity.
 */
package atws.impact.fyi

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import atws.activity.base.ActivityCallbacks
import atws.activity.base.ToolbarUpdater
import atws.activity.fyi.BaseNotificationFragment
import atws.shared.fyi.FyiPagerAdapter
import impactfyi.ImpactNotificationLogic

class ImpactNotificationFragment : BaseNotificationFragment() {

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131624660, container, false)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // With user input disabled, pages change only through code and never by swiping.
        view.findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
    }

    override fun getBaseActivity(): ActivityCallbacks? {
        // Each call creates a fresh fragment and replaces fyiListener with it, so only the most
        // recently returned fragment is the listener.
        return ImpactFyiFragment().also {
            it.arguments = arguments
            fyiListener = it
        }
    }

    override fun getNotificationPages(accessor: ToolbarUpdater): List<*> {
        // The list returned by the toolbar accessor is used as the pages without change.
        return accessor.addToolbarToolView(2131231540, 2131428526, "config")
    }

    override fun createPagerAdapter(): FyiPagerAdapter {
        return ImpactNotificationLogic(this, this)
    }

    override fun onFyiClick() {
        // The subscription registry and this fragment's context are handed to the settings
        // activity.
        ImpactFyiSettingsActivity.launch(subscriptionRegistry, requireContext(), null)
    }
}

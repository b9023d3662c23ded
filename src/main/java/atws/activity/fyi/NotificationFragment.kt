/*
 * Hosts the notification screen: a ViewPager2 of notification modes under a TabLayout whose custom
 * tabs show titles and a bulletin count badge, plus a dismissible private space warning banner on
 * Android 15 and later. The overridden hooks supply the pager adapter, the child fragments and the
 * tab wiring. Child fragments registered here are kept so the bulletin page can be told whether
 * its tab is selected. Bulletin messages, back presses and restored state all lead to refreshTabs,
 * which redraws the toolbars and then, in a posted UI-thread pass, resyncs tab titles and the
 * badge.
 */
package atws.activity.fyi

import atws.app.R
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import app.navigation.ServiceLocator

import atws.activity.base.ActivityCallbacks
import atws.activity.base.BaseActivity
import atws.activity.base.ToolbarUpdater
import atws.activity.bulletin.BulletinDetailsFragment
import atws.activity.config.SettingsActivity
import atws.activity.ibpush.TwsPushFragment
import atws.shared.activity.config.SettingScreen
import atws.shared.app.BaseTwsPlatform
import atws.shared.bulletin.BulletinsMessageHandler
import atws.shared.fyi.DefaultFyiPagerAdapter
import atws.shared.fyi.FyiPageHost
import atws.shared.fyi.NotificationMode
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.TextBadge
import atws.shared.util.BaseUIUtil

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import selection.SelectableFragment

class NotificationFragment : BaseNotificationFragment(), FyiPageHost {

    private var tabLayout: TabLayout? = null
    private var bulletinFragment: SelectableFragment? = null
    private var pushFragment: TwsPushFragment? = null

    override fun isDebugBuild(): Boolean = false

    /**
     * Builds a new FyiFragment on every call, gives it this fragment's arguments and also records
     * it as fyiListener.
     */
    override fun getBaseActivity(): ActivityCallbacks =
        FyiFragment().also { it.arguments = arguments }.also { fyiListener = it }

    /**
     * Adds a settings icon tool view, with id config_button and tag "config", to the toolbar
     * through the given accessor.
     */
    override fun getNotificationPages(accessor: ToolbarUpdater) =
        accessor.addToolbarToolView(R.drawable.ic_settings, R.id.config_button, "config")

    override fun createPagerAdapter() = DefaultFyiPagerAdapter(this, this)

    /**
     * Restored state is followed by a tab refresh so titles and the badge match it.
     */
    override fun passStateToListener(savedInstanceState: Bundle?) {
        super.passStateToListener(savedInstanceState)
        refreshTabs()
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.notification_fragment, container, false).apply {
        // Show the private space warning banner on Android 15+ until the user dismisses it
        val shouldShowBanner = Build.VERSION.SDK_INT >= 35 &&
                !PersistentSettings.instance.isPrivateSpaceWarningDisabled
        requireViewById<View>(R.id.private_space_warning_banner).visibility =
            if (shouldShowBanner) View.VISIBLE else View.GONE
        
        // The dismiss click hides the banner at once and stores the flag, so later inflations skip
        // it through shouldShowBanner.
        if (shouldShowBanner) {
            requireViewById<ImageView>(R.id.banner_dismiss).setOnClickListener {
                requireViewById<View>(R.id.private_space_warning_banner).visibility = View.GONE
                PersistentSettings.instance.setPrivateSpaceWarningDisabled(true)
            }
        }
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        // tabLayout is assigned before the base setup runs; configurePager attaches no tabs while
        // it is null.
        tabLayout = view.findViewById(R.id.tabs)
        super.onViewCreatedGuarded(view, savedInstanceState)
    }

    fun refreshTabs() {
        BaseActivity.refreshToolbars(activity)
        val tabs = tabLayout ?: return
        // The title and badge sync is posted to the UI thread rather than run inline, so it runs
        // after the current work finishes; with no tab layout yet, only the toolbars refresh.
        BaseTwsPlatform.postOnUiThread { syncTabTitles(tabs) }
    }

    private fun updateBulletinBadge() {
        val tabs = tabLayout ?: return
        // A null index means there is no adapter, and -1 means the adapter has no bulletin page;
        // in either case there is no badge to update.
        val bulletinIndex = getPagerAdapter()?.getModePosition(NotificationMode.BULLETIN)
        if (bulletinIndex == null || bulletinIndex == -1) return

        tabs.getTabAt(bulletinIndex)?.customView?.let { customView ->
            customView.findViewById<TextView>(R.id.badge_text_view)?.let { badge ->
                val textBadge = badge.tag as TextBadge? ?: TextBadge(badge)
                textBadge.setText(
                    ServiceLocator.getAppState().appConfig.bulletinStore.bulletins.size.toString()
                )
                badge.tag = textBadge
            }
        }
    }

    private fun syncTabTitles(tabs: TabLayout) {
        // Titles are re-read from the adapter for every tab, so tabs that the mediator created
        // earlier pick up the current titles.
        for (i in 0 until tabs.tabCount) {
            tabs.getTabAt(i)?.text = getPagerAdapter()?.getPageTitle(i)
        }
        updateBulletinBadge()
    }

    override fun saveSelectedMode(position: Int) {
        super.saveSelectedMode(position)
        // Only the bulletin child tracks selection; it is marked selected exactly when the saved
        // position equals the bulletin page's position.
        bulletinFragment?.let {
            val isBulletinTab = position == getPagerAdapter()?.getModePosition(NotificationMode.BULLETIN)
            it.setSelected(isBulletinTab)
        }
    }

    override fun isSearchEnabled(): Boolean = false

    override fun onBulletinMessage(msg: BulletinsMessageHandler?): Boolean {
        refreshTabs()
        return true
    }

    override fun getLogTag(): String = "NotificationFragment"

    override fun onFyiClick() {
        SettingsActivity.openSettingsScreen(requireActivity(), SettingScreen.NOTIFICATION)
    }

    override fun registerChildFragment(fragment: Fragment?) {
        when {
            // SelectableFragment is tested first, so a fragment of that type is kept as the
            // bulletin page; other types fall through to the base registration.
            fragment is SelectableFragment -> bulletinFragment = fragment
            fragment is TwsPushFragment -> pushFragment = fragment
            else -> super.registerChildFragment(fragment)
        }
    }

    override fun getPushFragment(): ActivityCallbacks? {
        // Created lazily and then reused; a fragment registered earlier through
        // registerChildFragment is returned instead of a new one.
        if (pushFragment == null) {
            pushFragment = TwsPushFragment().also { it.arguments = arguments }
        }
        return pushFragment
    }

    override fun createBulletinFragment(): ActivityCallbacks? =
        BulletinDetailsFragment().also {
            it.arguments = arguments
            // The new bulletin page starts selected only if the currently selected tab position
            // equals the bulletin page position, the same test saveSelectedMode applies.
            it.setSelected(
                tabLayout?.selectedTabPosition == getPagerAdapter()?.getModePosition(NotificationMode.BULLETIN)
            )
            bulletinFragment = it
        }

    override fun configurePager(viewPager: ViewPager2) {
        tabLayout?.let {
            // The mediator builds one tab per adapter page and calls configureTab for each;
            // without a tab layout the pager runs with no tabs.
            TabLayoutMediator(it, viewPager) { tab, position ->
                configureTab(tab, position)
            }.attach()
        }
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int)  {
        tab.setCustomView(R.layout.main_screen_tab_layout)
        tab.text = getPagerAdapter()?.getPageTitle(position)
        // The badge uses theme color state lists, so its tint and text color follow the tab's view
        // state.
        tab.customView?.findViewById<TextView>(R.id.badge_text_view)?.let { badge ->
            badge.backgroundTintList = BaseUIUtil.getThemeColorStateList(
                badge.context,
                R.attr.badge_color_state_list_selector
            )
            badge.setTextColor(BaseUIUtil.getThemeColorStateList(
                badge.context,
                R.attr.tabs_text_color_selector
            ))
        }
    }

    /**
     * Back presses here only refresh the tabs, and the method returns true in every case.
     */
    override fun handleBack(): Boolean {
        refreshTabs()
        return true
    }
}

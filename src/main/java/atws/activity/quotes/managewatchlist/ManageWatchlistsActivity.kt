/*
 * Hosts ManageWatchlistsFragment as a standalone screen with back navigation, no navigation drawer
 * and no bottom menu.
 */
package atws.activity.quotes.managewatchlist

import android.app.Activity
import android.content.Intent
import android.view.View
import atws.activity.base.FragmentHostActivity

class ManageWatchlistsActivity : FragmentHostActivity() {

    override fun supportsNavigationDrawer(): Boolean = false

    override fun isImpactApp(): Boolean = false

    override fun showsBackNavigation(): Boolean = true

    override fun hidesBottomMenu(): Boolean = true

    /**
     * The navigation menu button behaves like the back button.
     */
    override fun onNavMenuClick(view: View?) {
        onBackPressed()
    }

    override fun createMainFragment(): ManageWatchlistsFragment = ManageWatchlistsFragment.newInstance()

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // Opens the screen from any activity with an explicit intent that carries no extras.
            activity.startActivity(Intent(activity, ManageWatchlistsActivity::class.java))
        }
    }

}

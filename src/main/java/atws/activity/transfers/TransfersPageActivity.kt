/*
 * Hosts the transfers page fragment under a custom toolbar. The nav menu acts as a back button,
 * and the launching intent's extras are handed to the fragment as its arguments.
 */
package atws.activity.transfers

import atws.app.R
import android.view.View
import atws.activity.base.FragmentHostActivity

class TransfersPageActivity : FragmentHostActivity() {

    override fun getHeaderLayoutRes(): Int {
        return R.layout.transfers_page_toolbar
    }

    override fun onNavMenuClick(view: View) {
        onBackPressed()
    }

    override fun supportsNavMenu(): Boolean {
        return true
    }

    override fun createMainFragment(): TransfersPageFragment {
        return TransfersPageFragment().apply {
            arguments = intent.extras
        }
    }
}

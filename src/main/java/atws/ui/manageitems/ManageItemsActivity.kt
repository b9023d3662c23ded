/*
 * Hosts a ManageItemsFragment for one storage key, which start places in the intent extra
 * "STORAGE_KEY_ARGUMENT" along with an optional transparent flag. The header uses the simplified
 * watchlist layout with a back button. Launching without the key makes main fragment creation
 * throw.
 */
package atws.ui.manageitems

import atws.app.R
import android.app.Activity
import android.content.Intent
import android.view.View
import atws.activity.base.FragmentHostActivity

class ManageItemsActivity : FragmentHostActivity() {
    
    override fun createMainFragment(): ManageItemsFragment {
        // Reached only when the intent has no extras or no string under the key. This fails loudly
        // instead of showing a fragment with no items store.
        intent.extras?.getString("STORAGE_KEY_ARGUMENT")?.let { key ->
            return ManageItemsFragment.newInstance(key)
        }
        throw IllegalArgumentException("ManageItemsActivity needs a storage key.")
    }

    override fun getHeaderLayoutRes(): Int = R.layout.simplified_watchlist_header

    /**
     * The navigation button behaves exactly like the system back action.
     */
    override fun onNavMenuClick(view: View?) = onBackPressed()

    override fun hasNavigationBackButton() = true

    override fun isNavigationRoot() = false

    override fun usesCustomHeader() = true

    override fun isImpactApp() = false

    companion object {
        @JvmStatic
        fun start(activity: Activity, storageKey: String, transparent : Boolean) {
            val intent = Intent(activity, ManageItemsActivity::class.java)
            // The transparent extra is added only when requested, and nothing is written for
            // false.
            if (transparent) {
                intent.putExtra("atws.activity.transparent", true)
            }
            intent.putExtra("STORAGE_KEY_ARGUMENT", storageKey)
            activity.startActivity(intent)
        }
    }
}

/*
 * Hosts the contract selector screen and turns off navigation chrome for it. The activity builds
 * its single fragment from the launching intent's extras. The companion launch method puts the
 * selector parameters under "PARAMS", adds the transparent flag only when asked, and starts the
 * activity through the caller's result launcher so that launcher receives the result the fragment
 * sets.
 */
package atws.activity.contractselector

import selection.ContractSelectorParams
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import atws.activity.base.FragmentHostActivity

class ContractSelectorActivity : FragmentHostActivity() {

    override fun onCreateContent(bundle: Bundle?) {
        enableCustomTitle()
        super.onCreateContent(bundle)
    }

    override fun createMainFragment(): ContractSelectorFragment {
        // The whole extras bundle becomes the fragment's arguments, and the fragment reads the
        // parameters back under the same "PARAMS" key.
        return ContractSelectorFragment.newInstance(intent.extras)
    }

    override fun supportsTransparentLaunch(): Boolean {
        return true
    }

    override fun hideNavigationMenu(): Boolean {
        return true
    }

    override fun isImpactApp(): Boolean {
        return false
    }

    override fun showBottomNavigation(): Boolean {
        return false
    }

    override fun isAdjustResize() = true

    companion object {
        fun launch(
            context: Context,
            launcher: ActivityResultLauncher<Intent>,
            params: ContractSelectorParams,
            transparent: Boolean
        ) {
            val intent = Intent(context, ContractSelectorActivity::class.java).apply {
                if (transparent) {
                    // When the flag is not requested the extra is left out rather than set to
                    // false.
                    putExtra("atws.activity.transparent", true)
                }
                putExtra("PARAMS", params)
            }
            launcher.launch(intent)
        }
    }

}

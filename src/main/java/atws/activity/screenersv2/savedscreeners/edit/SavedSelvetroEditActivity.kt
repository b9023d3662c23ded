/*
 * Hosts the saved-screener edit fragment in a coordinator layout, with a secondary page toolbar
 * and the bottom menu hidden. The toolbar's primary button does not save anything here. It calls
 * triggerActionClick on a ToolbarViewModel scoped to this activity, so anything in the activity
 * that gets the same view model can react to the click. The nav button behaves like back, and
 * Launcher.start opens the screen.
 */
package atws.activity.screenersv2.savedscreeners.edit

import atws.app.R
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import app.screener.edit.ToolbarViewModel

import atws.activity.base.BaseActivity
import atws.activity.base.FragmentHostActivity

class SavedSelvetroEditActivity : FragmentHostActivity() {

    private lateinit var toolbarSharedViewModel: ToolbarViewModel

    override fun isNavigationRoot() = false

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // The container type is set before super.onCreateContent runs, and the lines after that
        // call look up views in the content it produced.
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
        super.onCreateContent(savedInstanceState)
        toolbarSharedViewModel = ViewModelProvider(this).get(ToolbarViewModel::class.java)
        // requireViewById throws if btn_primary2 is missing, so the content must include that
        // button.
        val saveButton = contentView.requireViewById<View>(R.id.btn_primary2)
        saveButton.setOnClickListener { onSaveClick(it) }
    }

    private fun onSaveClick(view: View) {
        toolbarSharedViewModel.triggerActionClick()
    }

    override fun createMainFragment() = SavedSelvetroEditFragment.newInstance()

    fun hasCustomToolbar() = true

    override fun supportsTooltips() = true

    override fun hidesBottomMenu() = true

    override fun isImpactApp(): Boolean {
        return false
    }

    override fun getHeaderLayoutRes(): Int {
        return R.layout.layout_page_toolbar_secondary
    }

    override fun onNavMenuClick(view: View?) {
        // Tapping the nav menu acts the same as the system back action.
        onBackPressed()
    }

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SavedSelvetroEditActivity::class.java))
        }
    }
}

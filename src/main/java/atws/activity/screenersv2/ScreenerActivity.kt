/*
 * Hosts the screener container fragment in a coordinator layout under a custom shared toolbar, and
 * mirrors a ToolbarViewModel's state onto the toolbar's action button and clear icon.
 * onCreateContent sets the container type, runs the base setup, then obtains the view model and
 * wires both buttons to forward their clicks to it. The same method also collects the view model's
 * state while the activity is at least STARTED, so updateButtons reapplies visibility and text on
 * each emission.
 */
package atws.activity.screenersv2

import atws.app.R
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.screener.edit.ToolbarSharedViewState
import app.screener.edit.ToolbarViewModel
import atws.activity.base.BaseActivity
import atws.activity.base.FragmentHostActivity
import kotlinx.coroutines.launch

class ScreenerActivity : FragmentHostActivity() {

    private lateinit var toolbarSharedViewModel: ToolbarViewModel
    private lateinit var btnAction: Button
    private lateinit var btnClear: ImageView

    override fun showsDefaultMenu(): Boolean = false

    override fun onCreateContent(bundle: Bundle?) {
        // Set before super.onCreateContent so the base setup already sees the coordinator
        // container type.
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
        super.onCreateContent(bundle)

        // Scoped to this activity, so the same instance survives configuration changes and is
        // shared with anything that requests it with this activity as owner.
        toolbarSharedViewModel = ViewModelProvider(this)[ToolbarViewModel::class.java]

        btnAction = this.getContentView().findViewById<Button>(R.id.action_button).also {
            it.setOnClickListener(::onActionClick)
        }
        btnClear = this.getContentView().findViewById<ImageView>(R.id.clear_button).also {
            it.setOnClickListener(::onClearClick)
        }

        // repeatOnLifecycle stops collecting when the activity drops below STARTED and restarts
        // collection on the next start, so no view updates happen while stopped.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarSharedViewModel.state.collect {
                    updateButtons(it)
                }
            }
        }
    }

    private fun onActionClick(v: View) {
        toolbarSharedViewModel.triggerActionClick()
    }

    private fun onClearClick(v: View) {
        toolbarSharedViewModel.triggerIconClick()
    }

    /**
     * GONE also removes the view from layout. The action text is set even when the button is
     * hidden, so it is already current when the button is shown again.
     */
    private fun updateButtons(state: ToolbarSharedViewState) {
        btnAction.apply {
            visibility = if (state.isActionButtonVisible) View.VISIBLE else View.GONE
            text = state.actionButtonText
        }
        btnClear.visibility = if (state.isActionIconVisible) View.VISIBLE else View.GONE
    }

    override fun createMainFragment(): ScreenerContainerFragment = ScreenerContainerFragment.create2()

    override fun usesCustomHeader(): Boolean = true

    fun hostsSingleFragment(): Boolean = true

    override fun isImpactApp(): Boolean = false

    override fun getHeaderLayoutRes(): Int = R.layout.toolbar_custom_shared

    // Prefer the hosted fragment's content area, fall back to the default container
    override fun getContentContainer(): ViewGroup =
        getHostFragment()?.view?.findViewById(R.id.screener_nav_host_shared_fl) ?: super.getContentContainer()

    /**
     * The navigation icon behaves exactly like the back key.
     */
    override fun onNavMenuClick(view: View) {
        onBackPressed()
    }

    companion object {

        /**
         * JvmStatic lets Java callers use ScreenerActivity.start(activity). The intent carries no
         * extras.
         */
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ScreenerActivity::class.java))
        }
    }
}

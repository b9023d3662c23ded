/*
 * Hosts a ModifyScreenerFragment built from the launching intent's extras, under a header whose
 * action button is shown or hidden by the shared ToolbarViewModel state. A click on that button
 * reaches the view model's triggerActionClick only once the focus_holder view has focus. If it
 * lacks focus, a one-shot focus listener is installed and focus is requested, so the action fires
 * on the resulting focus change. State is collected only while the activity is at least STARTED.
 * The companion launch method packs ImpactParams into an intent and starts it through a result
 * launcher.
 */
package atws.activity.screenersv2.savedscreeners.modify

import atws.app.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import atws.activity.base.BaseActivity
import atws.activity.base.FragmentHostActivity
import kotlinx.coroutines.launch
import modifyscreener.ImpactParams
import app.screener.edit.ToolbarViewModel

class ModifyScreenerActivity : FragmentHostActivity() {
    private lateinit var toolbarSharedViewModel: ToolbarViewModel

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // The container type is set before the super call that builds the content; the contentView
        // lookups below must come after that call.
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
        super.onCreateContent(savedInstanceState)

        // Scoped to the activity, so a fragment that asks the activity's ViewModelProvider for
        // ToolbarViewModel gets this same instance and shares its state.
        toolbarSharedViewModel = ViewModelProvider(this)[ToolbarViewModel::class.java]

        // requireViewById throws if the header layout lacks this id.
        val actionButton = contentView.requireViewById<View>(R.id.screener_panel)
        val nameEditText = contentView.findViewById<View>(R.id.focus_holder)

        actionButton.setOnClickListener { onToolbarClicked(nameEditText, this, it) }

        // repeatOnLifecycle cancels collection when the activity drops below STARTED and restarts
        // it on return, so visibility is reapplied from the latest state.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarSharedViewModel.state.collect { state ->
                    actionButton.visibility =
                        if (state.isActionButtonVisible) View.VISIBLE else View.GONE
                }
            }
        }
    }

    override fun isAdjustResize(): Boolean = true
    fun shouldDisconnectOnStopImpl(): Boolean = false
    override fun supportsNavigationDrawer(): Boolean = false
    fun hasBackgroundColor(): Boolean = true
    override fun supportsTooltips(): Boolean = true
    override fun showNavigationMenu(): Boolean = true

    /**
     * The whole extras bundle, including the "PARAMS" entry set by launch, goes to the fragment,
     * possibly null.
     */
    override fun createMainFragment(): ModifyScreenerFragment =
        ModifyScreenerFragment.newInstance(intent.extras)

    override fun getHeaderLayoutRes(): Int = R.layout.screener_filter_header
    /**
     * The navigation menu button behaves as a back press.
     */
    override fun onNavMenuClick(view: View) = onBackPressed()

    companion object {
        // The action is triggered only once the view holds focus; otherwise focus is requested first.
        private fun onToolbarClicked(
            nameEditText: View,
            activity: ModifyScreenerActivity,
            it: View?
        ) {
            if (nameEditText.hasFocus()) {
                activity.toolbarSharedViewModel.triggerActionClick()
            } else {
                nameEditText.setOnFocusChangeListener { v, hasFocus ->
                    onToolbarFocusChanged(nameEditText, activity, v, hasFocus)
                }
                nameEditText.requestFocus()
            }
        }

        private fun onToolbarFocusChanged(
            nameEditText: View,
            activity: ModifyScreenerActivity,
            v: View,
            hasFocus: Boolean
        ) {
            // The listener is removed before triggering, so it acts once; it was installed only
            // while the view lacked focus, so the change it sees is normally the gain caused by
            // requestFocus.
            nameEditText.onFocusChangeListener = null
            activity.toolbarSharedViewModel.triggerActionClick()

        }

        fun launch(
            context: Context,
            launcher: ActivityResultLauncher<Intent>,
            modifyScreenerParams: ImpactParams
        ) {
            val intent = Intent(context, ModifyScreenerActivity::class.java)
            // ImpactParams is stored under "PARAMS"; createMainFragment later forwards these
            // extras to the fragment.
            intent.putExtra("PARAMS", modifyScreenerParams)
            launcher.launch(intent)
        }
    }
}

/*
 * Hosts the saved-screener table fragment and drives its custom header toolbar through an
 * activity-scoped ToolbarViewModel. The fragment is built from the intent extras that launch()
 * packs into one nested bundle. Taps on the two header icons go into the view model as click
 * events, and the view model's state flows back into the header title and action-button visibility
 * while the activity is at least started.
 */
package atws.activity.screenersv2.savedscreeners.table

import atws.app.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import atws.activity.base.BaseActivity
import atws.activity.base.FragmentHostActivity
import kotlinx.coroutines.launch
import app.screener.edit.ToolbarViewModel

class SavedScreenerTableActivity : FragmentHostActivity() {

    /**
     * The whole extras bundle is handed over, so the parameters stay nested under the outer key
     * that launch() used.
     */
    override fun createMainFragment(): SavedScreenerTableFragment = SavedScreenerTableFragment.create(intent.extras)

    override fun usesDefaultTitle(): Boolean = false

    fun hasCustomToolbar(): Boolean = true
    override fun showsNavigationIcon(): Boolean = true

    override fun isRootScreen(): Boolean = false

    private lateinit var toolbarSharedViewModel: ToolbarViewModel

    /**
     * The navigation icon acts exactly like the back action.
     */
    override fun onNavMenuClick(v: View?) {
        onBackPressed()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // The container type is chosen before the base content setup runs.
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
        super.onCreateContent(savedInstanceState)

        // Scoped to this activity, so the same instance survives configuration changes and is
        // returned to any caller using this activity as owner.
        toolbarSharedViewModel = ViewModelProvider(this)[ToolbarViewModel::class.java]

        // requireViewById throws if the header layout from getHeaderLayoutRes lacks toolbar_title,
        // toolbar_first_icon or toolbar_second_icon.
        val title: TextView = contentView.requireViewById(R.id.toolbar_title)
        val actionButton: View = contentView.requireViewById(R.id.toolbar_first_icon)
        actionButton.setOnClickListener { onFirstToolbarClick(it) }
        val iconButton: View = contentView.requireViewById(R.id.toolbar_second_icon)
        iconButton.setOnClickListener { onSecondToolbarClick(it) }

        // Mirror the shared toolbar state into the header while the activity is started
        lifecycleScope.launch {
            // Collection is cancelled when the activity stops and started again each time it
            // returns to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                toolbarSharedViewModel.state.collect { state ->
                    actionButton.visibility = if (state.isActionButtonVisible) View.VISIBLE else View.GONE
                    title.text = state.titleText
                }
            }
        }
    }

    /**
     * Only the click event is forwarded; the tapped view is not used.
     */
    private fun onFirstToolbarClick(v: View) {
        toolbarSharedViewModel.triggerActionClick()
    }

    private fun onSecondToolbarClick(v: View) {
        toolbarSharedViewModel.triggerIconClick()
    }

    override fun getHeaderLayoutRes(): Int = R.layout.multi_container_header_title_redesign

    companion object {
        /**
         * Both values go into one bundle stored under "SAVED_SCREENER_TABLE_PARAMS", so a reader
         * must fetch that bundle first and then the id and name keys inside it.
         */
        fun launch(context: Context, savedScreenerId: String, savedScreenerName: String) {
            val intent = Intent(context, SavedScreenerTableActivity::class.java)
            intent.putExtra(
                "SAVED_SCREENER_TABLE_PARAMS",
                bundleOf(
                    "SAVED_SCREENER_ID_PARAM_KEY" to savedScreenerId,
                    "SAVED_SCREENER_NAME_PARAM_KEY" to savedScreenerName
                )
            )
            context.startActivity(intent)
        }
    }
}

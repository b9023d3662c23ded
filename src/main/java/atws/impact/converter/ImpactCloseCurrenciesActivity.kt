/*
 * Hosts the close-currencies screen and picks its container type, header layout, toolbar behaviour
 * and theme by whether Impact is enabled in the allocation holder. Create, resume, pause and
 * destroy are forwarded to a LifecycleDelegate built with this activity as its host, which exposes
 * it through getActivity and getHostActivity. The toolbar's expanded state is saved with the
 * instance state and read back in onCreateContent. start launches the screen for a result and
 * carries the order origin in the intent extras, which become the fragment's arguments.
 */
package atws.impact.converter

import atws.app.R
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import androidx.fragment.app.FragmentActivity
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragmentActivity
import atws.activity.base.CollapseController
import atws.shared.activity.base.ActivityResultHandler
import atws.shared.util.ConnectionUtils
import atws.shared.util.RequestCodes
import atws.shared.util.UserSettings
import control.ControlRegistry
import common.ILogger
import converterui.BaseCloseCurrenciesActivity

class ImpactCloseCurrenciesActivity : BaseCloseCurrenciesActivity(), LifecycleDelegate.LifecycleHost {

    /**
     * Created with the activity; its callbacks follow each lifecycle override below.
     */
    private val lifecycleDelegate = LifecycleDelegate(this)

    override fun createMainFragment(): ImpactCloseCurrenciesFragment {
        return ImpactCloseCurrenciesFragment().apply {
            arguments = intent.extras
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // The container type is set before the base content setup runs; with Impact off it is left
        // at its default.
        if (ControlRegistry.instance().allocationHolder.isImpactEnabled()) {
            setContainerType(BaseActivity.ContainerType.IMPACT)
        }
        super.onCreateContent(savedInstanceState)
        lifecycleDelegate.onCreate(savedInstanceState)

        for (toolbar in toolbars) {
            // Every toolbar's navigation view, when present, acts as a back press.
            toolbar.navigationView?.setOnClickListener { onBackPressed() }
        }

        // The toolbar shrinks only with Impact on. The saved expanded flag defaults to true, and
        // the whole argument is null on a fresh start with no saved state.
        applyToolbarBehavior(
            if (ControlRegistry.instance().allocationHolder.isImpactEnabled()) BaseFragmentActivity.ToolbarBehavior.SHRINK else BaseFragmentActivity.ToolbarBehavior.NONE,
            true,
            savedInstanceState?.getBoolean(SAVED_STATE_TOOLBAR_EXPANDED, true)
        )

        // Inflates the single-button action bar into the stub before btClose is looked up below.
        findViewById<ViewStub>(R.id.action_bar).run {
            layoutResource = R.layout.actionbar_with_single_button
            inflate()
        }

        findViewById<View>(R.id.btClose).run {
            // The close button is removed from the layout, not just hidden, when ConnectionUtils
            // reports connections disabled.
            visibility = if (ConnectionUtils.isEnabled()) View.VISIBLE else View.GONE

            setOnClickListener {
                UserSettings.showHint("all_close_nominal_fx", 2132083244)
            }
        }
    }

    override fun onBeforeControllerDestroy() {
        // The delegate is torn down before the base class runs its own teardown.
        lifecycleDelegate.onDestroy()
        super.onBeforeControllerDestroy()
    }

    override fun onResumeLogic() {
        super.onResumeLogic()
        // The delegate resumes only after the base resume logic has run.
        lifecycleDelegate.onResume()
    }

    override fun onPause() {
        super.onPause()
        lifecycleDelegate.onPause()
    }

    override fun onSaveCustomState(outState: Bundle?) {
        super.onSaveCustomState(outState)
        // Nothing is written when there is no collapsing layout or no outState bundle.
        collapsingLayout?.isExpanded()?.let { expanded -> outState?.putBoolean(SAVED_STATE_TOOLBAR_EXPANDED, expanded) }
    }

    override fun isImpactApp(): Boolean {
        // Returns false whatever the Impact flag used elsewhere in this class says.
        return false
    }

    override fun getActivity(): ImpactCloseCurrenciesActivity = this

    override fun getHostActivity(): FragmentActivity {
        return this
    }

    override fun getHeaderLayoutRes() = if (ControlRegistry.instance().allocationHolder.isImpactEnabled()) R.layout.header_impact_collapsing_toolbar else R.layout.header_impact_empty_collapsing_toolbar

    override fun showNavigationMenu(): Boolean {
        return false
    }

    override fun usesFragmentContainer(): Boolean {
        return true
    }

    override fun getThemeRes() = if (ControlRegistry.instance().allocationHolder.isImpactEnabled()) super.getThemeRes() else R.style.Theme_Main_WhiteStatusBar

    fun logger(): ILogger {
        return logger
    }

    companion object {

        private const val SAVED_STATE_TOOLBAR_EXPANDED = "toolbar_expanded"

        fun start(activity: BaseActivity?, orderOrigin: String?) {
            // Returns early when CollapseController reports the given activity as this class.
            if (CollapseController.isActivityOf(activity, ImpactCloseCurrenciesActivity::class.java)) return
            // The activity must be non-null past the check. The order origin travels in the intent
            // extras, which createMainFragment hands over as fragment arguments.
            ActivityResultHandler.startActivityForResult(activity!!, Intent(activity, ImpactCloseCurrenciesActivity::class.java).apply {
                putExtra("atws.act.contractdetails.orderOrigin", orderOrigin)
            }, RequestCodes.CLOSE_CURRENCIES)
        }
    }
}

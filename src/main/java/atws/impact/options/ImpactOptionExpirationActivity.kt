/*
 * Hosts the option exercise list, choosing the header, container type and toolbar shrinking by
 * whether impact is enabled in the allocation holder. Account bindings on the toolbars live only
 * between resume and pause. onResumeLogic builds one binding per toolbar, and
 * clearToolbarListeners disposes them on pause and before the controller is destroyed.
 */
package atws.impact.options

import atws.app.R
import android.os.Bundle
import android.view.View
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragmentActivity
import atws.activity.base.FragmentHostActivity
import atws.activity.exercise.OptionExerciseListFragment
import atws.shared.account.oe2.AccountToolbarBinding
import atws.shared.ui.component.LoginTypeWatermarkView
import control.ControlRegistry

class ImpactOptionExpirationActivity : FragmentHostActivity() {

    private val openedToolbarsList = arrayListOf<AccountToolbarBinding>()

    override fun onCreateContent(savedInstanceState: Bundle?) {
        if (ControlRegistry.instance().allocationHolder.isImpactEnabled()) {
            // The container type is set before super.onCreateContent runs; when impact is off, the
            // default type is kept.
            setContainerType(BaseActivity.ContainerType.IMPACT)
        }
        super.onCreateContent(savedInstanceState)

        for (toolbar in getToolbars()) {
            // Each toolbar's navigation icon acts as back.
            toolbar.navigationView?.setOnClickListener { onBackPressed() }
        }

        setToolbarBehavior(if (ControlRegistry.instance().allocationHolder.isImpactEnabled()) {
            BaseFragmentActivity.ToolbarBehavior.SHRINK
        } else {
            BaseFragmentActivity.ToolbarBehavior.NONE
        }, false)

        // The paper trading watermark is hidden unconditionally.
        findViewById<LoginTypeWatermarkView>(R.id.paper_trading)?.visibility = View.GONE
    }

    override fun onResumeLogic() {
        super.onResumeLogic()

        // Cleared first so that repeated resumes do not pile up bindings; the earlier ones were
        // disposed in onPause.
        openedToolbarsList.clear()
        for (toolbar in getToolbars()) {
            val accountToolbar = AccountToolbarBinding(this, toolbar)
            openedToolbarsList.add(accountToolbar)
        }
    }

    override fun onPause() {
        super.onPause()
        clearToolbarListeners()
    }

    override fun onBeforeControllerDestroy() {
        super.onBeforeControllerDestroy()
        clearToolbarListeners()
    }

    private fun clearToolbarListeners() {
        for (accountToolbarBinding in openedToolbarsList) {
            accountToolbarBinding.dispose()
        }
        // Emptying the list means a second call, such as onPause followed by
        // onBeforeControllerDestroy, disposes nothing twice.
        openedToolbarsList.clear()
    }

    override fun createMainFragment(): OptionExerciseListFragment {
        return OptionExerciseListFragment()
    }

    override fun isImpactApp(): Boolean {
        return false
    }

    override fun supportsNavigationMenu(): Boolean {
        return false
    }

    override fun usesFragmentContainer(): Boolean {
        return true
    }

    override fun getHeaderLayoutRes(): Int {
        return if (ControlRegistry.instance().allocationHolder.isImpactEnabled()) {
            R.layout.header_ib_single_toolbar_layout
        } else {
            R.layout.header_tws_two_toolbars_layout
        }
    }
}

/*
 * Hosts the dividends screen: it builds a ContractDetailsModel from the intent extras to title
 * every toolbar, and hands the same extras to DividendsFragment as its main fragment. It also
 * keeps the shrinkable toolbar's expanded state across recreation, with onCreateContent reading
 * the flag that onSaveCustomState writes under SAVE_TOOLBAR_EXPANDED.
 */
package atws.impact.dividends

import atws.app.R
import android.os.Bundle
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragmentActivity
import atws.activity.base.FragmentHostActivity
import atws.activity.contractdetails.ContractDetailsModel
import resources.ResourceStrings

class DividendsActivity : FragmentHostActivity() {

    override fun getHeaderLayoutRes(): Int = R.layout.base_header_layout_shrinkable

    fun usesDefaultNavigation(): Boolean = false

    override fun isImpactApp(): Boolean = false

    fun hasCollapsibleToolbar(): Boolean = true

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // The container type is set before the super call, so it is already IMPACT when the base
        // content setup runs.
        containerType = BaseActivity.ContainerType.IMPACT
        super.onCreateContent(savedInstanceState)

        // Throws IllegalArgumentException when the activity was started without extras;
        // createMainFragment also depends on those extras through its !!.
        val model = requireNotNull(intent.extras) { "Activity has no extras in bundle" }.let { ContractDetailsModel(it, false) }

        toolbars.forEach { toolbar ->
            toolbar.navigationView?.setOnClickListener { onBackPressed() }
            toolbar.setTitleText(ResourceStrings.getFormattedString(R.string.DIVIDENDS_DETAILS, model.title))
        }
        // On first launch savedInstanceState is null, so null is passed as the expanded flag;
        // after recreation a missing key reads as true.
        applyToolbarBehavior(BaseFragmentActivity.ToolbarBehavior.SHRINK, true, savedInstanceState?.getBoolean(SAVE_TOOLBAR_EXPANDED, true))
    }

    override fun createMainFragment(): DividendsFragment {
        return DividendsFragment.newInstance(intent.extras!!)
    }

    override fun onSaveCustomState(outState: Bundle?) {
        super.onSaveCustomState(outState)
        // With no collapsing layout nothing is saved, and the restore path then falls back to
        // true.
        collapsingLayout?.let {
            val expanded = it.isExpanded()
            outState?.putBoolean(SAVE_TOOLBAR_EXPANDED, expanded)
        }
    }

}

private const val SAVE_TOOLBAR_EXPANDED = "toolbar_expanded"

/*
 * Base for converter steps where the user picks a currency from a RecyclerView list. When the view
 * is created, it asks the host ImpactCurrencyConverterActivity for its shared
 * ConverterSubscription. It then lets the subclass build the adapter and layout manager and wires
 * the listener so that a tapped currency reaches onCurrencySelected. Later data changes arrive
 * through reloadData, which posts bindSubscription onto the UI thread. The toolbar's expanded
 * state is carried across recreation in the saved bundle.
 */
package atws.impact.converter

import atws.app.R
import currency.Currency
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragmentActivity
import atws.shared.activity.base.BaseSubscription
import control.ControlRegistry
import utils.AppUtils

abstract class ImpactConverterSelectorFragment<T : RecyclerView.Adapter<*>> : ImpactConverterBaseFragment() {
    lateinit var m_recyclerView: RecyclerView
    /**
     * Restored from saved state under "toolbar_expanded", defaulting to true, and reported as
     * isConversionEnabled.
     */
    private var toolbarExpanded = true
    abstract fun createLayoutManager(): RecyclerView.LayoutManager
    abstract fun createAdapter(subs: ConverterSubscription): RecyclerView.Adapter<*>
    abstract fun onCurrencySelected(currency: Currency)
    abstract fun bindSubscription(subs: ConverterSubscription)

    /**
     * Handed to subclass adapters; a null selection is dropped, so onCurrencySelected is never
     * called with null.
     */
    val listener = object : CurrencySelectionListener {
        override fun onSelected(currency: Currency?) {
            if (currency != null)
                onCurrencySelected(currency)
        }
    }

    override fun onCreateGuarded2(bundle: Bundle?) {}

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val v = inflater.inflate(R.layout.impact_currency_converter_fragment, container, false)
        m_recyclerView = v.findViewById(R.id.currencies)
        val activity = activity
        // Outside ImpactCurrencyConverterActivity, the view is returned with no adapter or layout
        // manager, and the saved toolbar state is not read.
        if (activity !is ImpactCurrencyConverterActivity) {
            AppUtils.logError("ImpactConverterSelectorFragment onCreateViewGuarded() activity is not ImpactCurrencyConverterActivity")
        } else {
            // createAdapter runs before createLayoutManager, so a subclass can store its adapter
            // in a field that its layout manager later reads.
            val adapter = createAdapter(activity.getSubscription())
            m_recyclerView.adapter = adapter
            m_recyclerView.layoutManager = createLayoutManager()
            if (bundle != null)
                toolbarExpanded = bundle.getBoolean("toolbar_expanded", true)
        }
        return v
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Without a collapsing layout nothing is saved, and the restore in createViewGuarded falls
        // back to true.
        baseActivity2?.collapsingLayout?.let {
            outState.putBoolean("toolbar_expanded", it.isExpanded())
        }
    }

    override fun isConversionEnabled(): Boolean? = toolbarExpanded

    override fun getToolbarBehavior(): BaseFragmentActivity.ToolbarBehavior =
        if (ControlRegistry.instance().allocationHolder.isActive())
                BaseFragmentActivity.ToolbarBehavior.SHRINK
    else
            BaseFragmentActivity.ToolbarBehavior.NONE

    override fun reloadData() {
        val activity = activity
        // With no host, or a host of another type, the call does nothing.
        if (activity != null && activity is ImpactCurrencyConverterActivity)
            activity.runOnUiThread {
                applyConverter(this, activity)
            }
    }

    /**
     * Data comes from the activity's ConverterSubscription, so this fragment subscribes to nothing
     * itself.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    interface CurrencySelectionListener {
        fun onSelected(currency: Currency?)
    }

    companion object {
        fun applyConverter(fragment: ImpactConverterSelectorFragment<*>, activity: FragmentActivity) {
            // The fragment may have been detached before the posted update runs
            if (fragment.isAdded)
                fragment.bindSubscription((activity as ImpactCurrencyConverterActivity).getSubscription())
        }
    }
}

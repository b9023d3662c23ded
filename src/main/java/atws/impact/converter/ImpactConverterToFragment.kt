/*
 * Shows the target currencies as a grid, with two columns in portrait and three in landscape. The
 * supported and unsupported lists are taken from the activity's ConverterSubscription. When
 * neither list has entries, the adapter reports a single empty-state row that spans the full grid
 * width. Picking a currency stores it as the subscription's target and asks the activity to move
 * to whichever step the subscription now needs.
 */
package atws.impact.converter

import atws.app.R
import currency.Currency
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import account.Account
import atws.shared.util.ScreenMetrics
import control.ControlRegistry
import resources.ResourceStrings

class ImpactConverterToFragment : ImpactConverterSelectorFragment<ImpactConverterToFragment.ToCurrencyAdapter>() {
    /**
     * Set by createAdapter and read by the span lookup and bindSubscription; reading it before
     * createAdapter has run throws.
     */
    private lateinit var m_adapter: ToCurrencyAdapter

    override fun getConverterType(): ImpactConverterBaseFragment.Type = ImpactConverterBaseFragment.Type.TO

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        val columns = if (ScreenMetrics.isPortrait(context)) 2 else 3
        val manager = GridLayoutManager(context, columns)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The empty-state row spans the whole grid
                return if (m_adapter.hasCurrencies())
                            1
                       else
                            if (ScreenMetrics.isPortrait(this@ImpactConverterToFragment.context)) 2 else 3
            }
        }
        return manager
    }

   override fun onCurrencySelected(currency: Currency) {
        val activity = activity
        if (activity is ImpactCurrencyConverterActivity) {
            // After the target is set, refreshOnUiThread shows the post-trade step if the
            // subscription is post-trade; otherwise it shows the From step while no source
            // currency is chosen, or else the Convert step.
            activity.getSubscription().setToCurrency(currency)
            activity.refreshOnUiThread()
        }
    }

    override fun bindSubscription(subs: ConverterSubscription) {
        val supported = subs.toCurrenciesSupported()
        val unsupported = subs.toCurrenciesUnsupported()
        m_adapter.setCurrencies(supported, unsupported)
        // A full reload, since both lists may change in size and the empty-state row may appear or
        // disappear.
        m_adapter.notifyDataSetChanged()
    }

    /**
     * The activity uses this string as the screen title in onResumeFragment.
     */
    override fun getInputValue(): String = ResourceStrings.getString(R.string.converter_to_title)

    override fun createAdapter(subs: ConverterSubscription): ToCurrencyAdapter {
        val adapterContext = context
        val supported = subs.toCurrenciesSupported()
        val unsupported = subs.toCurrenciesUnsupported()
        m_adapter = ToCurrencyAdapter(adapterContext, supported, unsupported)
        m_adapter.setSelectionListener(listener)
        return m_adapter
    }

    class ToCurrencyAdapter(
        private val context: Context?,
        supported: Collection<Currency>,
        unsupported: Collection<Currency>) : SuperCurrencyAdapter(context, supported, unsupported) {

        fun hasCurrencies() : Boolean {
            return supportedCurrencies().size > 0 || unsupportedCurrencies().size > 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuperCurrencyAdapter.BaseViewHolder {
            val vh: SuperCurrencyAdapter.BaseViewHolder
            when (viewType) {
                0 -> {
                    val view = inflater().inflate(R.layout.impact_currency_converter_fragment_to_item, parent, false)
                    // Square cells sized from the grid column width
                    val height = parent.measuredWidth / (if (ScreenMetrics.isPortrait(context)) 2 else 3) - ResourceStrings.getDimension(R.dimen.bottom_sheet_item_dimen)
                    val lp = view.layoutParams
                    // For example, a parent measured 1080 px wide in portrait gives 540 minus the
                    // item dimension.
                    lp.height = height
                    val itemHolder = SuperCurrencyAdapter.BaseItemHolder(view)
                    // Only currency cells get the selection listener; the empty-state row is given
                    // none.
                    itemHolder.setSelectionListener(selectionListener())
                    vh = itemHolder
                }
                1 -> {
                    val view = inflater().inflate(R.layout.impact_currency_converter_fragment_currency_failure, parent, false)
                    vh = EmptyStateHolder(view)
                }
                else -> {
                    throw IllegalArgumentException("ImpactConverterToFragment.onCreateViewHolder() is called with an unknown viewType = $viewType")
                }
            }

            return vh
        }

        /**
         * If the base adapter reports no items, the count is lifted to 1 so position 0 can hold
         * the empty-state row.
         */
        override fun getItemCount(): Int = Math.max(super.getItemCount(), 1)

        override fun getItemViewType(position: Int): Int {
            // With currencies present, every position is a currency cell; view type 1 appears only
            // at position 0 of an empty list.
            return if (position == 0 && !hasCurrencies()) 1 else 0
        }

        class  EmptyStateHolder(view: View) : SuperCurrencyAdapter.BaseViewHolder(view) {
            private val textView: TextView = view.findViewById(R.id.error_message)

            override fun bind(currency: Currency?, selected: Boolean) {
                // Throws if there is no current account.
                val account = ControlRegistry.instance().currentAccount!!
                // The message shows only for a funded, non-demo account; any other account sees
                // blank text.
                textView.text = if (!Account.isDemo(account) && Account.isFunded(account))
                                    ResourceStrings.getString(R.string.currency_none_in_position)
                                else
                                    ""
            }
        }
    }
}

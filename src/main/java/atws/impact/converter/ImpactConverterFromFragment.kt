/*
 * Shows the "from" side of the currency converter as a list built from the subscription's
 * supported and unsupported from-currencies. createAdapter builds the adapter first, and
 * bindSubscription later refreshes its lists and selection in place. Picking a currency hands it
 * to the host activity's subscription and asks the activity to refresh. The adapter puts a header
 * at position 0 and a currency-pair notice at position 1 plus the supported count. Every other row
 * is an amount row, mapped back to a position in the base adapter by removing the rows it inserts.
 */
package atws.impact.converter

import atws.app.R
import currency.Currency as CurrencyData
import resources.ResourceStrings
import images.IconLoader
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.shared.ui.component.LinkTextView
import atws.shared.util.BaseUIUtil
import atws.shared.util.UserSettings
import utils.NumberUtils

class ImpactConverterFromFragment : ImpactConverterSelectorFragment<ImpactConverterFromFragment.CurrencyListAdapter>() {
    /**
     * Assigned only in createAdapter, so bindSubscription must not run before createAdapter or the
     * lateinit access throws.
     */
    private lateinit var m_adapter: CurrencyListAdapter
    override fun getConverterType(): ImpactConverterBaseFragment.Type {
        return ImpactConverterBaseFragment.Type.FROM
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context)
    }

    override fun onCurrencySelected(currency: CurrencyData) {
        // The selection is ignored unless the host is ImpactCurrencyConverterActivity, whose
        // subscription holds the chosen currency.
        if (activity is ImpactCurrencyConverterActivity) {
            val act = (activity as ImpactCurrencyConverterActivity?)
            act!!.getSubscription().selectCurrency(currency)
            act.refreshOnUiThread()
        }
    }

    override fun bindSubscription(subs: ConverterSubscription) {
        val supportedCurrencies = subs.fromCurrenciesSupported()
        val unsupportedCurrencies = subs.fromCurrenciesUnsupported()
        m_adapter.updateCurrencies(supportedCurrencies, unsupportedCurrencies)
        m_adapter.setSelectedCurrency(subs.getSelectedCurrency())
        // Rebinds every row, because the lists, the selection and so the notice position may all
        // have changed.
        m_adapter.notifyDataSetChanged()
    }

    override fun getInputValue(): String? {
        return ResourceStrings.getString(R.string.IMPACT_CONVERT_FROM)
    }

    override fun createAdapter(subs: ConverterSubscription): CurrencyListAdapter {
        val context = getContext()
        val supportedCurrencies = subs.fromCurrenciesSupported()
        val unsupportedCurrencies = subs.fromCurrenciesUnsupported()
        m_adapter = CurrencyListAdapter(context, supportedCurrencies, unsupportedCurrencies)
        m_adapter.setSelectedCurrency(subs.getSelectedCurrency())
        m_adapter.setListener(listener)
        return m_adapter
    }

    class CurrencyListAdapter(context: Context?, supported: kotlin.collections.MutableCollection<CurrencyData>, unsupported: kotlin.collections.MutableCollection<CurrencyData>) : BaseCurrencyAdapter(context, supported, unsupported) {
        /**
         * Feeds both the notice text and the row shown at position 0 when no supported currencies
         * exist.
         */
        private var selectedCurrency: CurrencyData? = null

        /**
         * These ids are returned by getItemViewType and handled in both when blocks; an id missing
         * from either block reaches the throwing else branch.
         */
        private object VIEW_TYPE {
            val SUPPORTED: Int = 0
            val SELECTED: Int = 1
            val UNSUPPORTED: Int = 2
            val AMOUNT: Int = 3
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            var view: View
            when (viewType) {
                VIEW_TYPE.SUPPORTED -> {
                    view = getInflater().inflate(R.layout.list_item_currency_header, parent, false)
                    return BaseViewHolder(view)
                }
                VIEW_TYPE.SELECTED -> {
                    view = getInflater().inflate(R.layout.list_item_currency_pair_header, parent, false)
                    val linkTextView = view.findViewById<LinkTextView>(R.id.currency_pair_notice)
                    // The text comes from the selected currency when the holder is created,
                    // and bindItem sets it again each time this row is bound.
                    linkTextView.setText(BaseUIUtil.fromHtml(ResourceStrings.getFormattedString(R.string.IMPACT_CONVERT_FROM_CURRENCY_PAIR, selectedCurrency?.getCode())), TextView.BufferType.SPANNABLE)
                    linkTextView.enableLinks()
                    // Tapping the link in the notice opens the FX pairs help page.
                    linkTextView.setLinkClickHandler({ showFxPairsHelp() }, true)
                    return BaseViewHolder(view)
                }
                VIEW_TYPE.UNSUPPORTED -> {
                    view = getInflater().inflate(R.layout.list_item_currency, parent, false)
                    return CurrencyItemHolder(view)
                }
                VIEW_TYPE.AMOUNT -> {
                    view = getInflater().inflate(R.layout.list_item_currency_available, parent, false)
                    val amountHolder = AmountItemHolder(view)
                    amountHolder.setRowStyle(getRowStyle())
                    return amountHolder
                }
                else -> throw IllegalArgumentException("ImpactConverterFromFragment.onCreateViewHolder() is called with an unknown viewType = $viewType")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItem(holder as BaseViewHolder, position)
        }

        override fun bindItem(holder: BaseViewHolder, position: Int) {
            val itemViewType = getItemViewType(position)
            when (itemViewType) {
                // The header is static, so there is nothing to bind.
                VIEW_TYPE.SUPPORTED -> {}
                VIEW_TYPE.SELECTED -> {
                    val linkTextView = holder.itemView.findViewById<LinkTextView>(R.id.currency_pair_notice)
                    linkTextView.setText(BaseUIUtil.fromHtml(ResourceStrings.getFormattedString(R.string.IMPACT_CONVERT_FROM_CURRENCY_PAIR, selectedCurrency?.getCode())), TextView.BufferType.SPANNABLE)
                    linkTextView.enableLinks()
                }
                // Shows the selected currency disabled; with no selection the recycled row keeps
                // whatever it showed last.
                VIEW_TYPE.UNSUPPORTED -> if (selectedCurrency != null) holder.bind(selectedCurrency, false)
                VIEW_TYPE.AMOUNT -> {
                    var supportedPosition = position
                    // Removes the header, and also the notice for rows below it; with 3 supported
                    // items, positions 1 to 3 map to 0 to 2, position 4 is the notice, and
                    // position 5 maps to 3.
                    if (position > getSupportedItems().size + 1) supportedPosition -= 2
                    else supportedPosition -= 1
                    super.bindItem(holder, supportedPosition)
                }
                else -> throw IllegalArgumentException("ImpactConverterFromFragment.onBindViewHolder() is called with an unknown viewType = " + itemViewType)
            }
        }

        override fun getItemCount(): Int {
            // one extra row at the top, and one more for the currency pair notice
            // when unsupported currencies are listed
            return super.getItemCount() + (if (getUnsupportedItems().size > 0) 2 else 1)
        }

        override fun getItemViewType(position: Int): Int {
            // With no supported currencies, the first row shows the selected currency instead of a
            // header.
            if (position == 0) return if (getSupportedItems().size > 0) VIEW_TYPE.SUPPORTED else VIEW_TYPE.UNSUPPORTED
            // The notice follows the header and all supported rows; with 0 supported items it sits
            // at position 1.
            if (position == 1 + getSupportedItems().size) return VIEW_TYPE.SELECTED
            return VIEW_TYPE.AMOUNT
        }

        fun setSelectedCurrency(currency: CurrencyData?) {
            selectedCurrency = currency
        }

        /**
         * Row for a single currency showing its flag and formatted code.
         */
        class CurrencyItemHolder(itemView: View) : BaseViewHolder(itemView) {
            private val flagView: ImageView = itemView.findViewById(R.id.currency_icon)
            private val nameView: TextView = itemView.findViewById(R.id.name)

            override fun bind(item: CurrencyData?, enabled: Boolean) {
                super.bind(item, enabled)
                item?.getCode()?.let {
                    // Skips the flag when the item or its code is null; otherwise loads it with
                    // the image view's hash code and sets the bitmap in the callback.
                    IconLoader.instance().load(IconLoader.currencyIconUrl(it), flagView.hashCode()) { bitmap ->
                        flagView.setImageBitmap(bitmap)
                    }
                }
                nameView.text = ResourceStrings.getFormattedString(R.string.IMPACT_CURRENCY_CODE, item?.getCode())
            }
        }

        /**
         * Adds the available amount to the base currency row, greyed out along with the row when
         * enabled is false.
         */
        class AmountItemHolder(itemView: View) : BaseCurrencyAdapter.CurrencyViewHolder(itemView) {
            private val amountView: TextView = itemView.findViewById(R.id.amount)

            override fun bind(item: CurrencyData?, enabled: Boolean) {
                super.bind(item, enabled)
                if (item != null) {
                    amountView.text = NumberUtils.defaultFormat.format(item.getAmount())
                    amountView.setEnabled(enabled)
                } else {
                    // Clears the amount so a recycled view does not keep the previous currency's
                    // value.
                    amountView.text = ""
                }
            }
        }

        companion object {
            /**
             * Lives in the companion so the click handler set in onCreateViewHolder can call it
             * without a row reference.
             */
            private fun showFxPairsHelp() {
                UserSettings.showHelp("fxconv_pairs", R.string.help_subtitle_fxpairs)
            }
        }
    }
}

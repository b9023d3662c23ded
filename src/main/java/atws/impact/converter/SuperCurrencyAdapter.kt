package atws.impact.converter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atws.app.R
import currency.Currency

/**
 * A grid of the currencies one can convert into: the supported ones (a tap picks one), then the
 * unsupported ones, shown disabled.
 */
abstract class SuperCurrencyAdapter(
    context: Context?,
    supported: Collection<Currency>,
    unsupported: Collection<Currency>
) : RecyclerView.Adapter<SuperCurrencyAdapter.BaseViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val supportedCurrencies = ArrayList(supported)
    private val unsupportedCurrencies = ArrayList(unsupported)
    private var selectionListener: ImpactConverterSelectorFragment.CurrencySelectionListener? = null

    fun inflater(): LayoutInflater = inflater

    fun supportedCurrencies(): List<Currency> = supportedCurrencies

    fun unsupportedCurrencies(): List<Currency> = unsupportedCurrencies

    fun setCurrencies(supported: Collection<Currency>, unsupported: Collection<Currency>) {
        supportedCurrencies.clear()
        supportedCurrencies.addAll(supported)
        unsupportedCurrencies.clear()
        unsupportedCurrencies.addAll(unsupported)
    }

    fun setSelectionListener(listener: ImpactConverterSelectorFragment.CurrencySelectionListener?) {
        selectionListener = listener
    }

    fun selectionListener(): ImpactConverterSelectorFragment.CurrencySelectionListener? = selectionListener

    override fun getItemCount(): Int = supportedCurrencies.size + unsupportedCurrencies.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when {
            position < supportedCurrencies.size -> holder.bind(supportedCurrencies[position], true)
            position - supportedCurrencies.size < unsupportedCurrencies.size ->
                holder.bind(unsupportedCurrencies[position - supportedCurrencies.size], false)
            else -> holder.bind(null, false)
        }
    }

    abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(currency: Currency?, selected: Boolean)
    }

    /** A currency cell: its code; a tap on an enabled cell picks it. */
    class BaseItemHolder(itemView: View) : BaseViewHolder(itemView) {
        private val codeView: TextView? = itemView.findViewById(R.id.name)
        private var listener: ImpactConverterSelectorFragment.CurrencySelectionListener? = null
        private var currency: Currency? = null

        init {
            itemView.setOnClickListener { if (itemView.isEnabled) listener?.onSelected(currency) }
        }

        fun setSelectionListener(listener: ImpactConverterSelectorFragment.CurrencySelectionListener?) {
            this.listener = listener
        }

        override fun bind(currency: Currency?, selected: Boolean) {
            this.currency = currency
            codeView?.text = currency?.code ?: ""
            itemView.isEnabled = selected
        }
    }
}

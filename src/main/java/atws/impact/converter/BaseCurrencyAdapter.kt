package atws.impact.converter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atws.app.R
import currency.Currency

/**
 * A list of the currencies one can convert from: the supported ones (enabled, a tap picks one),
 * then the unsupported ones (shown disabled).
 */
abstract class BaseCurrencyAdapter(
    context: Context?,
    supported: MutableCollection<Currency>,
    unsupported: MutableCollection<Currency>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val supportedItems = ArrayList(supported)
    private val unsupportedItems = ArrayList(unsupported)
    private var listener: ImpactConverterSelectorFragment.CurrencySelectionListener? = null
    private var rowStyle = 0

    fun getInflater(): LayoutInflater = inflater

    fun getSupportedItems(): List<Currency> = supportedItems

    fun getUnsupportedItems(): List<Currency> = unsupportedItems

    fun updateCurrencies(supported: Collection<Currency>, unsupported: Collection<Currency>) {
        supportedItems.clear()
        supportedItems.addAll(supported)
        unsupportedItems.clear()
        unsupportedItems.addAll(unsupported)
    }

    fun setListener(listener: ImpactConverterSelectorFragment.CurrencySelectionListener?) {
        this.listener = listener
    }

    fun getListener(): ImpactConverterSelectorFragment.CurrencySelectionListener? = listener

    /** The text appearance of the amount rows (0: the layout's own). */
    fun setRowStyle(style: Int) {
        rowStyle = style
    }

    fun getRowStyle(): Int = rowStyle

    override fun getItemCount(): Int = supportedItems.size + unsupportedItems.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseViewHolder, position)
    }

    /** Item [index] of the supported, then the unsupported currencies; only supported ones are enabled. */
    open fun bindItem(holder: BaseViewHolder, index: Int) {
        holder.listener = listener
        if (index < supportedItems.size) {
            holder.bind(supportedItems[index], true)
        } else if (index - supportedItems.size < unsupportedItems.size) {
            holder.bind(unsupportedItems[index - supportedItems.size], false)
        }
    }

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var listener: ImpactConverterSelectorFragment.CurrencySelectionListener? = null
        var item: Currency? = null

        open fun bind(item: Currency?, enabled: Boolean) {
            this.item = item
            itemView.isEnabled = enabled
        }
    }

    /** A currency row: its code; a tap on an enabled row picks it. */
    open class CurrencyViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val codeView: TextView? = itemView.findViewById(R.id.name)

        init {
            itemView.setOnClickListener { if (itemView.isEnabled) listener?.onSelected(item) }
        }

        fun setRowStyle(style: Int) {
            if (style != 0) {
                codeView?.setTextAppearance(style)
            }
        }

        override fun bind(item: Currency?, enabled: Boolean) {
            super.bind(item, enabled)
            codeView?.text = item?.code ?: ""
            codeView?.isEnabled = enabled
        }
    }
}

/*
 * Shows the orders of a one-cancels-another group in a RecyclerView, followed by three fixed rows:
 * a buy/sell header, a row for the group type (or a learn-more footer), and an empty row. The
 * owner pushes data in through replaceOrders and notifyConidChanged. User actions go back out
 * through OrderActionListener. Order rows get their symbol, account and price from ControlRegistry
 * and a logo from CompanyLogoManager. The group-type row reads and writes the shared OrderManager
 * group type directly, then tells the listener that it changed.
 */
package atws.activity.orders.oca

import atws.app.R
import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atws.activity.orders.AttachedOrderType
import atws.activity.orders.orderconditions.ConditionLogoHandler
import atws.shared.logos.CompanyLogoManager
import atws.shared.ui.component.LinkTextView
import atws.shared.util.BaseUIUtil
import atws.shared.util.UserSettings
import com.google.android.material.switchmaterial.SwitchMaterial
import app.contract.ConidExchange
import app.contract.SecurityType
import control.ControlRegistry
import control.FeatureFlags
import control.OrderSide
import oca.ChildOrder
import oca.OrderManager
import app.lorrevik.OrderListUtils
import resources.ResourceStrings
import common.StringUtils
import utils.TextFormatter
import utils.ViewInflater

class OcaOrderAdapter(private val listener: OrderActionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder. Only
     * their distinctness matters.
     */
    companion object {
        private const val VIEW_TYPE_ORDER = 0
        private const val VIEW_TYPE_HEADER = 1
        private const val VIEW_TYPE_INFO = 2
        private const val VIEW_TYPE_FOOTER = 3
        private const val VIEW_TYPE_EMPTY = 4
    }

    private val orders = ArrayList<ChildOrder>()

    /**
     * Copies the given list into the adapter's own list, so later changes to the caller's list
     * have no effect here. A full refresh is used because the row count and the choice between the
     * info row and the footer row both depend on the order count.
     */
    fun replaceOrders(updatedOrders: List<ChildOrder>) {
        orders.clear()
        orders.addAll(updatedOrders)
        notifyDataSetChanged()
    }

    /**
     * Refreshes every order row whose conid-exchange string equals the given one, so duplicates
     * each get rebound. The loop covers only order indices, so the trailing fixed rows are never
     * refreshed here.
     */
    fun notifyConidChanged(conidEx: String) {
        for (i in orders.indices) {
            if (StringUtils.areEqual(orders[i].contract().conidExchange().getConidEx(), conidEx)) {
                notifyItemChanged(i)
            }
        }
    }

    /**
     * The three trailing rows always exist, so an empty order list still shows header, footer and
     * empty rows (count 3).
     */
    override fun getItemCount(): Int = orders.size + 3

    // The orders are followed by the header row, the group type (or footer) row and an empty row
    override fun getItemViewType(position: Int): Int = when (position) {
        // With 2 orders, positions 0 and 1 are orders, 2 is the header, 3 is the info row and 4 is
        // empty. With 1 order, position 2 becomes the footer instead, because the info row needs
        // more than one order.
        orders.size -> VIEW_TYPE_HEADER
        orders.size + 1 -> if (orders.size > 1) VIEW_TYPE_INFO else VIEW_TYPE_FOOTER
        orders.size + 2 -> VIEW_TYPE_EMPTY
        else -> VIEW_TYPE_ORDER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(parent, listener)
            VIEW_TYPE_INFO -> CancelOnFillViewHolder(parent, listener)
            VIEW_TYPE_FOOTER -> FooterViewHolder(parent)
            VIEW_TYPE_EMPTY -> EmptyViewHolder(parent)
            else -> OrderViewHolder(parent, listener)
        }

    /**
     * Only order rows and the header are rebound per position. The info, footer and empty rows set
     * themselves up once at creation.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as BaseViewHolder
        if (position < orders.size) {
            (h as OrderViewHolder).bindOrder(orders[position])
            return
        }
        // The header's buy/sell content is shown only while there are fewer than 5 orders. For
        // example, 4 orders show it and 5 hide it.
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            (h as HeaderViewHolder).setContainerVisible(orders.size < 5)
        }
    }

    /**
     * Inflates the given layout into the parent and uses it as the holder's item view.
     */
    abstract class BaseViewHolder(
        parent: ViewGroup, layoutId: Int
    ) : RecyclerView.ViewHolder(ViewInflater.inflate(parent, layoutId))

    class OrderViewHolder(
        parent: ViewGroup,
        private val listener: OrderActionListener
    ) : BaseViewHolder(parent, R.layout.atws_oca_order_list_item) {

        private val exchangeLogo: ImageView = itemView.findViewById(R.id.ExchangeLogo)
        private val cancelButton: ImageView = itemView.findViewById(R.id.CancelButton)
        private val editButton: ImageView = itemView.findViewById(R.id.EditButton)
        private val symbolText: TextView = itemView.findViewById(R.id.SymbolText)
        private val accountText: TextView = itemView.findViewById(R.id.AccountText)
        private val priceText: TextView = itemView.findViewById(R.id.PriceText)
        private val noteText: TextView = itemView.findViewById(R.id.NoteText)
        private val profitTakerText: TextView = itemView.findViewById(R.id.ProfitTakerText)
        private val profitTakerPrice: TextView = itemView.findViewById(R.id.ProfitTakerPrice)
        private val stopLossText: TextView = itemView.findViewById(R.id.StopLossText)
        private val stopLossPrice: TextView = itemView.findViewById(R.id.StopLossPrice)
        private val divider: View = itemView.findViewById(R.id.Divider)

        /**
         * Called on every bind, so each visibility is set explicitly in both directions to reset
         * state left by a recycled view. The listeners are replaced so that they capture the
         * current order.
         */
        fun bindOrder(order: ChildOrder) {
            val desc = order.contract().conidExchange()
            val record = ControlRegistry.getInstance().getRecord(desc)
            val context = itemView.context

            // The logo is looked up by the conid part of the order's conid-exchange string.
            loadLogo(exchangeLogo, desc.getConidEx(), SecurityType.fromCode(record.secType()))

            // A null symbol shows as an empty string.
            symbolText.text = TextFormatter.buildSymbolLine(
                record.symbol ?: "",
                BaseUIUtil.getRecordTextBold(context, record)
            )
            // The account line is shown only when the feature flag allows it. Its text is the
            // registry's display account, not a value taken from the order.
            accountText.visibility = if (FeatureFlags.showAccountInfo()) View.VISIBLE else View.GONE
            accountText.text = ControlRegistry.getInstance().displayAccount ?: ""
            priceText.text = TextFormatter.formatPrice(
                itemView.context,
                order.price(),
                OrderSide.from(order.orderData().side())
            )

            // The note line collapses when the note is empty.
            noteText.visibility = if (StringUtils.isNotEmpty(order.note())) View.VISIBLE else View.GONE
            noteText.text = order.note()

            OrderListUtils.setAttachedOrderText(
                profitTakerText,
                order.profitTaker(),
                order.orderData().profitTakerType(),
                AttachedOrderType.PROFIT_TAKER
            )
            OrderListUtils.setAttachedOrderPrice(profitTakerPrice, order.profitTakerPrice())
            OrderListUtils.setAttachedOrderText(
                stopLossText,
                order.stopLoss(),
                order.orderData().stopLossType(),
                AttachedOrderType.STOP_LOSS
            )
            OrderListUtils.setAttachedOrderPrice(stopLossPrice, order.stopLossPrice())

            // Read-only orders hide the cancel and edit buttons and the divider between them, so
            // they cannot be changed from this row.
            cancelButton.visibility = if (order.isReadOnly()) View.GONE else View.VISIBLE
            cancelButton.setOnClickListener { listener.onOrderCancel(order) }

            editButton.visibility = if (order.isReadOnly()) View.GONE else View.VISIBLE
            editButton.setOnClickListener { listener.onOrderEdit(order) }

            divider.visibility = if (order.isReadOnly()) View.GONE else View.VISIBLE
        }

        /**
         * The request is keyed by the image view's hash code, so each row view has its own request
         * identifier.
         */
        private fun loadLogo(imageView: ImageView, fullExchange: String, secType: SecurityType) {
            var loaded = false
            val conidExchange = ConidExchange(fullExchange)
            CompanyLogoManager.getInstance().requestLogoByIdentifier(
                conidExchange.conid(),
                ConditionLogoHandler.logoType,
                imageView.hashCode().toString()
            ) { bitmap ->
                if (bitmap != null) {
                    // This flag only has an effect if the callback runs before
                    // requestLogoByIdentifier returns. A bitmap delivered later still replaces the
                    // placeholder.
                    loaded = true
                    imageView.setImageBitmap(bitmap)
                }
            }
            // Placeholder when no logo was delivered synchronously
            if (!loaded) {
                imageView.setImageResource(R.drawable.lm_fund)
            }
        }
    }

    class HeaderViewHolder(
        parent: ViewGroup, listener: OrderActionListener
    ) : BaseViewHolder(parent, R.layout.atws_oca_order_list_header_item) {

        private val container: ViewGroup = itemView.findViewById(R.id.Content)
        private val titleView: TextView = itemView.findViewById(R.id.AddOrderTitleText)
        private val buyButton: TextView = itemView.findViewById(R.id.BuyButton)
        private val sellButton: TextView = itemView.findViewById(R.id.SellButton)
        /**
         * Horizontal space reserved around the title and the two buttons when the row width is
         * split in half.
         */
        private val horizontalPadding = 3 * ResourceStrings.getDimension(R.dimen.atws_padding)

        init {
            // The side is passed as 'B' for buy and 'S' for sell.
            buyButton.setOnClickListener { listener.onOrderSideSelected('B') }
            sellButton.setOnClickListener { listener.onOrderSideSelected('S') }
            val buyText = ResourceStrings.getString(R.string.BUY)
            val sellText = ResourceStrings.getString(R.string.SELL)
            // The title shows whichever localized side label is longer. When the lengths are
            // equal, the sell label is used.
            titleView.text = if (buyText.length > sellText.length) buyText else sellText

            val observer = itemView.viewTreeObserver
            // Runs after every layout pass and caps each text view at half the remaining width.
            // For example, a width of 1000 with padding 16 gives (1000 - 48) / 2 = 476.
            observer.addOnGlobalLayoutListener {
                val availableWidth = (itemView.width - horizontalPadding) / 2
                titleView.setMaxWidth(availableWidth)
                buyButton.setMaxWidth(availableWidth)
                sellButton.setMaxWidth(availableWidth)
            }
        }

        fun setContainerVisible(visible: Boolean) {
            container.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    class CancelOnFillViewHolder(
        parent: ViewGroup, private val listener: OrderActionListener
    ) : BaseViewHolder(parent, R.layout.atws_oca_order_list_header_cansel_on_fill) {

        /**
         * Spinner entry that pairs a label with whether it stands for cancel-on-fill (true) or
         * reduce-on-fill (false).
         */
        class SpinnerItem(val text: String, val cancelOnFill: Boolean)

        private val spinner: Spinner = itemView.findViewById(R.id.CancelOnFillSelect)
        private val optionsRow: View = itemView.findViewById(R.id.CancelOnFillOptionsRow)
        private val detailsRow: View = itemView.findViewById(R.id.CancelOnFillDetailsRow)
        private val reduceSwitch: SwitchMaterial = itemView.findViewById(R.id.ReduceOnFillSwitch)
        private val cancelOnFillHelp: ImageView = itemView.findViewById(R.id.CancelOnFillHelp)
        private val reduceOnFillHelp: ImageView = itemView.findViewById(R.id.ReduceOnFillHelp)

        /**
         * Position 0 is cancel-on-fill and position 1 is reduce-on-fill. applyGroupType relies on
         * each entry's flag, not on its position.
         */
        private val spinnerItems = arrayOf(
            SpinnerItem(ResourceStrings.getString(R.string.CANCEL_ON_FILL), true),
            SpinnerItem(ResourceStrings.getString(R.string.REDUCE_ON_FILL), false)
        )

        private val spinnerAdapter: ArrayAdapter<SpinnerItem> =
            object : ArrayAdapter<SpinnerItem>(
                itemView.context,
                R.layout.atws_oca_group_type_spinner_text,
                spinnerItems
            ) {
                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    return styleView(position, super.getDropDownView(position, convertView, parent) as TextView)
                }

                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    return styleView(position, super.getView(position, convertView, parent) as TextView)
                }

                /**
                 * Puts each entry's label into the view and bolds only the entry at the spinner's
                 * current selection, in both the closed spinner and its drop-down.
                 */
                private fun styleView(position: Int, view: TextView): TextView {
                    view.text = getItem(position)?.text
                    view.setTypeface(Typeface.create(view.typeface, if (spinner.selectedItemPosition == position) Typeface.BOLD else Typeface.NORMAL))
                    return view
                }
            }

        init {
            cancelOnFillHelp.setOnClickListener {
                listener.showAlert(
                    R.string.OCA_CANCEL_ON_FILL_HELP_TITLE,
                    R.string.OCA_CANCEL_ON_FILL_HELP_MESSAGE
                )
            }
            reduceOnFillHelp.setOnClickListener {
                listener.showAlert(
                    R.string.OCA_REDUCE_ON_FILL_HELP_TITLE,
                    R.string.OCA_REDUCE_ON_FILL_HELP_MESSAGE
                )
            }
            spinner.adapter = spinnerAdapter

            // The initial selection mirrors the group type currently stored in OrderManager. The
            // selection listener is attached only after this call.
            val index = spinnerItems.indexOfFirst { it.cancelOnFill == groupType.isCancelOnFill }
            spinner.setSelection(index, false)
            updateVisibility()

            // The switch has already toggled when this runs, so applyGroupType reads the new
            // checked state. updateVisibility then re-syncs the switch from the stored type.
            reduceSwitch.setOnClickListener {
                applyGroupType(spinner.selectedItemPosition)
                updateVisibility()
            }
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    applyGroupType(position)
                    updateVisibility()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
        }

        /**
         * Read on every access instead of being cached, so this row always reflects the current
         * shared state.
         */
        private val orderManager: OrderManager
            get() = OrderManager.instance()

        private val groupType: OneCancelsAnotherGroupType
            get() = orderManager.groupType()

        /**
         * Cancel-on-fill hides both reduce-on-fill rows and shows the switch as checked. Under
         * reduce-on-fill, the switch is checked only for the blocking variant.
         */
        private fun updateVisibility() {
            val cancelOnFill = groupType.isCancelOnFill
            optionsRow.visibility = if (cancelOnFill) View.GONE else View.VISIBLE
            detailsRow.visibility = if (cancelOnFill) View.GONE else View.VISIBLE
            reduceSwitch.isChecked = cancelOnFill || groupType == OneCancelsAnotherGroupType.ReduceOnFillWBlock
        }

        /**
         * Mapping from spinner entry and switch state to group type. The cancel-on-fill entry
         * always gives CancelOnFillWBlock, whatever the switch state. The reduce-on-fill entry
         * gives ReduceOnFillWBlock when the switch is checked and ReduceOnFillNonBlock when it is
         * not.
         */
        private fun applyGroupType(position: Int) {
            val item = spinnerAdapter.getItem(position)!!
            val newType = when {
                item.cancelOnFill -> OneCancelsAnotherGroupType.CancelOnFillWBlock
                reduceSwitch.isChecked -> OneCancelsAnotherGroupType.ReduceOnFillWBlock
                else -> OneCancelsAnotherGroupType.ReduceOnFillNonBlock
            }
            // The new type is stored before the listener is told, so onGroupTypeChanged can read
            // it from OrderManager.
            orderManager.setGroupType(newType)
            listener.onGroupTypeChanged()
        }
    }

    class FooterViewHolder(parent: ViewGroup) :
        BaseViewHolder(parent, R.layout.atws_oca_order_list_footer_item) {

        init {
            // The link view may be missing from the layout, so each use is null-safe.
            val learnMore = itemView.findViewById<LinkTextView>(R.id.LearnMoreText)
            // The footer text is parsed as HTML. Tapping its link opens the learn-more address
            // from resources.
            learnMore?.text = Html.fromHtml(ResourceStrings.getString(R.string.OCA_LEARN_MORE_FOOTER_TEXT), Html.FROM_HTML_MODE_LEGACY)
            learnMore?.setLinkClickHandler(
                { UserSettings.openLink("oca_mobile", ResourceStrings.getString(R.string.OCA_LEARN_MORE_LINK)) },
                true
            )
        }
    }

    /**
     * Static spacer row that ends the list and is never rebound.
     */
    class EmptyViewHolder(parent: ViewGroup) :
        BaseViewHolder(parent, R.layout.atws_empty_divider_text)

    /**
     * Implemented by the screen that owns the adapter. Every user action in any row reaches it
     * through these calls.
     */
    interface OrderActionListener {
        fun onOrderCancel(order: ChildOrder)
        fun onOrderEdit(order: ChildOrder)
        fun onOrderSideSelected(side: Char)
        fun onGroupTypeChanged()
        /**
         * Both arguments are string resource ids, used here for the title and message of help
         * dialogs.
         */
        fun showAlert(title: Int, message: Int)
    }
}

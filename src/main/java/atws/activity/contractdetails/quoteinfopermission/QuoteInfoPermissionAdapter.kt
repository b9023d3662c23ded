/*
 * Feeds a RecyclerView with three kinds of row: quote-info permission rows, a
 * request-trading-permissions button and contract clarification text. getItemViewType hands each
 * item's type id to onCreateViewHolder, which builds the matching holder. onBindViewHolder then
 * casts the holder and the item by that same type, so each type id must stay paired with its item
 * class. The button row binds its click once when it is created, and only permission and
 * clarification rows are bound per position. Every user action leaves through the Listener passed
 * to the constructor.
 */
package atws.activity.contractdetails.quoteinfopermission

import atws.app.R
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import common.StringUtils
import resources.ResourceStrings
import atws.shared.sydalio.ImpactIconLoader as SydaLioIcons
import atws.shared.ui.component.LinkTextView
import atws.shared.util.BaseUIUtil
import quoteinfo.ItemDiffCallback

import utils.inflate

class QuoteInfoPermissionAdapter(private val listener: Listener) :
    ListAdapter<IQuoteInfoPermissionItem, QuoteInfoPermissionAdapter.PermissionViewHolder>(ItemDiffCallback) {

    /**
     * The enum's id doubles as the RecyclerView view type, and onCreateViewHolder maps that id
     * back to a holder class.
     */
    override fun getItemViewType(position: Int): Int = currentList[position].itemType.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        return when (viewType) {
            IQuoteInfoPermissionItem.ItemType.QUOTE_INFO_PERMISSION.id -> QuoteInfoViewHolder(parent)
            IQuoteInfoPermissionItem.ItemType.REQUEST_TRADING_PERMISSIONS_BUTTON.id -> RequestButtonViewHolder(parent)
            IQuoteInfoPermissionItem.ItemType.CONTRACT_CLARIFICATION.id -> ClarificationViewHolder(parent)

            // Unknown view types fall back to the quote info holder
            else -> QuoteInfoViewHolder(parent)
        }
    }

    /**
     * Both casts depend on onCreateViewHolder having built the holder from the same type id; a
     * mismatched pairing would throw ClassCastException here.
     */
    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        val item = currentList[position]
        when (item.itemType) {
            IQuoteInfoPermissionItem.ItemType.QUOTE_INFO_PERMISSION ->
                (holder as QuoteInfoViewHolder).bind(item as QuoteInfoPermissionItem)

            IQuoteInfoPermissionItem.ItemType.CONTRACT_CLARIFICATION ->
                (holder as ClarificationViewHolder).bindClarification(item as ContractClarificationItem)

            else -> {
                // Other item types need no binding
            }
        }
    }

    /**
     * Inflates the given layout into the parent. The holders are inner classes, so every subclass
     * can reach the adapter's listener.
     */
    abstract inner class PermissionViewHolder(parent: ViewGroup, resId: Int) :
        RecyclerView.ViewHolder(parent.inflate(resId))

    inner class QuoteInfoViewHolder(parent: ViewGroup) :
        PermissionViewHolder(parent, R.layout.quote_info_permission_item_view) {

        private val iconView: ImageView = itemView.findViewById(R.id.quote_info_permission_item_icon)
        private val primaryTextView: TextView = itemView.findViewById(R.id.quote_info_permission_item_text)
        private val linkTextView: LinkTextView = itemView.findViewById(R.id.quote_info_permission_item_secondary_text)
        private val badgeView: ImageView = itemView.findViewById(R.id.quote_info_permission_item_info_icon)

        /**
         * Every view and handler is reset on each bind, so a recycled row carries nothing over
         * from the item it showed before.
         */
        fun bind(item: QuoteInfoPermissionItem) {
            primaryTextView.text = item.title?.toSpannable(itemView.context)
            primaryTextView.setTextColor(BaseUIUtil.getThemeColor(primaryTextView.context, item.titleColorAttr))

            linkTextView.text = item.description?.toSpannable(itemView.context)
            // A null or empty description hides the link text with GONE, so it takes up no space
            // in the row.
            linkTextView.setVisibility(if (StringUtils.isNotEmpty(item.description?.text)) View.VISIBLE else View.GONE)

            bindInfoButton(item)
            bindIcon(item)

            // setOnClickListener makes the view clickable, so setClickable must run after it or a
            // non-clickable item would still react to taps.
            itemView.setOnClickListener { v -> onItemClick(item, v) }
            itemView.setClickable(item.isClickable)
        }

        private fun bindInfoButton(item: QuoteInfoPermissionItem) {
            val faqTag = item.faqTag
            val tooltip = item.tooltip
            // The info badge shows when either the FAQ tag or the tooltip is non-empty, and both
            // values, either of which may be null, are passed on to the listener.
            val showButton: Boolean = !faqTag.isNullOrEmpty() || !tooltip.isNullOrEmpty()
            badgeView.setVisibility(if (showButton) View.VISIBLE else View.GONE)

            badgeView.setOnClickListener { v -> onInfoClick(faqTag, tooltip, v) }
        }

        private fun onItemClick(item: QuoteInfoPermissionItem, v: View) {
            listener.onQuoteInfoSelected(item.id)
        }

        private fun onInfoClick(faqTag: String?, tooltip: String?, v: View) {
            listener.onLinkClicked(faqTag, tooltip)
        }

        private fun bindIcon(item: QuoteInfoPermissionItem) {
            // A local resource icon takes precedence, and the server icon id is used only when
            // iconResId is null.
            var icon: Drawable? = if (item.iconResId != null) {
                AppCompatResources.getDrawable(itemView.context, item.iconResId!!)
            } else {
                SydaLioIcons.loadIcon(itemView.context, item.serverIconId)
            }
            val badge: Drawable? = SydaLioIcons.loadIcon(itemView.context, item.badgeServerIconId)

            if (icon != null) {
                val drawables = if (badge != null) {
                    // The icon is layered as a new, mutated copy built from its constant state;
                    // the !! throws if the loaded drawable has no constant state.
                    arrayOf(icon.constantState!!.newDrawable().mutate(), badge)
                } else {
                    arrayOf(icon.constantState!!.newDrawable().mutate())
                }
                // Layer 0 is the icon, sized to item_icon_size, inset on all sides and centred.
                // Layer 1, when present, is the badge, sized separately and pinned to the top-end
                // corner.
                val drawable = LayerDrawable(drawables)
                val iconSize: Int = ResourceStrings.dimensionPixels(R.dimen.item_icon_size)
                drawable.setLayerSize(0, iconSize, iconSize)

                val iconPadding: Int = ResourceStrings.dimensionPixels(R.dimen.item_extra_medium_size)
                drawable.setLayerInset(0, iconPadding, iconPadding, iconPadding, iconPadding)
                drawable.setLayerGravity(0, Gravity.CENTER)

                if (badge != null) {
                    val badgeSize: Int = ResourceStrings.dimensionPixels(R.dimen.quote_info_section_badge_size)
                    drawable.setLayerSize(1, badgeSize, badgeSize)
                    drawable.setLayerGravity(1, Gravity.TOP or Gravity.END)
                }
                iconView.setImageDrawable(drawable)
            }
            // With no icon, the old drawable is not cleared, only hidden, and INVISIBLE keeps the
            // icon's space reserved in the layout.
            iconView.setVisibility(if (icon != null) View.VISIBLE else View.INVISIBLE)
        }
    }

    inner class RequestButtonViewHolder(parent: ViewGroup) :
        PermissionViewHolder(parent, R.layout.trading_permission_button_view) {

        /**
         * The button row carries no item data, so its click is wired once here instead of on each
         * bind.
         */
        init {
            itemView.findViewById<Button>(R.id.request_permission_button)
                .setOnClickListener { v -> onRequestTradingClick(v) }
        }

        private fun onRequestTradingClick(v: View) {
            listener.onRequestTradingPermissions()
        }
    }

    inner class ClarificationViewHolder(parent: ViewGroup) :
        PermissionViewHolder(parent, R.layout.contract_clarification_item_view) {

        private val textView: TextView = itemView.findViewById(R.id.data_field)

        fun bindClarification(item: ContractClarificationItem) {
            textView.setText(item.text)
        }
    }

    /**
     * Receives the adapter's user actions: the request button, a tap on a clickable permission row
     * (passing its id), and the info badge (passing the FAQ tag and tooltip).
     */
    interface Listener {
        fun onRequestTradingPermissions()
        fun onQuoteInfoSelected(itemId: String)
        fun onLinkClicked(faqTag: String?, tooltip: String?)
    }
}

/*
 * Feeds the order conditions editor list: each IConditionItem becomes a row view chosen by its
 * type id. Every tap, toggle, selector change or text edit goes to a ConditionListener; the items
 * themselves are never changed here. ListAdapter diffs submitted lists with
 * ConditionItemDiffCallback. All binding runs through the payload overload of onBindViewHolder,
 * where a MARKET_DATA payload on a condition cell triggers only ConditionCellHolder.bindMarketData
 * instead of a full bindItem. The holders are inner classes, so they share the adapter's inflater,
 * its date and time formats and the private extension helpers. Those helpers handle logos, symbol
 * badges, input cells and selectors, and look up records by the cell's conId in ControlRegistry at
 * bind time.
 */
package atws.activity.orders.orderconditions

import atws.app.R
import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.contract.ConidExchange
import app.contract.SecurityType
import atws.activity.orders.orderconditions.IConditionItem.ConditionItemType
import atws.shared.conditions.ConditionUnitStringSource
import atws.shared.logos.CompanyLogoManager
import atws.shared.util.BaseUIUtil
import control.ControlRegistry
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.jvm.internal.Ref
import atws.activity.orders.orderconditions.ConditionLogoHandler
import resources.ResourceStrings
import common.StringUtils
import utils.BinarySelector
import utils.OrderConditionsInputCell
import utils.TextFormatter

/**
 * The constructor context is used only to build the inflater. listener is public and is also read
 * by InstrumentTextWatcher through an explicit adapter reference.
 */
open class ConditionsAdapter(
        context: Context,
        val listener: ConditionListener
) : ListAdapter<IConditionItem, ConditionsAdapter.ConditionViewHolder>(ConditionItemDiffCallback) {

    /**
     * Every callback that refers to a cell receives the item's conId() as the cellRefId or
     * itemRefId. Only selectAvailableCondition gets an item object.
     */
    interface ConditionListener {
        /**
         * Called by the click and change handlers below. onAndOrClicked and onPriceTriggerClicked
         * call it after their action, and the other handlers call it before. onInputParamsChanged,
         * onPlaceholderClicked and the text watcher never call it.
         */
        fun onUserInteraction()

        // Conditions
        fun selectAvailableCondition(item: AvailableConditionItem, contract: ContractSearchResult?)

        /**
         * Fired by InstrumentTextWatcher after every edit of the compact instrument editor. It
         * carries the editor's full current text, not the change.
         */
        fun setTextValue(cellRefId: String, value: String)
        /**
         * Reached from the and/or row when its item is not addable, which is when the or button is
         * the visible one.
         */
        fun removeCondition(itemRefId: String)
        /**
         * Reached from the and/or row when its item is addable, which is when the and button is
         * shown.
         */
        fun onAndItemClicked(itemRefId: String)
        /**
         * Both callers in this adapter, the cell delete icon and the placeholder icon, pass
         * showConfirmation = true.
         */
        fun deleteCondition(cellRefId: String, showConfirmation: Boolean)

        // Binary Selector
        fun onHeaderSelectorChanged(newParams: BinarySelector.SelectorParams)
        /**
         * Carries the new state of a condition cell's selector. When bound, the first field of
         * those params is true exactly when the cell's comparison is "<=".
         */
        fun updateCondition(cellRefId: String, newParams: BinarySelector.SelectorParams)

        // InputCell
        fun onOrderConditionsInputCellParamsChanged(cellRefId: String, newParams: OrderConditionsInputCell.InputCellParams)

        // Date Time
        fun pickDate(cellRefId: String)
        /**
         * pickDate is fired by the date-time cell's from view and pickTime by its to view.
         */
        fun pickTime(cellRefId: String)

        // Notify Change
        fun notifyChanged()

        // Info
        fun showInfo(cellRefId: String)
    }

    /**
     * One pattern, built once per adapter from the default locale, is shared by the TextClock of
     * every DateTimeCellHolder.
     */
    private val dateTimePattern: String
    /**
     * These are localized SHORT-style formatters for the date-time cell's from (date) and to
     * (time) texts.
     */
    private val dateFormatter: DateTimeFormatter
    private val timeFormatter: DateTimeFormatter

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        // Joins the month/day pattern, the locale's short time pattern and a zone name. For
        // example, if the short time pattern is h:mm a, the result is MMM dd h:mm a zz.
        dateTimePattern = "${(SimpleDateFormat("MMM dd", Locale.getDefault()).toPattern())} ${(DateFormat.getTimeInstance(DateFormat.SHORT) as SimpleDateFormat).toPattern()} zz"
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)
        timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    }

    /**
     * The view type is the item type's id, so onCreateViewHolder and onBindViewHolder dispatch on
     * the same ids.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).getType().id
    }

    /**
     * An unknown id falls back to HeaderHolder. Because holder.viewType keeps that unknown id,
     * onBindViewHolder matches no branch and the holder stays unbound.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ConditionViewHolder {
        return when (type) {
            ConditionItemType.HEADER.id -> HeaderHolder(parent, type)
            ConditionItemType.GFIS_AD.id -> GfisAdHolder(parent, type)
            ConditionItemType.MODIFICATION_DISCLAIMER.id -> DisclaimerHolder(parent, type)
            ConditionItemType.ALLOW_EXT_HOURS.id -> AllowExtHoursHolder(parent, type)
            ConditionItemType.INFO_BANNER.id -> InfoBannerHolder(parent, type)
            ConditionItemType.AVAILABLE_CONDITION_ITEM.id -> AvailableConditionHolder(parent, type)
            ConditionItemType.GROUP_VERTICAL_EDGE.id -> GroupEdgeHolder(parent, type)
            ConditionItemType.AND_OR.id -> AndOrHolder(parent, type)
            ConditionItemType.CONDITION_CELL_PRICE.id -> PriceCellHolder(parent, type)
            ConditionItemType.CONDITION_CELL_TOOL_WITH_LABEL.id -> ToolLabelCellHolder(parent, type)
            ConditionItemType.CONDITION_CELL_INSTRUMENT_TRADED.id -> InstrumentCellHolder(parent, type)
            ConditionItemType.CONDITION_CELL_USER_METRICS.id -> UserMetricsCellHolder(parent, type)
            ConditionItemType.CONDITION_CELL_DATE_TIME.id -> DateTimeCellHolder(parent, type)
            ConditionItemType.PLACEHOLDER.id -> PlaceholderHolder(parent, type)
            else -> HeaderHolder(parent, type)
        }
    }

    /**
     * RecyclerView calls the three-argument overload below, which does all binding, so this one
     * stays empty.
     */
    override fun onBindViewHolder(holder: ConditionViewHolder, position: Int) = Unit

    /**
     * Payloads are empty for a full bind. Only the last payload is inspected, so a MARKET_DATA at
     * the end gives a partial refresh whatever earlier entries hold. GFIS_AD and
     * MODIFICATION_DISCLAIMER rows have no branch because their layouts are never filled from an
     * item.
     */
    override fun onBindViewHolder(holder: ConditionViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)
        when (holder.viewType) {
            ConditionItemType.HEADER.id -> (holder as HeaderHolder).bindItem(item as HeaderConditionItem)
            ConditionItemType.ALLOW_EXT_HOURS.id -> (holder as AllowExtHoursHolder).bindItem(item as AllowExtHoursItem)
            ConditionItemType.INFO_BANNER.id -> (holder as InfoBannerHolder).bindBanner(item as InfoBannerItem)
            ConditionItemType.AVAILABLE_CONDITION_ITEM.id -> (holder as AvailableConditionHolder).bindItem(item as AvailableConditionItem)
            ConditionItemType.GROUP_VERTICAL_EDGE.id -> (holder as GroupEdgeHolder).bindEdge(item as GroupVerticalEdgeItem)
            ConditionItemType.AND_OR.id -> (holder as AndOrHolder).bindItem(item as AndOrItem)
            ConditionItemType.CONDITION_CELL_PRICE.id,
            ConditionItemType.CONDITION_CELL_TOOL_WITH_LABEL.id,
            ConditionItemType.CONDITION_CELL_INSTRUMENT_TRADED.id,
            ConditionItemType.CONDITION_CELL_USER_METRICS.id,
            ConditionItemType.CONDITION_CELL_DATE_TIME.id -> {
                (holder as ConditionCellHolder).run { if (payloads.lastOrNull() == ConditionCellChangePayloadType.MARKET_DATA) bindMarketData(item as ConditionCellItem) else bindItem(item as ConditionCellItem) }
            }
            ConditionItemType.PLACEHOLDER.id -> (holder as PlaceholderHolder).bindItem(item as PlaceholderItem)
        }
    }

    // region Holders
    inner class HeaderHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_header, viewType) {
        internal val selector: BinarySelector = itemView.findViewById(R.id.header_selector)
        private val titleView: TextView = itemView.findViewById(R.id.header_title)
        private val valueView: TextView = itemView.findViewById(R.id.header_summary)

        /**
         * Primary headers show TRIGGER_WHEN and all others show OPERATOR. The selector's first
         * flag is true unless the header is secondary. It is enabled only when the header is not
         * primary and isEnabledSelector holds, so a primary header always gets a disabled
         * selector. Listeners are reassigned on every bind because holders are recycled.
         */
        fun bindItem(item: HeaderConditionItem) {
            titleView.text = ResourceStrings.getString(if (item.isPrimary()) R.string.TRIGGER_WHEN else R.string.OPERATOR)
            valueView.text = Html.fromHtml(ResourceStrings.getString(if (item.isSecondary()) R.string.CONDITIONS_SUMMARY_SECONDARY else R.string.CONDITIONS_SUMMARY_PRIMARY), Html.FROM_HTML_MODE_LEGACY)

            selector.setParams(BinarySelector.SelectorParams(!item.isSecondary(), !item.isPrimary() && item.isEnabledSelector()))
            selector.setOnParamsChangedListener { onHeaderParamsChanged(it) }
            selector.setOnClickListener { onHeaderClicked(it) }
        }
    }

    inner class GfisAdHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.fyi_gfis_ad, viewType)

    inner class DisclaimerHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_modification_disclaimer, viewType)

    inner class AllowExtHoursHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_allow_ext_hours, viewType) {
        val toggle: SwitchCompat = itemView.findViewById(R.id.toggle)
        val titleView: TextView = itemView.findViewById(R.id.allow_ext_hours_title)
        private val rowView: View = itemView.findViewById(R.id.allow_ext_hours_row)

        fun bindItem(item: AllowExtHoursItem) {
            // Enabled rows get the theme's selectableItemBackground and flip the switch on tap.
            // Disabled rows get no background, and a tap only reports user interaction.
            rowView.background = if (item.enabled()) AppCompatResources.getDrawable(itemView.context, BaseUIUtil.getThemeResourceId(itemView.context, R.attr.selectableItemBackground)) else null

            rowView.setOnClickListener(if (item.enabled())
                View.OnClickListener {
                    onCheckedRowClicked(this, it)
                }
            else View.OnClickListener {
                onUncheckedRowClicked(it)
            })

            // The switch is reset to item.checked() on every bind, which overwrites any flip made
            // by onCheckedRowClicked once the row is bound again.
            toggle.isEnabled = item.enabled()
            titleView.isEnabled = item.enabled()
            toggle.isChecked = item.checked()
        }
    }

    inner class AvailableConditionHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.available_condition, viewType) {
        val iconView: ImageView = itemView.findViewById(R.id.icon)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val rowView: View = itemView.findViewById(R.id.item)
        private val badgeView: View = itemView.findViewById(R.id.badge)

        fun bindItem(item: AvailableConditionItem) {
            titleView.text = item.conditionType().availableConditionRowTitle()
            iconView.setImageResource(item.conditionType().iconResId())
            rowView.setOnClickListener { onItemClicked(item, it) }
            // Rounded corners follow the item's place in its group. A lone item (top and bottom)
            // gets the fully rounded drawable, the first gets the top drawable, the last gets the
            // bottom drawable and middle items get the plain one.
            rowView.background = AppCompatResources.getDrawable(itemView.context, when {
                item.isTop() && item.isBottom() -> R.drawable.settings_item_background
                item.isTop() -> R.drawable.settings_item_background_top
                item.isBottom() -> R.drawable.settings_item_background_bottom
                else -> R.drawable.settings_item_background_simple
            })
            // With badge text the badge is shown and the row width becomes 0, which in
            // ConstraintLayout means the row is sized by its constraints. Without badge text the
            // row matches the parent width.
            badgeView.visibility = if (item.badgeText() != null) View.VISIBLE else View.GONE
            (rowView.layoutParams as ConstraintLayout.LayoutParams).width = if (item.badgeText() == null) ViewGroup.LayoutParams.MATCH_PARENT else 0
        }
    }

    inner class InfoBannerHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_info_banner, viewType) {
        private val textView: TextView = itemView.findViewById(R.id.info_banner_text)
        fun bindBanner(item: InfoBannerItem) {
            textView.text = item.text()
        }
    }

    inner class GroupEdgeHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_group_vertical_edge, viewType) {
        fun bindEdge(item: GroupVerticalEdgeItem) {
            // One drawable serves both ends of a group: upward edges are drawn as laid out and
            // downward edges are rotated 180 degrees.
            itemView.rotation = if (item.isUpward()) 0f else 180f
        }
    }

    inner class AndOrHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_and_or, viewType) {
        private val rowView: View = itemView.findViewById(R.id.and_or_row)
        private val leftButton: TextView = itemView.findViewById(R.id.and_button)
        private val rightButton: TextView = itemView.findViewById(R.id.or_button)
        private val divider: View = itemView.findViewById(R.id.badge)

        /**
         * Exactly one button is shown: the and button when the item is addable, otherwise the or
         * button. That same button gets the styling and the click handler. The whole row is hidden
         * when inactive, and the divider appears only with the and button.
         */
        fun bindItem(item: AndOrItem) {
            // Bind Buttons
            showButton(item.isAddable())
            val button = if (item.isAddable()) leftButton else rightButton
            bindButton(button, item)

            rowView.visibility = if (item.isActive()) View.VISIBLE else View.GONE
            divider.visibility = if (item.isAddable()) View.VISIBLE else View.GONE

            // Disabled buttons are drawn at half opacity and cannot be clicked.
            button.alpha = if (item.isDisabled()) 0.5F else 1F
            button.isEnabled = !item.isDisabled()
        }

        private fun showButton(andIsVisible: Boolean) {
            if (andIsVisible) {
                leftButton.setViewVisible(true)
                rightButton.setViewVisible(false)
            } else {
                rightButton.setViewVisible(true)
                leftButton.setViewVisible(false)
            }
        }

        /**
         * Highlighted items use the enabled background. Tint and normal text colour apply only to
         * active items; inactive ones get no tint and the disabled text colour. The click handler
         * captures this bind's item.
         */
        private fun bindButton(button: TextView, item: AndOrItem) {
            button.background = AppCompatResources.getDrawable(itemView.context,
                    if (item.isHighlighted()) R.drawable.and_or_add_condition_enabled_background else R.drawable.and_or_add_condition_background)
            button.backgroundTintList = if (item.isActive()) BaseUIUtil.getThemeColorStateList(itemView.context, R.attr.tertiaryControlColorSelector) else null
            button.setOnClickListener { view -> onAndOrClicked(item, view) }
            button.setTextColor(BaseUIUtil.getThemeColor(itemView.context, if (item.isActive()) R.attr.secondaryColorText else R.attr.secondaryColorTextDisabled))
        }

        /**
         * A hidden button is INVISIBLE with zero height, so it takes no vertical room. Each call
         * replaces the view's layout params with fresh LinearLayout params that have default
         * margins and no weight.
         */
        private fun TextView.setViewVisible(visible: Boolean) {
            if (visible) {
                this.visibility = View.VISIBLE
                this.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                this.visibility = View.INVISIBLE
                this.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0)
            }
        }
    }

    /**
     * Cell for price conditions. arrowView is the delete_icon view and gets the delete behaviour,
     * while deleteIcon is the logo_icon view and gets the company logo.
     */
    inner class PriceCellHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_cell_price, viewType), ConditionCellHolder {
        private val headerView: TextView = itemView.findViewById(R.id.trigger_method)
        private val iconView: ImageView = itemView.findViewById(R.id.trigger_method_icon)
        private val valueView: TextView = itemView.findViewById(R.id.title)
        private val marketDataView: TextView = itemView.findViewById(R.id.value)
        private val arrowView: ImageView = itemView.findViewById(R.id.delete_icon)
        internal val selector: BinarySelector = itemView.findViewById(R.id.trigger_price)
        private val inputCell: OrderConditionsInputCell = itemView.findViewById(R.id.input_cell)
        private val deleteIcon: ImageView = itemView.findViewById(R.id.logo_icon)
        private val symbolView: TextView = itemView.findViewById(R.id.symbol)

        /**
         * Hides the time, pencil and condition-icon views of this layout once at creation; no bind
         * shows them again.
         */
        init {
            itemView.findViewById<View>(R.id.time).visibility = View.GONE
            itemView.findViewById<View>(R.id.pencil_icon).visibility = View.GONE
            itemView.findViewById<View>(R.id.condition_icon).visibility = View.GONE
        }

        override fun bindItem(item: ConditionCellItem) {
            valueView.bindRecordText(item, itemView.context)
            marketDataView.text = item.behavior().getMarketDataSpannable(item, itemView.context)

            deleteIcon.bindLogo(item)
            bindDeleteIcon(arrowView, item)
            selector.bindSelector(item)
            inputCell.bindInputCell(item)
            // The header is empty when the cell has no price trigger method code. Otherwise the
            // code maps through PriceTriggerMethod.fromCode to its display name.
            val header = item.cell().priceTriggerMethod()?.let { PriceTriggerMethod.fromCode(it).getDisplayName() } ?: ""
            // Disabled cells get a gray-bordered header, and both the header and its icon are
            // drawn at half opacity.
            headerView.background = AppCompatResources.getDrawable(itemView.context,
                    if (item.isDisabled()) R.drawable.rounded_corners_gray_border else R.drawable.rounded_corners_background_for_date)
            headerView.text = header
            // Tapping the trigger header asks the host to show info for this cell, then reports
            // interaction.
            headerView.setOnClickListener { view -> onPriceTriggerClicked(item, view) }
            headerView.alpha = if (item.isDisabled()) 0.5F else 1F
            iconView.alpha = if (item.isDisabled()) 0.5F else 1F

            symbolView.bindSymbolText(item)
        }

        private fun onPriceTriggerClicked(item: ConditionCellItem, view: View) {
            listener.showInfo(item.conId())
            listener.onUserInteraction()
        }

        /**
         * Partial refresh updates the record text, market data, input unit text, logo and badge.
         * The selector, input value and listeners stay as the last bindItem left them.
         */
        override fun bindMarketData(item: ConditionCellItem) {
            valueView.bindRecordText(item, itemView.context)
            marketDataView.text = item.behavior().getMarketDataSpannable(item, itemView.context)

            inputCell.setUnitText(getConditionUnitString(item))
            deleteIcon.bindLogo(item)
            symbolView.bindSymbolText(item)
        }

    }

    /**
     * Cell with a behaviour-supplied input label and an optional comparison selector. iconView is
     * delete_icon, deleteIcon is logo_icon, and actionView shows the symbol badge.
     */
    inner class ToolLabelCellHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_cell_with_tool_label, viewType), ConditionCellHolder {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val valueView: TextView = itemView.findViewById(R.id.value)
        private val iconView: ImageView = itemView.findViewById(R.id.delete_icon)
        private val labelView: TextView = itemView.findViewById(R.id.label)
        internal val selector: BinarySelector = itemView.findViewById(R.id.trigger_price)
        private val inputCell: OrderConditionsInputCell = itemView.findViewById(R.id.input_cell)
        private val deleteIcon: ImageView = itemView.findViewById(R.id.logo_icon)
        private val actionView: TextView = itemView.findViewById(R.id.symbol)

        init {
            itemView.findViewById<View>(R.id.time).visibility = View.GONE
            itemView.findViewById<View>(R.id.condition_icon).visibility = View.GONE
            itemView.findViewById<View>(R.id.pencil_icon).visibility = View.GONE
        }

        override fun bindItem(item: ConditionCellItem) {
            titleView.bindRecordText(item, itemView.context)
            valueView.text = item.behavior().getMarketDataSpannable(item, itemView.context)

            deleteIcon.bindLogo(item)

            bindDeleteIcon(iconView, item)
            selector.bindSelector(item)
            inputCell.bindInputCell(item)
            // bindSelector runs before this line, so a hidden selector still holds state and
            // listeners. It is shown only when the behaviour has a >=/<= selector.
            selector.visibility = if (item.behavior().hasGteLteSelector()) View.VISIBLE else View.GONE
            labelView.text = item.behavior().conditionCellItemInputLabel()

            actionView.bindSymbolText(item)
        }

        /**
         * This partial refresh leaves the input cell untouched, whereas PriceCellHolder also
         * refreshes its unit text.
         */
        override fun bindMarketData(item: ConditionCellItem) {
            titleView.bindRecordText(item, itemView.context)
            valueView.text = item.behavior().getMarketDataSpannable(item, itemView.context)

            deleteIcon.bindLogo(item)
            actionView.bindSymbolText(item)
        }
    }

    /**
     * Instrument cell. isCompact defaults to false, and onCreateViewHolder relies on that default.
     * Compact mode shows an inline editor; non-compact mode shows hint text instead.
     */
    open inner class InstrumentCellHolder(parent: ViewGroup, viewType: Int, private val isCompact: Boolean = false) : ConditionViewHolder(parent, R.layout.order_conditions_cell_with_tool, viewType), ConditionCellHolder {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val detailView: TextView = itemView.findViewById(R.id.value)
        private val iconView: ImageView = itemView.findViewById(R.id.delete_icon)
        internal val hintView: TextView = itemView.findViewById(R.id.editor_value)
        private val valueView: TextView = itemView.findViewById(R.id.sec_type)
        private val deleteIcon: ImageView = itemView.findViewById(R.id.logo_icon)
        /**
         * requireViewById throws if these ids are missing from the layout, whereas findViewById
         * would return null.
         */
        private val unitView: TextView = itemView.requireViewById(R.id.editor_input)
        private val editorView: View = itemView.requireViewById(R.id.market_data_editor)
        /**
         * Holds the watcher attached for the currently bound item in compact mode, so it can be
         * detached on the next bind.
         */
        private var textWatcher: TextWatcher? = null

        init {
            itemView.findViewById<View>(R.id.time).visibility = View.GONE
            itemView.findViewById<View>(R.id.condition_icon).visibility = View.GONE
            itemView.findViewById<View>(R.id.pencil_icon).visibility = View.GONE
            titleView.setTypeface(null, Typeface.BOLD)
            itemView.findViewById<View>(R.id.symbol).visibility = View.GONE
        }

        /**
         * Skipped entirely when the cell has no conId, since both the description and the logo are
         * derived from it.
         */
        override fun bindMarketData(item: ConditionCellItem) {
            if (item.cell().conId() != null) {
                bindDescription(item)
                deleteIcon.bindLogo(item)
            }
        }

        override fun bindItem(item: ConditionCellItem) {
            // editorValue supplies the text for both the hint and the editor. The literal "ANY"
            // and empty values count as unset.
            val unitString = item.cell().editorValue()
            titleView.text = item.behavior().conditionCellItemHeader()
            bindDescription(item)
            deleteIcon.bindLogo(item)
            bindDeleteIcon(iconView, item)

            hintView.visibility = if (!isCompact) View.VISIBLE else View.GONE
            // Editor
            editorView.visibility = if (isCompact) View.VISIBLE else View.GONE
            // The old watcher is removed before the text is set, so filling the editor does not
            // echo back through setTextValue. It also stops a recycled holder from reporting edits
            // for its previous item. A new watcher bound to this item is attached afterwards.
            if (isCompact) {
                textWatcher?.let { unitView.removeTextChangedListener(it) }
                unitView.text = unitString.takeUnless { isAnyOrEmpty(it) }
                textWatcher = InstrumentTextWatcher(this@ConditionsAdapter, item, this).also { unitView.addTextChangedListener(it) }
            } else {
                // Non-compact mode shows the localized ANY string when no value is set.
                hintView.text = unitString.takeUnless { isAnyOrEmpty(it) } ?: ResourceStrings.getString(R.string.ANY)
            }
            // SecTypeView
            val secType = item.cell().secType()
            // Both null and the literal "ANY" show the localized ANY string. Any other code goes
            // through SecurityType for its alias or label.
            valueView.text = when (secType) {
                "ANY" -> ResourceStrings.getString(R.string.ANY)
                null -> ResourceStrings.getString(R.string.ANY)
                else -> SecurityType.get(secType).getAliasOrLabel()
            }
        }

        /**
         * Builds "label subtitle", where subtitle is " - " plus the record description when a
         * conId exists and is empty otherwise. The bold and size spans cover only the label's
         * characters: label ABC gets spans over 0..3, and an empty label gets zero-length spans.
         */
        private fun bindDescription(item: ConditionCellItem) {
            val conId = item.cell().conId()

            val label = item.cell().label().orEmpty()
            val subtitle = conId?.let { ControlRegistry.getInstance().getRecord(it).description() }
                    ?.let { " - $it" } ?: ""

            SpannableString("$label $subtitle").apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The label dimension divided by the description dimension scales the label
                // relative to the view's text size. toFloat on the numerator keeps the division in
                // floating point.
                val relativeSize = ResourceStrings.getDimension(R.dimen.condition_label_text_size).toFloat() / ResourceStrings.getDimension(R.dimen.condition_description_text_size)
                setSpan(RelativeSizeSpan(relativeSize), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }.let { detailView.text = it }
        }

        private fun isAnyOrEmpty(unitString: String?): Boolean = StringUtils.equals(unitString, "ANY") || StringUtils.isEmpty(unitString)

        /**
         * Captures the item and holder at bind time. On each change it reports the holder's full
         * editor text, read from unitView rather than from the Editable, through the adapter's
         * listener. The other two callbacks do nothing.
         */
        private inner class InstrumentTextWatcher(private val adapter: ConditionsAdapter, private val item: ConditionCellItem, private val holder: InstrumentCellHolder) : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                adapter.listener.setTextValue(item.conId(), holder.unitView.text.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
        }
    }

    inner class UserMetricsCellHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_cell_user_metrics, viewType), ConditionCellHolder {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val valueView: TextView = itemView.findViewById(R.id.value)
        private val iconView: ImageView = itemView.findViewById(R.id.delete_icon)
        internal val selector: BinarySelector = itemView.findViewById(R.id.trigger_price)
        private val inputCell: OrderConditionsInputCell = itemView.findViewById(R.id.input_cell)
        private val hintView: TextView = itemView.findViewById(R.id.hint)
        private val conditionIconView: ImageView = itemView.findViewById(R.id.condition_icon)

        init {
            titleView.setTypeface(Typeface.create(titleView.typeface, Typeface.BOLD))
            itemView.findViewById<View>(R.id.time).visibility = View.GONE
            itemView.findViewById<View>(R.id.logo_icon).visibility = View.GONE
            itemView.findViewById<View>(R.id.symbol).visibility = View.GONE
        }

        /**
         * The hint is visible only when the behaviour returns hint text. The condition icon also
         * comes from the behaviour on each bind.
         */
        override fun bindItem(item: ConditionCellItem) {
            titleView.text = item.behavior().conditionCellItemHeader()
            valueView.text = item.behavior().getMarketDataSpannable(item, itemView.context)

            bindDeleteIcon(iconView, item)
            selector.bindSelector(item)
            inputCell.bindInputCell(item)
            hintView.visibility = if (item.behavior().userMetricsHintText() != null) View.VISIBLE else View.GONE
            hintView.text = item.behavior().userMetricsHintText()
            conditionIconView.setImageResource(item.behavior().iconResId())
        }

        /**
         * This partial refresh touches only the market data text and the input unit text.
         */
        override fun bindMarketData(item: ConditionCellItem) {
            valueView.text = item.behavior().getMarketDataSpannable(item, itemView.context)

            inputCell.setUnitText(getConditionUnitString(item))
        }
    }

    /**
     * Shows a live TextClock in the cell's time zone next to tappable date (from) and time (to)
     * fields.
     */
    inner class DateTimeCellHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_cell_date_time, viewType), ConditionCellHolder {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val timeView: TextClock = itemView.findViewById(R.id.time)
        private val iconView: ImageView = itemView.findViewById(R.id.delete_icon)
        internal val selector: BinarySelector = itemView.findViewById(R.id.trigger_price)
        private val fromView: TextView = itemView.findViewById(R.id.from)
        private val toView: TextView = itemView.findViewById(R.id.to)

        init {
            titleView.typeface = Typeface.create(titleView.typeface, Typeface.BOLD)
            itemView.findViewById<View>(R.id.value).visibility = View.GONE
            // The icon is fixed to the DATE_TIME type once at creation rather than set on each
            // bind.
            itemView.findViewById<ImageView>(R.id.condition_icon).setImageResource(OrderConditionType.DATE_TIME.iconResId())
            itemView.findViewById<View>(R.id.logo_icon).visibility = View.GONE
            itemView.findViewById<View>(R.id.symbol).visibility = View.GONE
            // Both modes use the same pattern, so the clock's output does not change with the
            // device's 12/24-hour setting.
            timeView.format24Hour = dateTimePattern
            timeView.format12Hour = dateTimePattern
        }

        override fun bindItem(item: ConditionCellItem) {
            titleView.text = item.behavior().conditionCellItemHeader()
            // A null zone id leaves the clock on the system default time zone.
            timeView.timeZone = item.cell().timeZone()?.id

            bindDeleteIcon(iconView, item)
            selector.bindSelector(item)

            // A null date or time leaves the matching field with empty text.
            val date = item.cell().date()?.format(dateFormatter)
            val time = item.cell().time()?.format(timeFormatter)
            fromView.text = date
            // An orange border flags a date that is required but missing; the time field gets the
            // same check below.
            fromView.background = AppCompatResources.getDrawable(itemView.context,
                    if (item.isInputCellRequired() && item.cell().date() == null) R.drawable.rounded_corners_orange_border else R.drawable.rounded_corners_background_for_date)

            fromView.setOnClickListener { view -> onFromDateClicked(item, view) }
            toView.text = time
            toView.background = AppCompatResources.getDrawable(itemView.context,
                    if (item.isInputCellRequired() && item.cell().time() == null) R.drawable.rounded_corners_orange_border else R.drawable.rounded_corners_background_for_date)
            toView.setOnClickListener { view -> onToTimeClicked(item, view) }
        }

        /**
         * This cell shows no market data, so a MARKET_DATA payload leaves it as it is.
         */
        override fun bindMarketData(item: ConditionCellItem) {
        }

    }

    /**
     * Placeholder row. Tapping its delete icon deletes its condition with confirmation, without
     * reporting user interaction.
     */
    inner class PlaceholderHolder(parent: ViewGroup, viewType: Int) : ConditionViewHolder(parent, R.layout.order_conditions_placeholder, viewType) {
        private val iconView: ImageView = itemView.findViewById(R.id.delete_icon)
        fun bindItem(item: PlaceholderItem) {
            iconView.setOnClickListener { view -> onPlaceholderClicked(item, view) }
        }
    }

    /**
     * Base for all holders. It inflates the layout without attaching it, since RecyclerView
     * attaches it, using the adapter's inflater. It keeps the view type for bind dispatch and
     * makes any tap on the row report user interaction.
     */
    abstract inner class ConditionViewHolder(parent: ViewGroup, @LayoutRes layout: Int, val viewType: Int) : RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) {
        init {
            itemView.setOnClickListener { view -> onItemViewClicked(view) }
        }
    }
    // endregion

    // region Methods
    private fun TextView.bindSymbolText(item: ConditionCellItem) {
        // The badge text comes from the ControlRegistry record for the cell's conId.
        val symbol = ControlRegistry.getInstance().getRecord(item.cell().conId()).badgeText
        BaseUIUtil.setBadgeText(this, symbol)
    }

    /**
     * Shows the company logo for the cell's contract, falling back to the delete_blue_24 drawable.
     */
    private fun ImageView.bindLogo(item: ConditionCellItem) {
        val secType = SecurityType.get(item.cell().secType())
        // The conid is derived through ConidExchange, and stays null when the cell has no conId.
        val conId = item.cell().conId()?.let { ConidExchange(it).conid() }
        val isLoaded = Ref.BooleanRef()
        // The request identifier is this view's hashCode, so each view has its own identifier. The
        // callback sets the bitmap only when one is delivered.
        CompanyLogoManager.getInstance().requestLogoByIdentifier(conId, ConditionLogoHandler.logoType, hashCode().toString()) {
            if (it != null) {
                isLoaded.element = true
                setImageBitmap(it)
            }
        }
        // isLoaded is true here only if the callback delivered a bitmap before
        // requestLogoByIdentifier returned. Otherwise the fallback drawable is set, and a later
        // callback with a bitmap still replaces it.
        if (!isLoaded.element) setImageResource(R.drawable.delete_blue_24)
    }

    private fun TextView.bindRecordText(item: ConditionCellItem, context: Context) {
        val record = ControlRegistry.getInstance().getRecord(item.cell().conId())
        // Combines the record's bold text and its description through
        // TextFormatter.buildSymbolLine.
        text = TextFormatter.buildSymbolLine(BaseUIUtil.getRecordTextBold(context, record), record.description())
    }

    /**
     * The change listener is attached before setParams and captures this bind's item. The input is
     * flagged only when it is required and the behaviour reports exactly false for
     * isInputCellFilled. A missing input value becomes "", and a missing price rule result passes
     * null order rules.
     */
    private fun OrderConditionsInputCell.bindInputCell(item: ConditionCellItem) {
        setOnParamsChangedListener { onInputParamsChanged(item, it) }
        val orderRules = item.marketData().priceRuleResult()
        val inputParams = OrderConditionsInputCell.InputCellParams(
                item.inputValue() ?: "",
                getConditionUnitString(item),
                item.isInputCellRequired() && item.behavior().isInputCellFilled(item.cell()) == false,
                item.behavior().inputCellInputType(item.cell()),
                orderRules?.orderRulesResponse,
                item.behavior().getInputCellInputFilters(item.cell()),
                item.behavior().inputCellPlaceHolderText(item.cell())
        )
        setParams(inputParams)
    }

    private fun BinarySelector.bindSelector(item: ConditionCellItem) {
        setOnParamsChangedListener(null)
        // The listener is cleared first, so applying the bound state cannot reach
        // onSelectorParamsChanged. The first flag is true only for comparison "<=": for example,
        // ">=" or null gives false. The selector is enabled unless the item is disabled.
        setParams(BinarySelector.SelectorParams(item.cell().comparison() == "<=", !item.isDisabled()))
        setOnParamsChangedListener { onSelectorParamsChanged(item, it) }
        setOnClickListener { onSelectorClicked(it) }
    }

    /**
     * Disabled items hide the delete icon. A tap asks the host to delete the cell with
     * confirmation.
     */
    fun bindDeleteIcon(ivDelete: ImageView, item: ConditionCellItem) {
        ivDelete.visibility = if (!item.isDisabled()) View.VISIBLE else View.GONE
        ivDelete.setOnClickListener { onDeleteClicked(item, it) }
    }

    /**
     * The behaviour picks the unit source: its own fixed string, the market data, or the record's
     * currency. A null from any source becomes "".
     */
    private fun getConditionUnitString(item: ConditionCellItem): String {
        return when (item.behavior().getConditionUnitStringSource()) {
            ConditionUnitStringSource.NORMAL -> item.behavior().inputCellUnitString()
            ConditionUnitStringSource.MARKET_DATA -> item.marketData().unitString()
            ConditionUnitStringSource.RECORD_CURRENCY -> ControlRegistry.getInstance().getRecord(item.cell().conId()).currency()
        }.orEmpty()
    }
    // endregion

    // region Listeners

    // Allow Ext Hours Toggle
    private fun onCheckedRowClicked(holder: AllowExtHoursHolder, view: View) {
        // Flips only the switch view, then calls notifyChanged. The item is not changed here, so
        // the next bind resets the switch to item.checked().
        listener.onUserInteraction()
        holder.toggle.isChecked = !holder.toggle.isChecked
        listener.notifyChanged()
    }

    /**
     * Disabled rows only report interaction; the switch is left as it is.
     */
    private fun onUncheckedRowClicked(view: View) {
        listener.onUserInteraction()
    }

    /** Add and/or buttons */
    private fun onAndOrClicked(item: AndOrItem, view: View) {
        // Addable items add a condition through onAndItemClicked and all others remove one.
        // Interaction is reported after the action rather than before.
        if (item.isAddable()) listener.onAndItemClicked(item.conId()) else listener.removeCondition(item.conId())
        listener.onUserInteraction()
    }

    /**
     * This row carries no contract, so null is passed as the contract.
     */
    private fun onItemClicked(item: AvailableConditionItem, view: View) {
        listener.onUserInteraction()
        listener.selectAvailableCondition(item, null)
    }

    // Header
    private fun onHeaderParamsChanged(params: BinarySelector.SelectorParams) {
        listener.onUserInteraction()
        listener.onHeaderSelectorChanged(params)
    }

    private fun onHeaderClicked(view: View) {
        listener.onUserInteraction()
    }

    /**
     * Taps on whole rows, like taps on the header selector and cell selectors, only count as user
     * interaction.
     */
    private fun onItemViewClicked(view: View) {
        listener.onUserInteraction()
    }

    private fun onSelectorClicked(view: View) {
        listener.onUserInteraction()
    }

    // Condition Cell

    // Selector
    private fun onSelectorParamsChanged(item: ConditionCellItem, params: BinarySelector.SelectorParams) {
        listener.onUserInteraction()
        listener.updateCondition(item.conId(), params)
    }

    // Input Cell
    private fun onInputParamsChanged(item: ConditionCellItem, params: OrderConditionsInputCell.InputCellParams) {
        // Input changes are forwarded without calling onUserInteraction.
        listener.onOrderConditionsInputCellParamsChanged(item.conId(), params)
    }

    // Delete
    private fun onDeleteClicked(item: ConditionCellItem, view: View) {
        listener.onUserInteraction()
        listener.deleteCondition(item.conId(), true)
    }

    // Placeholder
    private fun onPlaceholderClicked(item: PlaceholderItem, view: View) {
        // Unlike onDeleteClicked, this does not call onUserInteraction first.
        listener.deleteCondition(item.conId(), true)
    }

    // Date Time Cell
    private fun onFromDateClicked(item: ConditionCellItem, view: View) {
        listener.onUserInteraction()
        listener.pickDate(item.conId())
    }

    private fun onToTimeClicked(item: ConditionCellItem, view: View) {
        listener.onUserInteraction()
        listener.pickTime(item.conId())
    }

    /**
     * Contract implemented by the five condition cell holders. bindItem is the full bind, and
     * bindMarketData is the partial refresh used for MARKET_DATA payloads.
     */
    interface ConditionCellHolder {
        fun bindItem(item: ConditionCellItem)
        fun bindMarketData(item: ConditionCellItem)
    }
    // endregion
}

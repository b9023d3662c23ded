/*
 * Defines a grid column whose cell switches among four views of a position (type, symbol, mark and
 * price), chosen by the selected title index. The four private index constants follow the order of
 * the title array passed to the base constructor. The column produces the cell text in
 * getPositionText and the detail line in getPositionDetail. The nested holder pulls both for each
 * row, fills a rounded name background, colours the value text and updates a side icon from the
 * row type. When accessibility is on, the holder also writes a spoken row description. The click
 * delegate adds a labelled click action and sends a focus event after clicks.
 */
package app.partitions

import android.content.res.ColorStateList
import android.view.View
import android.view.View.OnClickListener
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import app.navigation.ServiceLocator
import atws.app.R
import atws.shared.ui.component.ExpandableRowLayout
import atws.shared.ui.table.AdjustableTextView
import atws.shared.ui.table.ColoredTextCell
import atws.shared.ui.table.TextBinder
import atws.shared.util.AccessibilityUtil
import atws.shared.util.BaseUIUtil
import columns.BaseColumn
import columns.BaseColumn.BaseColumnHolder
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import control.AppType
import control.Record
import columns.ColumnIds
import portfolio.Position
import resources.ResourceStrings
import rows.TableRow
import common.StringUtils
import utils.TextFormatter

class PositionColumn(title: String?, width: Int) : BaseColumn(
    title,
    100,
    width,
    R.layout.grid_text_cell,
    arrayOf<String>(
        ResourceStrings.getString(R.string.POSITION_TYPE),
        ResourceStrings.getString(R.string.SYMBOL),
        ResourceStrings.getString(R.string.MARK),
        ResourceStrings.getString(R.string.PRICE)
    )
) {
    init {
        setCellStyle(if (AppType.globalTrader()) R.style.groupjtext_left else R.style.group_position_text)
        setHeaderStyle(R.style.position_header_text)
    }

    override fun applyTextStyle(view: TextView?) {
        view?.run {
            setText(this@PositionColumn.getTitle())
            gravity = this@PositionColumn.getGravity()
        }
    }

    override fun isVisibleByDefault(): Boolean {
        return true
    }

    override fun createHolder(view: View?): BaseColumnHolder? {
        return PositionColumnHolder(view, this, viewType)
    }

    /**
     * An index outside 0 to 3 yields an empty string. SYMBOL passes qualifier and symbol to the
     * formatter with the flag false. Mark and price go through formatValue, which passes no
     * qualifier and the flag true.
     */
    override fun getPositionText(position: Position): String {
        return when (getSelectedTitleIndex()) {
            TYPE -> position.getPositionType()
            SYMBOL -> TextFormatter.instance.format(position.getSymbolQualifier(), position.getSymbol(), false).toString()
            MARK -> formatValue(position.getMarkValue())
            PRICE -> formatValue(position.getPriceValue())
            else -> ""
        }
    }

    override fun getColumnIds(): Array<Int> {
        return arrayOf(
            ColumnIds.putContract,
            ColumnIds.callContract,
            ColumnIds.future,
            ColumnIds.bill,
            ColumnIds.payment,
            ColumnIds.forex,
            ColumnIds.warrants,
            ColumnIds.bond,
            ColumnIds.fund
        )
    }

    /**
     * Rows that are plain records, not positions, always render empty in this column.
     */
    override fun getRecordText(record: Record): String {
        return ""
    }

    /**
     * Mark, price and the formatted expiry all share this path: no qualifier and the flag set to
     * true.
     */
    fun formatValue(value: String?): String {
        return TextFormatter.instance.format(null, value, true).toString()
    }

    /**
     * Label spoken before the cell text in the row description. It follows the same index as
     * getPositionText and is empty for an unknown index.
     */
    val prefixLabel: String
        get() {
            return when (getSelectedTitleIndex()) {
                TYPE -> ResourceStrings.getString(R.string.POSITION_TYPE_LABEL)
                SYMBOL -> ResourceStrings.getString(R.string.SYMBOL)
                MARK -> ResourceStrings.getString(R.string.MARK)
                PRICE -> ResourceStrings.getString(R.string.PRICE)
                else -> ""
            }
        }
    /**
     * Only TYPE mode has a suffix label, matching the expiry that only its detail line carries.
     */
    val suffixLabel: String
        get() {
            return if (getSelectedTitleIndex() == TYPE) ResourceStrings.getString(R.string.EXPIRY) else ""
        }

    /**
     * In TYPE mode, symbol "XYZ" with an expiry gives "XYZ (" plus the formatted expiry plus ")".
     * A symbol alone gives "XYZ". An expiry alone is wrapped in parentheses unformatted, and
     * neither gives an empty string. SYMBOL mode shows the mark value, not a symbol detail.
     */
    fun getPositionDetail(position: Position): String {
        when (getSelectedTitleIndex()) {
            TYPE -> {
                val symbol = position.getSymbolName()
                val expiry = position.getExpiry()
                if (StringUtils.isNotEmpty(symbol)) {
                    return if (StringUtils.isNotEmpty(expiry)) {
                        "$symbol (${formatValue(expiry)})"
                    } else {
                        symbol
                    }
                }
                if (StringUtils.isNotEmpty(expiry)) {
                    return "($expiry)"
                }
                return ""
            }
            SYMBOL -> return formatValue(position.getMarkValue())
            MARK -> return formatValue(position.getMarkDetail())
            PRICE -> return formatValue(position.getPriceDetail())
            else -> return ""
        }
    }

    /**
     * Holds one cell's name and value views and a rounded background reused on every bind.
     * cachedIcon stores the last icon resource applied (-1 before any), so the icon view is
     * touched only when the type's icon changes.
     */
    class PositionColumnHolder(val rowView: View?, val column: PositionColumn, viewType: Int) : BaseColumnHolder(rowView, R.id.name, viewType) {
        val nameView: AdjustableTextView?
        val valueView: AdjustableTextView?
        var cachedIcon = -1

        val backgroundDrawable: MaterialShapeDrawable
        val defaultBackgroundColor: Int

        val iconView: ImageView?
        val iconParent: ExpandableRowLayout?

        companion object {
            // Marks the view two levels above the cell as pressed, long-clicks it, then unpresses
            // it, so the whole row highlights and handles the gesture. Returning true consumes the
            // long click.
            fun performLongClickOnParent(receiver: View, view: View?): Boolean {
                var rowView: View? = null
                // click item and parent item to trigger row highlight
                val row = receiver
                val parent = row.getParent()
                rowView = parent?.getParent() as? View
                rowView?.isPressed = true
                rowView?.performLongClick()
                rowView?.isPressed = false

                // return true to prevent click event
                return true
            }
        }

        /**
         * Builds one rounded-corner drawable from the corner dimension and reads the theme
         * fallback fill colour once. The name and value children are hidden from accessibility,
         * and the focusable row gets the click delegate, so the row is read as one item using the
         * description set in bindRow.
         */
        init {
            backgroundDrawable = MaterialShapeDrawable(
                ShapeAppearanceModel()
                    .toBuilder()
                    .setAllCorners(
                        CornerFamily.ROUNDED,
                        ResourceStrings.getDimension(R.dimen.corner_cut_size).toFloat()
                    )
                    .build()
            )
            defaultBackgroundColor = BaseUIUtil.getViewThemeColor(rowView, R.attr.trans_50_background)
            nameView = rowView?.findViewById(R.id.name)
            valueView = rowView?.findViewById(R.id.value)
            rowView?.isFocusable = true
            nameView?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            valueView?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            rowView
                ?.let { it ->
                    ViewCompat.setAccessibilityDelegate(
                        it,
                        ClickAccessibilityDelegate()
                    )
                }
            iconView = rowView?.findViewById<ImageView>(R.id.side_icon)
            iconParent = iconView?.parent as? ExpandableRowLayout
            nameView?.background = backgroundDrawable
        }

        /**
         * A row that is not a position has an empty detail.
         */
        fun getDetailText(row: TableRow?): String {
            val position: Position? = BaseColumn.toPosition(row)
            return if (position != null) {
                column.getPositionDetail(position)
            } else ""
        }

        override fun getCellText(position: Position?): String {
            return if (position != null) {
                column.getPositionText(position)
            } else ""
        }

        fun rowName(r: TableRow?): String {
            val position: Position? = BaseColumn.toPosition(r)
            return position?.getDisplayName() ?: ""
        }

        /**
         * Appends the display name, then the prefix label and title if the title is non-empty,
         * then the suffix label and detail if the detail is non-empty, then the expand hint. The
         * only separators added are the single spaces before title and detail.
         */
        fun content(row: TableRow?, title: String?, detail: String?): String {
            val content = StringBuilder(rowName(row))
            if (StringUtils.isNotEmpty(title)) {
                content.append(column.prefixLabel)
                content.append(" ")
                content.append(title)
            }
            if (StringUtils.isNotEmpty(detail)) {
                content.append(column.suffixLabel)
                content.append(" ")
                content.append(detail)
            }
            content.append(ResourceStrings.getString(R.string.EXPAND_ROW))
            return content.toString()
        }

        /**
         * Row types 5 and 6 use the default fill colour instead of a per-symbol colour.
         */
        fun isHighlightedType(type: Int): Boolean {
            return type == 6 || type == 5
        }

        /**
         * @return true if icon changed
         */
        fun updateIcon(type: Int): Boolean {
            // A resource id of zero or less clears the drawable and makes the icon INVISIBLE,
            // keeping its space. A positive id sets the drawable and, when accessibility is on, a
            // side title as its description. Calling again with a type that maps to the same icon
            // returns false without touching the view.
            val icon = BaseUIUtil.getIconForType(type)
            if (icon != cachedIcon) {
                cachedIcon = icon
                if (icon <= 0) {
                    iconView?.run {
                        setImageDrawable(null)
                        visibility = View.INVISIBLE
                    }
                } else {
                    iconView?.run {
                        setImageDrawable(ResourceStrings.getDrawable(icon))
                        visibility = View.VISIBLE

                        if (AccessibilityUtil.isAccessibilityEnabled(context)) {
                            contentDescription = ResourceStrings.getString(BaseUIUtil.getSideTitleRes(type))
                        }
                    }
                }
                cachedIcon = icon
                return true
            }
            return false
        }

        /**
         * Only the global trader app also gets a long-click that forwards to the parent row.
         */
        override fun setClickListener(listener: OnClickListener?) {
            rowView?.run {
                setOnClickListener(listener)
                if (AppType.currentApp() == AppType.GLOBAL_TRADER) {
                    setOnLongClickListener { v: View? ->
                        return@setOnLongClickListener PositionColumnHolder.performLongClickOnParent(
                            this,
                            v
                        )
                    }
                }
            }
        }

        /**
         * Fills the cell from the row: the name text and its coloured rounded background, the
         * coloured value text, the accessibility description, and the side icon.
         */
        override fun bindRow(index: Int, r: TableRow) {
            val name = getText(r)
            val detail = getDetailText(r)
            val position: Position? = BaseColumn.toPosition(r)

            // In TYPE mode the symbol name, not the cell text, picks the name background colour.
            // A row that is not a position uses an empty name in that mode.
            val iconName = if (column.getSelectedTitleIndex() == PositionColumn.TYPE) {
                position?.getSymbolName() ?: ""
            } else {
                name
            }

            TextBinder.bind(ColoredTextCell.asRowItem(r), nameView, name)
            val type = getRowType(r)

            nameView?.run {
                text = name
                if (StringUtils.isNotEmpty(name)) {
                    // The default fill is used for highlighted types or when BaseUIUtil treats
                    // iconName as a text symbol. Otherwise the fill colour comes from iconName. An
                    // empty name drops the background so a recycled cell loses its earlier fill.
                    val color = if (isHighlightedType(type) || BaseUIUtil.isTextSymbol(iconName)) defaultBackgroundColor else BaseUIUtil.getColorForType(iconName, context)
                    backgroundDrawable.setFillColor(ColorStateList.valueOf(color))
                    background = backgroundDrawable
                } else {
                    background = null
                }
            }

            // The value colour is keyed on the symbol name in TYPE mode and on the detail text
            // otherwise.
            val colorName = if (column.getSelectedTitleIndex() == PositionColumn.TYPE) {
                position?.getSymbolName() ?: ""
            } else {
                detail
            }

            val mainColor = getValueColor(r, colorName)
            // Int.MAX_VALUE from getValueColor means no explicit colour. The intent broker then
            // resolves one from the name and the colour mode.
            val textColor = if (mainColor != Int.MAX_VALUE) mainColor else ServiceLocator.getIntentBroker().resolveColor(colorName, getColorMode())

            valueView?.run {
                setTextColor(textColor)
                text = StringUtils.notNull(detail)
            }


            if (AccessibilityUtil.isAccessibilityEnabled(rowView?.context)) {
                rowView?.contentDescription = content(r, name, detail)
            }

            // The icon is updated only for position rows, and the parent layout is refreshed only
            // when the icon actually changed.
            if (position != null && updateIcon(type)) {
                iconParent?.refresh()
            }
        }

        /**
         * Uses the same MAX_VALUE rule on the row colour, falling back to resolving from the cell
         * text.
         */
        override fun getTextColor(r: TableRow?): Int {
            val c = getRowColor(r)
            return if (c != Int.MAX_VALUE) c else ServiceLocator.getIntentBroker().resolveColor(getText(r), getColorMode())
        }
    }

    class ClickAccessibilityDelegate : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(v: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(v, info)
            // Add a labelled click action for accessibility.
            info.addAction(
                AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                    AccessibilityNodeInfo.ACTION_CLICK,
                    ResourceStrings.getString(R.string.CLICK).toString()
                )
            )
        }

        /**
         * For a click event, it also sends an accessibility-focused event from the host view
         * before the default population runs.
         */
        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            if (event.eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                host.sendAccessibilityEventUnchecked(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED))
            }
            super.onPopulateAccessibilityEvent(host, event)
        }
    }

    companion object {
        private const val TYPE: Int = 0
        private const val SYMBOL: Int = 1
        private const val MARK: Int = 2
        private const val PRICE: Int = 3
    }
}

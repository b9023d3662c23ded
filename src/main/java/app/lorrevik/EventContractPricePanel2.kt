/*
 * Shows the bid and ask of one side of an event contract, with labels, colors, sizes and
 * clipboard-copy popups. setSide stores the side and reversed flag, and setContractLabel stores
 * the label used in the ask popup text; both are read by the next render. render picks which book
 * (yes or no, bid or ask) fills each slot and rebuilds both popup texts. refresh renders with the
 * stored side, while updateSide renders with a given side without storing it. After freeze, every
 * render call returns at once.
 */
package app.lorrevik

import atws.app.R
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import atws.shared.activity.orders.OrderUtils
import atws.shared.control.AEventSide
import atws.shared.util.BaseUIUtil
import atws.shared.util.SummaryPresenter
import common.StringUtils
import control.EventContractData.Side
import control.Record
import orders.OrderRules
import resources.ResourceStrings
import utils.Logger

/**
 * Bid/ask price panel for event contract records (YES/NO sides).
 */
class EventContractPricePanel2(pricePanel: View, smallSpan: Boolean) {

    private val panel: View = pricePanel
    private val smallSpan: Boolean = smallSpan

    /**
     * Every other view is looked up inside this container; the nullable ones may be absent from
     * the layout and are skipped when missing.
     */
    private val container: View = pricePanel.findViewById(R.id.eventcontract_summary_panel2)
    private val headerText: TextView? = container.findViewById(R.id.header_label2)
    private val bidLabel: TextView = container.findViewById(R.id.bid_label)
    private val askLabel: TextView = container.findViewById(R.id.ask_label)
    private val bidPrice: TextView = container.findViewById(R.id.bid_price)
    private val askPrice: TextView = container.findViewById(R.id.ask_price)
    /**
     * When a separate size view exists, the size goes there and is left out of the price text.
     */
    private val bidSize: TextView? = container.findViewById(R.id.bid_size)
    private val askSize: TextView? = container.findViewById(R.id.ask_size)
    /**
     * Built only if the layout has the indicator view; updated on each render and stopped by
     * freeze.
     */
    private val priceIndicator: SummaryPresenter? = container.findViewById<TextView?>(R.id.price_indicator)?.let { SummaryPresenter(it) }

    private var contractLabel: String? = null
    /**
     * Popup texts for the label clicks, rebuilt on every render with a non-null side and null
     * before the first one.
     */
    private var bidCopyText: String? = null
    private var askCopyText: String? = null
    /**
     * Changed only through setSide; updateSide renders with its argument but leaves this
     * unchanged.
     */
    var side: Side? = null
        private set
    private var reversed: Boolean = false
    /**
     * Nothing in this class resets this flag once freeze sets it.
     */
    private var frozen: Boolean = false

    init {
        // The listener reads the field at click time, so later renders change the popup text
        // without registering the listener again.
        bidLabel.setOnClickListener { view -> BaseUIUtil.showPopupDropDown(view, bidCopyText) }
        askLabel.setOnClickListener { view -> BaseUIUtil.showPopupDropDown(view, askCopyText) }
    }

    /** Sets the current side (YES/NO) and reverse state. */
    fun setSide(side: Side?, reversed: Boolean) {
        this.side = side
        this.reversed = reversed
    }

    /** Freezes the panel — rendering is skipped. */
    fun freeze() {
        this.frozen = true
        priceIndicator?.stop()
    }

    /** Sets the contract label used in the ask order description. */
    fun setContractLabel(label: String?) {
        contractLabel = label
    }

    /** Sets minimum height on the outer panel. */
    fun setPanelMinHeight(height: Int) {
        if (panel.minimumHeight != height) panel.minimumHeight = height
    }

    /** Shows or hides the price container. */
    fun setContainerVisible(visible: Boolean) {
        BaseUIUtil.setVisibleOrGone(container, visible)
    }

    /** Refreshes the panel display from the given contract record. */
    fun refresh(r: Record) {
        render(r, side)
    }

    /** Updates the panel for the given record and side. */
    fun updateSide(r: Record, side: Side?) {
        // The side passed here is not stored, so a later refresh goes back to the side given to
        // setSide.
        render(r, side)
    }

    /** Renders the record's prices for the given side; [fresh] enables side colors and styled labels. */
    fun render(r: Record, side: Side?, fresh: Boolean = true) {
        // A frozen panel returns before any view changes, including the indicator update.
        if (frozen) return

        // Clears any minimum height set earlier through setPanelMinHeight on every render.
        setPanelMinHeight(0)

        // The title is parsed as HTML; a null title becomes an empty string.
        headerText?.text = Html.fromHtml(StringUtils.notNull(r.eventTitle()), 0)

        // The true argument is passed as the fallback, and shortcut below holds only when reversed
        // is set and this flag is false.
        val showNoAtTop = Logger.parseBoolean(r.eventQuoteFlag(), true)

        if (side != null) {
            // When reversed (and not disabled by the record's flag) bid and ask show the opposite book.
            val shortcut = reversed && !showNoAtTop

            // The bid label reads buy under shortcut and sell otherwise, matching the details text
            // built for bidCopyText.
            bidLabel.text = ResourceStrings.getString(if (shortcut) R.string.WEB_API_CURRENCY_BUY else R.string.WEB_API_CURRENCY_SELL)

            val bidBookBo: String?
            val bidBookSo: String?
            val askBoBo: String?
            val askBoSo: String?
            if (side == Side.YES) {
                // Example: YES without shortcut fills the bid slot from yesBid and yesBidSize and
                // the ask slot from yesAsk and yesAskSize; with shortcut the two books swap.
                bidBookBo = if (shortcut) r.yesAsk() else r.yesBid()
                bidBookSo = if (shortcut) r.yesAskSize() else r.yesBidSize()
                askBoBo = if (shortcut) r.yesBid() else r.yesAsk()
                askBoSo = if (shortcut) r.yesBidSize() else r.yesAskSize()

                // Not reversed gives BUY_YES; reversed with showNoAtTop gives SELL_NO; reversed
                // without it (shortcut) gives SELL_YES.
                val askTitle = if (reversed) (if (showNoAtTop) R.string.WEB_API_CURRENCY_SELL_NO else R.string.WEB_API_CURRENCY_SELL_YES) else R.string.WEB_API_CURRENCY_BUY_YES
                val askText = Html.fromHtml(ResourceStrings.getString(askTitle), 0)
                // When fresh is false, toString drops the HTML styling and sets plain text.
                askLabel.text = if (!fresh) askText.toString() else askText

                // The last price comes from the opposite book: noBid, or noAsk under shortcut.
                askCopyText = OrderRules.buildOrderText(
                    contractLabel,
                    formatCurrency(askBoBo, r.currency()),
                    askBoSo,
                    formatCurrency(if (shortcut) r.noAsk() else r.noBid(), r.currency())
                )
            } else {
                // Mirrors the YES branch using the no book.
                bidBookBo = if (shortcut) r.noAsk() else r.noBid()
                bidBookSo = if (shortcut) r.noAskSize() else r.noBidSize()
                askBoBo = if (shortcut) r.noBid() else r.noAsk()
                askBoSo = if (shortcut) r.noBidSize() else r.noAskSize()

                // Mirror of the YES choice: BUY_NO, SELL_YES with showNoAtTop, or SELL_NO under
                // shortcut.
                val askTitle = if (reversed) (if (showNoAtTop) R.string.WEB_API_CURRENCY_SELL_YES else R.string.WEB_API_CURRENCY_SELL_NO) else R.string.WEB_API_CURRENCY_BUY_NO
                val askText = Html.fromHtml(ResourceStrings.getString(askTitle), 0)
                askLabel.text = if (!fresh) askText.toString() else askText

                askCopyText = OrderRules.buildOrderText(
                    contractLabel,
                    formatCurrency(askBoBo, r.currency()),
                    askBoSo,
                    formatCurrency(if (shortcut) r.yesAsk() else r.yesBid(), r.currency())
                )
            }

            // When fresh is false, the price colors are left as they were.
            if (fresh) {
                // The !! means AEventSide.side must map every non-null Side; otherwise
                // rendering throws. Unswapped, bid is red and ask gets the side color; shortcut
                // swaps them.
                val sideColorAttr = AEventSide.side(side)!!.colorSideAttr
                bidPrice.setTextColor(BaseUIUtil.getViewThemeColor(bidPrice, if (shortcut) sideColorAttr else R.attr.action_red))
                askPrice.setTextColor(BaseUIUtil.getViewThemeColor(askPrice, if (shortcut) R.attr.action_red else sideColorAttr))
            }

            bidPrice.text = formatPrice(bidBookBo, if (bidSize == null) bidBookSo else null, r.currency(), smallSpan)
            askPrice.text = formatPrice(askBoBo, if (askSize == null) askBoSo else null, r.currency(), smallSpan)
            // A size of 25 shows as "x25"; an empty size clears the text.
            bidSize?.text = if (StringUtils.isEmpty(bidBookSo)) "" else "x$bidBookSo"
            askSize?.text = if (StringUtils.isEmpty(askBoSo)) "" else "x$askBoSo"
            // With neither price nor size, the label stops being clickable and loses its copy
            // icon.
            applyLabelStyle(bidLabel, StringUtils.isEmpty(bidBookBo) && StringUtils.isEmpty(bidBookSo))
            bidCopyText = ResourceStrings.formatString(if (shortcut) R.string.WEB_API_CONTRACT_BUY_DETAILS else R.string.WEB_API_CONTRACT_SELL_DETAILS, formatCurrency(bidBookBo, r.currency()), bidBookSo)
            applyLabelStyle(askLabel, StringUtils.isEmpty(askBoBo) && StringUtils.isEmpty(askBoSo))
        }

        // Runs even when side is null, so the header and indicator still update.
        priceIndicator?.update(r)
    }

    companion object {

        /**
         * A null price becomes an empty string before currency formatting.
         */
        private fun formatCurrency(price: String?, currency: String?): String {
            return OrderUtils.formatWithCurrency(currency, true, StringUtils.notNull(price), "")
        }

        private fun formatPrice(price: String?, size: String?, currency: String?, small: Boolean): CharSequence {
            // A missing price is shown as "-", still passed through currency formatting.
            val priceStr = formatCurrency(if (StringUtils.isNotEmpty(price)) price else "-", currency)
            // A size of 10 becomes " x 10"; an empty size adds nothing.
            val sizeStr = if (StringUtils.isEmpty(size)) "" else " x " + StringUtils.notNull(size)
            val full = priceStr + sizeStr
            val spannable = SpannableString(BaseUIUtil.wrapBidi(full))
            if (small) {
                // The 0.66 scale starts at the length of the unwrapped price string and runs to
                // the end of the wrapped text.
                spannable.setSpan(RelativeSizeSpan(0.66f), priceStr.length, spannable.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            return spannable
        }

        private fun applyLabelStyle(label: TextView, noData: Boolean) {
            // Clickability and the copy icon both follow whether there is data, so an empty label
            // offers no popup.
            label.isClickable = !noData
            if (noData) {
                label.setCompoundDrawablesRelative(null, null, null, null)
            } else {
                label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_clipboard_copy, 0)
            }
        }
    }
}

/*
 * Shows buying power and margin figures from an OrderPreviewState in up to four text views of an
 * order entry screen. postUpdate hands each new state to the UI thread, where updateTexts fills
 * the views according to the DisplayType fixed at construction. applyDisplayMode switches between
 * hiding every view for an account error and restoring the visibility the views had when this
 * object was built. While in error mode, incoming updates are dropped.
 */
package atws.impact.orders

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.shared.activity.orders.OrderPreviewState
import atws.shared.activity.orders.OrderEntryView
import atws.shared.app.BaseTwsPlatform
import resources.ResourceStrings
import utils.CodecUtils

/**
 * Any of the four views may be missing from contentView; such a view is null and every later step
 * skips it.
 */
internal class AccountRelatedDataUpdateLogic(contentView: View, val fragment: OrderEntryView, val type: AccountRelatedDataUpdateLogic.DisplayType) {

    enum class DisplayType {
        BuyingPower,
        Both
    }

    private var mode: DisplayMode = DisplayMode.Normal
    private val topView = contentView.findViewById<TextView>(R.id.selected_account_info_first)
    private val secondView = contentView.findViewById<TextView>(R.id.selected_account_info)
    private val thirdView = contentView.findViewById<TextView>(R.id.selected_account_info_second)
    private val fourthView = contentView.findViewById<TextView>(R.id.selected_account_info_third)

    // Initial visibility of each view, restored when leaving the error mode
    private val visibilityMap = mutableMapOf<TextView, Boolean>().apply {
        topView?.let { put(it, it.visibility == View.VISIBLE) }
        secondView?.let { put(it, it.visibility == View.VISIBLE) }
        thirdView?.let { put(it, it.visibility == View.VISIBLE) }
        fourthView?.let { put(it, it.visibility == View.VISIBLE) }
    }

    enum class DisplayMode {
        Normal,
        AccountError
    }

    fun applyDisplayMode(mode: DisplayMode) {
        this.mode = mode

        // A null result means no override, so each view falls back to its recorded initial
        // visibility, while AccountError forces every recorded view to GONE.
        val forcedVisibility = when (mode) {
            DisplayMode.AccountError -> false
            else -> null
        }

        visibilityMap.forEach {
            it.key.visibility =
                    if (forcedVisibility ?: it.value) View.VISIBLE
                    else View.GONE
        }
    }

    fun postUpdate(buyingPower: OrderPreviewState?) {
        // The mode is read at the moment of posting, not when the posted block later runs on the
        // UI thread.
        if (mode == DisplayMode.AccountError)
            return

        BaseTwsPlatform.runOnUiThread { updateTexts(buyingPower) }
    }

    /**
     * A null state leaves the current texts unchanged.
     */
    private fun updateTexts(buyingPower: OrderPreviewState?) {
        buyingPower?.let {
            val record = fragment.record

            when (type) {
                DisplayType.BuyingPower -> {
                    // The pair's second element goes on the top line and its formatted first
                    // element on the line below it.
                    it.getAmountLabel(record).let { labelPair ->
                        topView?.text = labelPair.second
                        secondView?.text = CodecUtils.formatLabel(labelPair.first)
                    }
                }
                DisplayType.Both -> {
                    // When hasSameValue is true, the top lines show the amount text under the
                    // fixed buying power label; otherwise they show buyingPower() with the state's
                    // own formatted label.
                    val topLabel =
                            when (buyingPower.hasSameValue()) {
                                true -> {
                                    buyingPower.buildAmountText(record) to ResourceStrings.getString(R.string.BUYING_POWER_LABEL)
                                }
                                else -> {
                                    it.buyingPower() to CodecUtils.formatLabel(it.getLabel())
                                }
                            }

                    topView?.text = topLabel.first
                    secondView?.text = topLabel.second

                    // A null or empty currency puts the buying power amount on the bottom lines;
                    // any other currency puts the margin text there with the margin requirement
                    // label.
                    val bottomLabel =
                            if (buyingPower.getCurrency().isNullOrEmpty()) buyingPower.buildAmountText(record) to R.string.BUYING_POWER_LABEL
                            else buyingPower.buildMarginText() to R.string.MARGIN_REQUIREMENT

                    thirdView?.text = bottomLabel.first
                    fourthView?.text = ResourceStrings.getString(bottomLabel.second)
                }
            }
        }
    }
}

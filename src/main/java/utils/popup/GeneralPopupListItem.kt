package utils.popup

import android.view.View
import atws.app.R
import resources.ResourceStrings

/**
 * One row of a long-press popup list: the id the click listener gets back and how the row looks
 * (its text, and whether it is an action that takes something away, shown in the warning colour).
 */
class GeneralPopupListItem(val id: String, val params: Params) : ListPopup.Item {

    fun text(): String = ResourceStrings.getString(params.textId)

    override fun popupItemId() = id

    override fun popupItemText(view: View): CharSequence = text()

    fun isDestructive(): Boolean = params.destructive

    class Params(val textId: Int, val destructive: Boolean = false) {
        companion object {
            @JvmStatic fun buy() = Params(R.string.BUY)
            @JvmStatic fun sell() = Params(R.string.SELL)
            @JvmStatic fun nonNativeEventTraderBuy() = Params(R.string.BUY)
            @JvmStatic fun nonNativeEventTraderClose() = Params(R.string.CLOSE)
            @JvmStatic fun nativeEventTraderBuyYes() = Params(R.string.BUY_YES)
            @JvmStatic fun nativeEventTraderBuyNo() = Params(R.string.BUY_NO)
            @JvmStatic fun chart() = Params(R.string.CHART)
            @JvmStatic fun createAlert() = Params(R.string.CREATE_ALERT)
            @JvmStatic fun swap() = Params(R.string.SWAP)
            @JvmStatic fun protectiveCollar() = Params(R.string.PROTECTIVE_COLLAR)
            @JvmStatic fun optionChain() = Params(R.string.OPTION_CHAIN)
            @JvmStatic fun connections() = Params(R.string.CONNECTIONS)
            @JvmStatic fun impactOptions() = Params(R.string.OPTIONS)
            @JvmStatic fun addToMoreWatchlists() = Params(R.string.ADD_TO_MORE_WATCHLISTS)
            @JvmStatic fun remove() = Params(R.string.REMOVE, true)
        }
    }
}

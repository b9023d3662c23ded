/*
 * Shows one Record either as a best bid/offer block (last, bid and ask, each with a size and
 * exchange line) or as an event-contract forecast panel. bindRecord picks the panel using
 * OrderUtils.isEventContractEnabled. Tapping a shown price passes its text to priceSetCallback.
 * Help buttons open tooltips built from the bound record's exchanges. The embedded snapshot
 * control sends its refresh requests to snapshotRefreshRunnable, and updateSnapshot and
 * updateForecast refresh the sub-panels without rebinding.
 */
package app.orderentry.impact

import atws.app.R
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import atws.shared.activity.orders.OrderUtils
import atws.shared.util.BaseUIUtil
import control.Record
import app.lorrevik.EventContractPricePanel2
import exchanges.ContentDescriptions
import orders.OrderRulesResponse
import resources.ResourceStrings
import snapshot.ConsolidatedSnapshotControl

class BboPanel(
    private val container: ViewGroup,
    private val snapshotRefreshRunnable: () -> Unit,
    private val priceSetCallback: (String) -> Unit,
) {
    /**
     * Last record given to bindRecord, possibly null. The help-button listeners read it at click
     * time rather than capturing it at setup.
     */
    private var record: Record? = null

    private val bboContainer: View = container.findViewById(R.id.impact_bbo_container)
    private val forecastPanel: View = container.findViewById(R.id.impact_forecast_panel)
    private val lastPriceGroup: ViewGroup = bboContainer.findViewById(R.id.impact_bbo_group_last_holder)
    private val bidPriceGroup: ViewGroup = bboContainer.findViewById(R.id.impact_bbo_group_bid_holder)
    private val askPriceGroup: ViewGroup = bboContainer.findViewById(R.id.impact_bbo_group_ask_holder)
    private val lastPriceView: TextView = lastPriceGroup.findViewById(R.id.buysell_panel_quote_price)
    private val bidPriceView: TextView = bidPriceGroup.findViewById(R.id.buysell_panel_quote_price)
    private val askPriceView: TextView = askPriceGroup.findViewById(R.id.buysell_panel_quote_price)
    private val lastDetailView: TextView = lastPriceGroup.findViewById(R.id.buysell_panel_detail)
    private val bidDetailView: TextView = bidPriceGroup.findViewById(R.id.buysell_panel_detail)
    private val askDetailView: TextView = askPriceGroup.findViewById(R.id.buysell_panel_detail)
    private val lastBboHelpButton: View = lastPriceGroup.findViewById(R.id.buysell_panel_bbo_help_button)
    private val bidBboHelpButton: View = bidPriceGroup.findViewById(R.id.buysell_panel_bbo_help_button)
    private val askBboHelpButton: View = askPriceGroup.findViewById(R.id.buysell_panel_bbo_help_button)
    /**
     * Refresh requests from the snapshot control go to the constructor's snapshotRefreshRunnable.
     */
    private val snapshotPanel = ConsolidatedSnapshotControl(container, false)
        .also { panel -> panel.setRefreshListener { snapshotRefreshRunnable() } }
    private val forecastView = EventContractPricePanel2(forecastPanel, false)

    init {
        lastPriceGroup.findViewById<TextView>(R.id.buysell_panel_quote_label).text =
            ResourceStrings.getString(2132084733)
        bidPriceGroup.findViewById<TextView>(R.id.buysell_panel_quote_label).text =
            ResourceStrings.getString(2132083029)
        askPriceGroup.findViewById<TextView>(R.id.buysell_panel_quote_label).text =
            ResourceStrings.getString(2132082921)

        // Each listener sends the text currently shown, so after clearPrices or for a missing
        // price the callback receives the em dash placeholder.
        lastPriceView.setOnClickListener { priceSetCallback(lastPriceView.text.toString()) }
        bidPriceView.setOnClickListener { priceSetCallback(bidPriceView.text.toString()) }
        askPriceView.setOnClickListener { priceSetCallback(askPriceView.text.toString()) }
        // With no bound record, both exchange arguments are null.
        lastBboHelpButton.setOnClickListener { view ->
            BaseUIUtil.showTooltip(view, ContentDescriptions.bboHelpText(record?.listingExchange(), record?.lastExchange()))
        }
        bidBboHelpButton.setOnClickListener { view ->
            BaseUIUtil.showTooltip(view, ContentDescriptions.bboHelpText(record?.listingExchange(), record?.bidExchange()))
        }
        askBboHelpButton.setOnClickListener { view ->
            BaseUIUtil.showTooltip(view, ContentDescriptions.bboHelpText(record?.listingExchange(), record?.askExchange()))
        }
        // Forecast prices are clickable in the same way as the BBO prices.
        val firstForecastPrice = forecastPanel.findViewById<TextView>(R.id.sided_market_price_first)
        firstForecastPrice.setOnClickListener { priceSetCallback(firstForecastPrice.text.toString()) }
        val secondForecastPrice = forecastPanel.findViewById<TextView>(R.id.sided_market_price_second)
        secondForecastPrice.setOnClickListener { priceSetCallback(secondForecastPrice.text.toString()) }
    }

    /**
     * Builds the line under a price: the size prefixed with x, or an em dash when the size is null
     * or empty, then a middle dot and the exchange when one is given. For example, size 100 and
     * exchange EX give x100 · EX, while a null size with an empty exchange gives only the em dash.
     */
    fun formatBboLine(size: String?, exchange: String?): String {
        return buildString {
            if (size.isNullOrEmpty()) append(OrderHelper.emDash) else append("x$size")
            if (!exchange.isNullOrEmpty()) {
                append(" · $exchange")
            }
        }
    }

    /**
     * Resets the BBO views to placeholders and hides the help buttons. The forecast panel, the
     * snapshot panel and the container visibility are left as they are.
     */
    fun clearPrices() {
        val emptyDash = OrderHelper.emDash
        lastPriceView.text = emptyDash
        bidPriceView.text = emptyDash
        askPriceView.text = emptyDash
        lastDetailView.text = emptyDash
        bidDetailView.text = emptyDash
        askDetailView.text = emptyDash
        lastBboHelpButton.visibility = View.GONE
        bidBboHelpButton.visibility = View.GONE
        askBboHelpButton.visibility = View.GONE
    }

    fun clearForecast() = forecastView.freeze()

    /**
     * The flag refers to the forecast: true shows the forecast and hides the BBO container, and
     * false does the reverse.
     */
    fun setVisible(visible: Boolean) {
        forecastView.setContainerVisible(visible)
        BaseUIUtil.setVisibleOrGoneAll(!visible, bboContainer)
    }

    fun updateForecast(rulesResponse: OrderRulesResponse?) = forecastView.setContractLabel(rulesResponse?.contractLabel())

    fun bindRecord(rec: Record?) {
        record = rec
        if (rec != null) {
            // Event contracts update only the forecast panel. The BBO views and the snapshot panel
            // keep whatever they showed before.
            val eventContract = OrderUtils.isEventContractEnabled(rec)
            if (eventContract) {
                setVisible(true)
                forecastView.render(rec, rec.eventSide(), false)
            } else {
                setVisible(false)
                // A missing price falls back to the same em dash that clearPrices uses.
                lastPriceView.text = rec.lastPrice() ?: OrderHelper.emDash
                bidPriceView.text = rec.bidPrice() ?: OrderHelper.emDash
                askPriceView.text = rec.askPrice() ?: OrderHelper.emDash
                lastDetailView.text = formatBboLine(rec.lastSize(), rec.lastExchange())
                bidDetailView.text = formatBboLine(rec.bidSize(), rec.bidExchange())
                askDetailView.text = formatBboLine(rec.askSize(), rec.askExchange())
                // A help button is shown only when its exchange is known, matching formatBboLine,
                // which leaves out the exchange part in the same case.
                lastBboHelpButton.visibility = if (rec.lastExchange().isNullOrEmpty()) View.GONE else View.VISIBLE
                bidBboHelpButton.visibility = if (rec.bidExchange().isNullOrEmpty()) View.GONE else View.VISIBLE
                askBboHelpButton.visibility = if (rec.askExchange().isNullOrEmpty()) View.GONE else View.VISIBLE
                snapshotPanel.setRecord(rec)
            }
        } else {
            // A null record clears the BBO views but leaves the current panel visibility
            // unchanged.
            clearPrices()
        }
    }

    /**
     * Pushes new data to the snapshot control only; the price views and the stored record stay
     * untouched.
     */
    fun updateSnapshot(rec: Record) {
        snapshotPanel.refreshRecord(rec)
    }
}

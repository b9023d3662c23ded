/*
 * Renders time-in-force choices in a RecyclerView and, on some rows, a two-tab selector for
 * regular or extended hours. Each row's view type is its Oe2TifType index, and onCreateViewHolder
 * maps that index back to a holder class. The adapter keeps the selected and enabled hours, and
 * each MarketHoursViewHolder keeps its own copy. selectHours pushes new state to bound rows
 * through refreshHours, and bindTifHolder hands it to rows bound later. A tab tap goes from
 * HoursTabListener to hoursCallback, which records the choice, tells the outer callback and
 * refreshes every attached row.
 */
package atws.shared.activity.orders.oe2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ids.LayoutIds2
import app.ids.ViewIds
import com.google.android.material.tabs.TabLayout
import resources.ResourceStrings
import login.MaintenanceManager
import orders.OrderRulesResponse
import java.text.SimpleDateFormat
import java.util.Date

internal class Oe2TifAdapter(val orderRules: OrderRulesResponse) : BaseTifAdapter() {

    /**
     * Formatted once, when the adapter is built, with the "MMM d" pattern in the maintenance
     * locale. Every DAY description shows that same value for as long as the adapter lives.
     */
    private val formattedDate =
        SimpleDateFormat("MMM d", MaintenanceManager.locale()).format(Date())

    /**
     * Stays null until selectHours runs or a tab is tapped. While it is null, updateSelector keeps
     * every selector hidden.
     */
    private var selectedHours: MarketHours? = null
    private var enabledHours: List<MarketHours>? = null
    private var callback: MarketHoursCallback? = null

    /**
     * Returning the index lets onCreateViewHolder recover the type through Oe2TifType.findByIndex.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position) as Oe2TifType
        return item.index
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindTifHolder(holder as TifViewHolderBase, position)
    }

    /**
     * The base binding runs first. Only holders with an hours selector also get the adapter's
     * current hours, so rows that scroll in later show the latest state.
     */
    fun bindTifHolder(holder: TifViewHolderBase, position: Int) {
        super.bindHolder(holder, position)
        val item = getItem(position) as Oe2TifType
        when (holder) {
            is MarketHoursViewHolder -> holder.bind(item, formattedDate, orderRules, selectedHours, enabledHours)
            else -> holder.bind(item, formattedDate, orderRules)
        }
    }

    /**
     * DAY and FOK get holders that fill in a description. OPG and GTD get the plain holder, which
     * has no selector. Every other index, including one that findByIndex cannot match, gets a
     * MarketHoursViewHolder. hoursCallback is declared further down, but it is set up during
     * construction, before any holder can be created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TifViewHolderBase {
        val tifType = Oe2TifType.findByIndex(viewType)
        return when {
            tifType == Oe2TifType.DAY -> DescriptionTifViewHolder(parent, this, hoursCallback)
            tifType == Oe2TifType.FOK -> NamedTifViewHolder(parent, this, hoursCallback)
            tifType == Oe2TifType.OPG || tifType == Oe2TifType.GTD -> SimpleTifViewHolder(parent, this)
            else -> MarketHoursViewHolder(parent, this, hoursCallback)
        }
    }

    //
    // Hours callback for the view holders.
    //

    private val hoursCallback = object : Oe2TifAdapter.MarketHoursCallback {
        // The choice is stored before the refresh, so each attached selector is redrawn with the
        // new value.
        override fun onMarketHoursSelected(marketHours: MarketHours) {
            selectedHours = marketHours
            callback?.onMarketHoursSelected(marketHours)
            refreshHours()
        }
    }

    /**
     * This only reaches holders that are bound and attached; holders bound later get selectedHours
     * and enabledHours through bindTifHolder.
     */
    fun refreshHours(): Unit =
        attachedrecyclerViews.forEach { rv ->
            repeat(itemCount) { p ->
                (rv.findViewHolderForAdapterPosition(p) as? MarketHoursViewHolder)
                    ?.setHours(selectedHours, enabledHours)
            }
        }

    //
    // Public calls.
    //

    fun setCallback(callback: MarketHoursCallback) {
        this.callback = callback
    }

    /**
     * Any hours value not in the list, null included, falls back to REGULAR, even when REGULAR
     * itself is not listed. For example, EXTENDED with the list [REGULAR] stores REGULAR.
     */
    fun selectHours(hours: MarketHours?, enabledMarketHours: List<MarketHours>) {
        this.enabledHours = enabledMarketHours
        this.selectedHours =
            if (enabledMarketHours.contains(hours)) {
                hours
            } else {
                MarketHours.REGULAR
            }
        refreshHours()
    }

    //
    // Callback.
    //

    interface MarketHoursCallback {
        fun onMarketHoursSelected(marketHours: MarketHours)
    }

    //
    // View holders.
    //

    abstract class TifViewHolderBase(parent: ViewGroup, adapter: Oe2TifAdapter,
            layoutRes: Int = LayoutIds2.tifItem) :
            BaseTifAdapter.BaseTifViewHolder(parent, adapter, layoutRes) {
        /**
         * Subclasses with a selector override the five-argument bind and reach this one through
         * super.
         */
        open fun bind(tifType: Oe2TifType, formattedDate: String, orderRules: OrderRulesResponse) {
            super.bindItem(tifType)
            refresh()
        }
    }

    class DescriptionTifViewHolder(parent: ViewGroup, adapter: Oe2TifAdapter, callback: MarketHoursCallback) :
        MarketHoursViewHolder(parent, adapter, callback) {

        override fun bind(tifType: Oe2TifType, formattedDate: String, orderRules: OrderRulesResponse,
                selectedHours: MarketHours?, enabledHours: List<MarketHours>?) {
            super.bind(tifType, formattedDate, orderRules, selectedHours, enabledHours)
            // Fills the DAY description with the date that was formatted when the adapter was
            // built.
            descriptionView().text = ResourceStrings.getFormattedString(tifType.descriptionResource, formattedDate)
        }
    }

    class NamedTifViewHolder(parent: ViewGroup, adapter: Oe2TifAdapter, callback: MarketHoursCallback) :
        MarketHoursViewHolder(parent, adapter, callback) {

        override fun bind(tifType: Oe2TifType, formattedDate: String, orderRules: OrderRulesResponse,
                selectedHours: MarketHours?, enabledHours: List<MarketHours>?) {
            super.bind(tifType, formattedDate, orderRules, selectedHours, enabledHours)
            // Uses the display text from the order rules' tif info, or an empty string when
            // tifInfo() is null.
            descriptionView().text = ResourceStrings.getFormattedString(tifType.descriptionResource, orderRules.tifInfo()?.displayText() ?: "")
        }
    }

    class SimpleTifViewHolder(parent: ViewGroup, adapter: Oe2TifAdapter) :
        TifViewHolderBase(parent, adapter) {

        override fun bind(tifType: Oe2TifType, formattedDate: String, orderRules: OrderRulesResponse) {
            super.bind(tifType, formattedDate, orderRules)
            // no actions on this type of view holder
        }
    }

    open class MarketHoursViewHolder(parent: ViewGroup, adapter: Oe2TifAdapter, callback: MarketHoursCallback) :
            TifViewHolderBase(parent, adapter, LayoutIds2.tifHoursItem) {

        /**
         * Found in the tifHoursItem layout, which every MarketHoursViewHolder inflates.
         */
        val hoursSelector = itemView.findViewById<TabLayout>(ViewIds.hoursSelector)

        private var hours: MarketHours? = null
        private var enabledHours: List<MarketHours>? = null

        init {
            // The listener is added once per holder. TabLayout also reports a selection made in
            // code, so selectTab in updateSelector can reach the callback. Re-selecting the
            // current tab goes to onTabReselected, which does nothing.
            hoursSelector.addOnTabSelectedListener(HoursTabListener(callback))
        }

        /**
         * The selector is shown only on an activated row, so a change in activation must recheck
         * its visibility.
         */
        override fun onActivatedChanged(activated: Boolean) {
            super.onActivatedChanged(activated)
            updateSelector()
        }

        open fun bind(tifType: Oe2TifType, formattedDate: String, orderRules: OrderRulesResponse,
                selectedHours: MarketHours?, enabledHours: List<MarketHours>?) {
            super.bind(tifType, formattedDate, orderRules)
            this.hours = selectedHours
            this.enabledHours = enabledHours
            updateSelector()
        }

        private fun updateSelector() {
            // All five checks must pass. For example, with enabled [REGULAR, EXTENDED] and hours
            // EXTENDED, the selector is shown on tab 1. With hours OVERNIGHT, or with only REGULAR
            // enabled, it is hidden.
            if (itemView.isActivated && hours != null && enabledHours != null &&
                    enabledHours!!.contains(MarketHours.REGULAR) && enabledHours!!.contains(MarketHours.EXTENDED) &&
                    hours != MarketHours.OVERNIGHT) {
                hoursSelector.visibility = View.VISIBLE
                hoursSelector.selectTab(hoursSelector.getTabAt(if (hours == MarketHours.EXTENDED) 1 else 0))
            } else {
                hoursSelector.visibility = View.GONE
            }
        }

        /**
         * refreshHours calls this for rows that are already bound, so they update without being
         * rebound.
         */
        fun setHours(hours: MarketHours?, enabledHours: List<MarketHours>?) {
            this.hours = hours
            this.enabledHours = enabledHours
            updateSelector()
        }

        private class HoursTabListener(val callback: MarketHoursCallback) : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {
                // no action
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // no action
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab 1 maps to EXTENDED. Any other position, or a null tab, maps to REGULAR.
                val selected = if (tab != null && tab.position == TAB_WTA)
                        MarketHours.EXTENDED
                    else
                        MarketHours.REGULAR
                callback.onMarketHoursSelected(selected)
            }
        }

        companion object {

            // Index of the extended hours tab in the tab layout.
            private const val TAB_WTA = 1
        }
    }
}

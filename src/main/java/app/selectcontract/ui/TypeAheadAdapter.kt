/*
 * Feeds a RecyclerView of type-ahead search results. buildItems turns a list of ContractGroup into
 * a header item followed by one DerivativeItem per group and starts company-logo requests;
 * setItems then swaps the list and redraws. onCreateViewHolder maps view type 5 to
 * GroupHeaderViewHolder and 0 to InstrumentViewHolder, with each type taken from the item's
 * getType. InstrumentViewHolder binds symbol, description, exchange badge and logo. When the
 * group's first child is expanded, it also decides from the first watchlist whether its button
 * adds or removes, and a click carries that state through the adapter to the activity's
 * addToWatchlist.
 */
package app.selectcontract.ui

import atws.app.R
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.contract.ConidExchange
import app.contract.ContractGroup
import app.navigation.ServiceLocator
import app.options.tree.ContractItem
import app.options.tree.DerivativeItem
import app.options.tree.TreeItem
import atws.activity.selectcontract.BaseQueryContractActivity
import atws.activity.selectcontract.ContractListAdapter
import atws.shared.logos.CompanyLogoManager
import atws.shared.persistent.WatchlistItem
import atws.shared.ui.TypeAheadBaseAdapter
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import atws.shared.util.ThemeUtil
import app.contract.Contract
import contract.ContractSelector.QuickAddToWatchlist
import contract.OptionsWizardMode
import control.FeatureFlags
import resources.ResourceStrings
import java.util.regex.Pattern
import matching.ContractMatcher
import utils.Logger

/**
 * Type-ahead adapter: a header row followed by one [DerivativeItem] row per contract group,
 * each with a company logo and a quick add/remove watchlist button.
 */
class TypeAheadAdapter(
    val activity: BaseQueryContractActivity,
    val listener: ContractListAdapter.DataChangeListener
) : TypeAheadBaseAdapter() {

    /**
     * Created once from the activity and handed to every holder this adapter creates.
     */
    val inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * Null until setItems runs; getItemCount treats null as zero rows, while getItem and
     * indexOfItem need it non-null because of the !! operator.
     */
    @JvmField
    var items: MutableList<TreeItem>? = null

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).getType()
    }

    override fun getItem(position: Int): TreeItem {
        return items!![position]
    }

    /**
     * The item is cast to TreeItem?; indexOf returns -1 when the item is not in the list.
     */
    override fun findPosition(item: Any?): Int {
        return indexOfItem(item as TreeItem?)
    }

    fun indexOfItem(item: TreeItem?): Int {
        return items!!.indexOf(item)
    }

    /**
     * True both before any list is set and for an empty list.
     */
    fun isItemListEmpty(): Boolean {
        return items == null || items!!.isEmpty()
    }

    /**
     * The view type comes from getItemViewType, that is from the item's getType; any type other
     * than 5 or 0 throws.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseHolder {
        when (viewType) {
            5 -> return GroupHeaderViewHolder(viewGroup, inflater, this)
            0 -> return InstrumentViewHolder(viewGroup, inflater, this)
            else -> throw IllegalArgumentException("onCreateViewHolder() called with unknown viewType = $viewType")
        }
    }

    /**
     * A null instruments list leaves the current items and display unchanged; otherwise the list,
     * type pattern and showAllOptions go to buildItems.
     */
    fun setFilteredItems(
        instruments: MutableList<ContractGroup?>?,
        typePattern: Pattern?,
        showAllOptions: Boolean,
        groupType: IntArray?,
        isOptionChainSearch: Boolean,
        optionsWizardMode: Boolean
    ) {
        if (instruments != null) {
            buildItems(
                instruments,
                typePattern,
                showAllOptions
            )
        }
    }

    fun buildItems(
        typeGroupObjects: MutableList<ContractGroup?>,
        typePattern: Pattern?,
        showAllOptions: Boolean
    ) {
        val itemGroups = ArrayList<TreeItem>()

        // The header always sits at position 0, so n groups give n + 1 items; for example, 3
        // groups give 4 items, with instrument rows at positions 1 to 3.
        itemGroups.add(GroupHeaderItem(showAllOptions))

        for (derivative in typeGroupObjects) {
            itemGroups.add(
                DerivativeItem(
                    derivative,
                    typePattern,
                    showAllOptions,
                    true,
                    OptionsWizardMode.DO_NOT_ADD
                )
            )

            // Logos are requested ahead of binding only for groups that have a logo or are a
            // company; the safe calls make a null group skip this, though it still got a
            // DerivativeItem above.
            if (derivative?.hasLogo() == true || derivative?.isCompany() == true) {
                CompanyLogoManager.getInstance()
                    .requestLogoForConid(
                        derivative.getConid(),
                        CompanyLogoManager.CompanyLogoType.MARK_SMALL,
                        ThemeUtil.getThemeType(ServiceLocator.getPlatformServices().getApplication())
                            .idForLogo
                    )
            }
        }

        // The new list replaces the previous items as a whole.
        setItems(itemGroups)
    }

    /**
     * notifyDataSetChanged rebinds every visible row; nothing is diffed.
     */
    fun setItems(items: ArrayList<TreeItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    class GroupHeaderViewHolder(
        parent: ViewGroup?, layoutInflater: LayoutInflater, adapter: TypeAheadAdapter?
    ) : BaseHolder(layoutInflater.inflate(R.layout.search_result_instruments_header, parent, false), adapter) {

        val labelView: TextView = itemView.findViewById(R.id.instruments_header_label)
        val separatorView: View = itemView.findViewById(R.id.instruments_header_separator)

        override fun bindItem(item: Any?) {
            bindHeader(item as TreeItem?)
        }

        fun bindHeader(item: TreeItem?) {
            labelView.text = ResourceStrings.symbolTitle()
            // The separator shows only for a non-null item whose showSeparator is true; INVISIBLE
            // keeps its space in the layout. The cast requires a GroupHeaderItem here.
            separatorView.visibility = if (item != null && (item as GroupHeaderItem).showSeparator()) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * View holder for an instrument row: symbol, description, exchange badge, company logo
     * and the quick watchlist button.
     */
    class InstrumentViewHolder(parent: ViewGroup, layoutInflater: LayoutInflater, adapter: TypeAheadAdapter?) :
        BaseHolder(layoutInflater.inflate(R.layout.search_result_instruments_row, parent, false), adapter) {

        val symbolView: TextView = itemView.findViewById(R.id.instruments_row_symbol)
        val descriptionView: TextView = itemView.findViewById(R.id.instruments_row_description)
        val watchlistButton: ImageView = itemView.findViewById(R.id.watchlist_button)
        val logoView: ImageView = itemView.findViewById(R.id.instruments_row_logo)
        var exchangeView: TextView = itemView.findViewById(R.id.name_textview)
        /**
         * Written by bindInstrument and read by onWatchlistClick. It stays NONE until a bind with
         * an expanded first child and a non-empty watchlist list, and a bind that hides the button
         * leaves the earlier value in place.
         */
        var watchlistState: QuickAddToWatchlist = QuickAddToWatchlist.NONE

        override fun bindItem(item: Any?) {
            bindInstrument(item as TreeItem?)
        }

        fun getAdapter(): TypeAheadAdapter {
            return parentAdapter as TypeAheadAdapter
        }

        /**
         * Does nothing while the holder has no adapter position. Otherwise it sends NONE through
         * addToWatchlist with the group's quote and its first child's contract, so the item there
         * must be a DerivativeItem with at least one child.
         */
        override fun resetWatchlistState() {
            if (adapterPosition != RecyclerView.NO_POSITION) {
                val derivative = getAdapter().getItem(adapterPosition) as DerivativeItem
                val adapter = getAdapter()
                adapter.addToWatchlist(
                    derivative.getQuote(),
                    (derivative.getChildren()[0] as ContractItem).getContract(),
                    QuickAddToWatchlist.NONE
                )
            }
        }

        fun bindInstrument(item: TreeItem?) {
            val derivativeItem = item as DerivativeItem

            val description = derivativeItem.getDisplayName()

            val symbol = derivativeItem.getSearchText()
            // The value from getContractCount is used as the conid for the logo request, for the
            // symbol fallback and for the watchlist match key.
            val conid = derivativeItem.getContractCount()
            val currency = derivativeItem.getCurrency()

            loadLogo(conid, derivativeItem)

            val underlyingSymbol = derivativeItem.getUnderlyingSymbol()
            val instrumentSymbol: String
            // With no underlying symbol, the conid's decimal text is used; for example, 12345
            // becomes "12345".
            if (underlyingSymbol == null) {
                instrumentSymbol = conid.toString() // no underlying symbol: fall back to the conid
            } else {
                instrumentSymbol = underlyingSymbol
            }

            // The identifier parsed from that string is passed as the last argument to the impact
            // check.
            val closingTime =
                ConidExchange(instrumentSymbol).identifier

            val isImpactApplicable = ConnectionUtils.isImpactApplicable(
                true,
                derivativeItem.getTradingClass(),
                currency,
                null,
                derivativeItem.getExchange(),
                derivativeItem.getUnderlyingDescription(),
                closingTime
            )

            // Both branches wrap the text with wrapBidi; only the impact branch first builds a
            // spannable from the symbol and trading class.
            if (isImpactApplicable) {
                symbolView.setText(
                    BaseUIUtil.wrapBidi(
                        ConnectionUtils.symbolExchangeSpannableForImpact(
                            symbolView.getContext(), symbol, derivativeItem.getTradingClass()
                        )
                    )
                )
            } else {
                symbolView.text = BaseUIUtil.wrapBidi(symbol)
            }
            descriptionView.text = description

            BaseUIUtil.setBadgeText(exchangeView, derivativeItem.getExchange())

            // The watchlist button appears only when the first child is expanded; getChildren must
            // have at least one element.
            if ((derivativeItem.getChildren()[0] as ContractItem).isExpanded()) {
                val contractMatcher = ContractMatcher.getInstance()
                // The !! throws if the matcher returns no list.
                val watchlistItems: List<WatchlistItem> = contractMatcher.getWatchlistItems()!!

                // Setup watchlist icon
                if (watchlistItems.isEmpty() || derivativeItem.getQuote().isCompany()) {
                    watchlistButton.visibility = View.GONE
                } else {
                    watchlistButton.visibility = View.VISIBLE

                    // Only the first watchlist is searched for a match.
                    val defaultWatchlist = watchlistItems.first().getQuotes()

                    // The listener is set again on every bind and passes this holder, so a click
                    // reads its current position and watchlistState.
                    watchlistButton.setOnClickListener { view ->
                        onWatchlistClick(this, view)
                    }

                    // The match key is the group's conid, as the watchlist stores its rows, plus
                    // the trading class.
                    val contract = Contract(ConidExchange(conid))
                    contract.setTradingClass(derivativeItem.getTradingClass())
                    // A match makes the button remove the contract, and no match makes it add the
                    // contract.
                    val found = ContractMatcher.matches(contract, defaultWatchlist)
                    if (found) {
                        // Update state
                        watchlistState = QuickAddToWatchlist.REMOVE
                    } else {
                        // Update state
                        watchlistState = QuickAddToWatchlist.ADD
                    }

                    // With the flag on, the add icon and label are shown when no match was found;
                    // a match shows the remove icon and label, as watchlistState is REMOVE.
                    if (FeatureFlags.isEnabled() && !found) {
                        watchlistButton.setImageResource(R.drawable.ic_star_add_no_fill_24)
                        watchlistButton.contentDescription = ResourceStrings.getString(R.string.WATCHLIST_ADD)
                    } else if (found) {
                        // Setup button for "remove" action
                        watchlistButton.setImageResource(R.drawable.ic_bookmark_remove_24)
                        watchlistButton.contentDescription = ResourceStrings.getString(R.string.WATCHLIST_REMOVE)
                    } else {
                        // Setup button for "add" action
                        watchlistButton.setImageResource(R.drawable.ic_bookmark_add_24)
                        watchlistButton.contentDescription = ResourceStrings.getString(R.string.WATCHLIST_ADD)
                    }
                }
            } else {
                watchlistButton.visibility = View.GONE
            }
        }

        /**
         * A conid that Logger.isMissingConid flags gets the placeholder at once. Otherwise the
         * logo is requested with logoView.hashCode() as the third argument, and the callback sets
         * the bitmap.
         */
        fun loadLogo(conid: Int?, derivativeItem: DerivativeItem) {
            if (!Logger.isMissingConid(conid)) {
                CompanyLogoManager.getInstance()
                    .requestLogoForConidWithSize(
                        conid,
                        CompanyLogoManager.CompanyLogoType.MARK_SMALL,
                        logoView.hashCode()
                    ) { bitmap -> setLogoBitmap(this, bitmap) }
            } else {
                logoView.setImageResource(R.drawable.company_logo_placeholder)
            }
        }

        companion object {

            /**
             * A null bitmap from the logo request falls back to the placeholder.
             */
            private fun setLogoBitmap(holder: InstrumentViewHolder, bitmap: Bitmap?) {
                if (bitmap != null) {
                    holder.logoView.setImageBitmap(bitmap)
                } else {
                    holder.logoView.setImageResource(R.drawable.company_logo_placeholder)
                }
            }

            /**
             * Adds/removes contract to/from watchlist
             *
             * @param view clicked watchlist button
             */
            private fun onWatchlistClick(holder: InstrumentViewHolder, view: View?) {
                // Clicks on a holder without an adapter position are ignored, so getItem is never
                // called with NO_POSITION.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    val derivative = holder.getAdapter().getItem(holder.adapterPosition) as DerivativeItem
                    val adapter = holder.getAdapter()
                    adapter.addToWatchlist(
                        derivative.getQuote(),
                        (derivative.getChildren()[0] as ContractItem).getContract(),
                        holder.watchlistState
                    )
                    // Announcing watchlist for screen readers
                    if (view != null) {
                        // The announcement follows the state at click time: ADD reads the added
                        // notification, and REMOVE or NONE reads the removed one, each with the
                        // group's search text as its argument.
                        view.announceForAccessibility(
                            ResourceStrings.getStringWithArg(
                                if (holder.watchlistState == QuickAddToWatchlist.ADD)
                                    R.string.WATCHLIST_ADDED_NOTIFICATION
                                else
                                    R.string.WATCHLIST_REMOVED_NOTIFICATION, derivative.getSearchText()
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Forwards to the activity; the nested holders reach this private method through getAdapter.
     */
    private fun addToWatchlist(group: ContractGroup, contract: Contract, watchlistState: QuickAddToWatchlist) {
        activity.addToWatchlist(group, contract, watchlistState)
    }
}

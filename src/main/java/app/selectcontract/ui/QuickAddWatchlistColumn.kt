/*
 * Table column that shows a per-row icon for adding a contract to a watchlist or removing it from
 * one. For each row, the holder first checks whether any watchlist exists. With the
 * add-to-watchlists sheet flag on, a tap opens a bottom sheet for the row's contract. With the
 * flag off, the icon reflects membership in the first watchlist, and a tap applies the add or
 * remove stored in quickAddState. buildWatchlistItem turns the row's ContractRecord into a
 * Contract. Only non-placeholder quote rows yield a record.
 */
package app.selectcontract.ui

import atws.app.R
import resources.ResourceStrings
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.navigation.ActivityDialogs
import atws.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment
import atws.impact.quotes.ImpactQuotesUtils
import atws.shared.ui.table.BaseTableRowFactory
import atws.shared.ui.table.ColumnViewHolder
import contract.ContractSelector
import control.ContractRecord
import control.FeatureFlags
import app.contract.Contract
import matching.ContractMatcher
import rows.QuoteRowItem as OptionsRow
import rows.TableRow

class QuickAddWatchlistColumn(name: String, widthInPercent: kotlin.Int) :
    BaseTableRowFactory(name, widthInPercent, Gravity.CENTER, R.id.quick_add_watchlist_column, arrayOf(ResourceStrings.getString(R.string.ADD_WATCHLIST_CONTEXT_MENU))) {

    init {
        setHeaderLayoutId(R.layout.quick_add_watchlist_column_view)
        setValueLayoutId(R.layout.n_quick_add_column_value_view)
    }

    override fun createViewHolder(view: View?): ColumnViewHolder {
        return QuickAddWatchlistViewHolder(view)
    }

    override fun displayName(): String {
        return ResourceStrings.getString(R.string.ADD_WATCHLIST_CONTEXT_MENU)
    }

    override fun bindHeader(view: TextView?) {
        view?.also {
            it.text = headerText()
            it.gravity = headerGravity()
        }
    }

    class QuickAddWatchlistViewHolder(view: View?) :
        ColumnViewHolder(view) {

        val iconView: ImageView? = view?.findViewById(R.id.quick_add_watchlist_icon)
        /**
         * The last state computed by updateValue, which the click handler reads to choose between
         * add and remove. It stays NONE until the first-watchlist branch runs, and the sheet
         * branch never changes it.
         */
        var quickAddState: ContractSelector.QuickAddToWatchlist = ContractSelector.QuickAddToWatchlist.NONE


        override fun updateValue(row: TableRow?) {
            // The non-null assertion throws if the matcher returns no watchlist list. An empty
            // list hides the icon instead.
            val watchlists = ContractMatcher.instance().watchlists()!!
            if (watchlists.isNotEmpty()) {
                iconView?.setVisibility(View.VISIBLE)
                // In the sheet branch the icon always shows the plus image, whether or not the
                // contract is already in a watchlist.
                if (FeatureFlags.useAddToWatchlistsSheet()) {
                    iconView?.let {
                        it.setImageResource(R.drawable.icon_add_to_watchlist_plus)
                        it.contentDescription = ResourceStrings.getString(R.string.ADD_TO_A_WATCHLIST_BUTTON_TXT);
                        it.setOnClickListener { view ->
                            showAddToWatchlistSheet(this, row, view)
                        }
                    }
                } else {
                    // Membership is checked against the first watchlist only.
                    val quotes = watchlists.first().quotes()
                    extractRecord(row)?.let {
                        val watchlistItem = buildWatchlistItem(it)
                        // The listener captures this row's contract, so each rebind replaces it
                        // with one for the current row.
                        iconView?.apply { setOnClickListener { view -> onImpactQuoteClick(watchlistItem, this@QuickAddWatchlistViewHolder, view) } }
                        // If the contract is found, the holder gets the bold icon, the remove
                        // label and the REMOVE state, and the early return skips the add styling
                        // below.
                        if (ContractMatcher.containsContract(watchlistItem, quotes)) {
                            iconView?.apply {
                                setImageResource(R.drawable.icon_impact_quote_bold)
                                contentDescription = ResourceStrings.getString(R.string.REMOVE_FROM_WATCHLIST)
                            }
                            quickAddState = ContractSelector.QuickAddToWatchlist.REMOVE
                            return
                        }
                    }
                    // Reached when the contract is absent from the first watchlist or the row
                    // gives no record.
                    iconView?.apply {
                        setImageResource(R.drawable.icon_impact_quote)
                        contentDescription = ResourceStrings.getString(R.string.ADD_TO_A_WATCHLIST_BUTTON_TXT)
                    }
                    quickAddState = ContractSelector.QuickAddToWatchlist.ADD
                }
            } else {
                // With no watchlists at all, the icon leaves the layout, and neither the listener
                // nor quickAddState changes.
                iconView?.setVisibility(View.GONE)
            }
        }

        /**
         * The underlying symbol serves as both underlying and display symbol. When details is
         * null, each value taken from it is passed as null.
         */
        fun buildWatchlistItem(it: ContractRecord): Contract {
            val details = it.details()
            return Contract.ContractDetailsLaunchBuilder(it.conidEx())
                .underlyingSymbol(details?.underlying()).currency(details?.currency()).secType(it.secType()).exchange(it.exchange())
                .displaySymbol(details?.underlying()).derivativeInfo(it.maturity(), it.strike(), it.right(), it.multiplier())
                .description(details?.description()).companyName(it.companyName())
                .build()
        }

        fun extractRecord(it: TableRow?): ContractRecord? {
            // Placeholder rows and rows that are not quote rows give null, which the callers treat
            // as nothing to add.
            return if (it is OptionsRow && !it.isPlaceholder()) it.contractRecord() else null
        }

        companion object {

            /**
             * Does nothing unless the current activity is a FragmentActivity and the row yields a
             * record. The sheet then receives a list holding one contract.
             */
            @JvmStatic
            fun showAddToWatchlistSheet(holder: QuickAddWatchlistViewHolder, row: TableRow?, it: View) {
                (ActivityDialogs.getCurrentActivity() as? FragmentActivity)?.let { activity ->
                    holder.extractRecord(row)?.let { contractRecord ->
                        AddToWatchlistsBottomSheetDialogFragment.Companion.showDialog(listOf(holder.buildWatchlistItem(contractRecord)), activity.supportFragmentManager)
                    }
                }
            }

            @JvmStatic
            fun onImpactQuoteClick(contract: Contract, viewHolder: QuickAddWatchlistViewHolder, it: View) {
                // Uses the state from the holder's latest updateValue. The local broadcast manager
                // comes from the tapped view's context.
                ImpactQuotesUtils.applyQuickAdd(
                    arrayListOf(contract),
                    viewHolder.quickAddState,
                    LocalBroadcastManager.getInstance(it.context)
                )
                // The announcement uses the add message for ADD and the remove message for any
                // other state, including NONE. Both are filled with the contract's symbol
                // description.
                it.announceForAccessibility(
                    ResourceStrings.formatString(
                        (if (viewHolder.quickAddState==ContractSelector.QuickAddToWatchlist.ADD) {
                            R.string.PROCESSING_ADD_TO_WATCHLIST
                        } else R.string.PROCESSING_REMOVE_FROM_WATCHLIST),
                        contract.symbolDescription()
                    )
                )
            }

        }
    }

}

/*
 * Filters, prepares and sorts the order rows of a portfolio orders table, built on the live-orders
 * adapter. Filtering asks an OrdersFilterListener whether a search is active and for its text,
 * keeps rows whose symbols start with any search term, and passes the surviving rows to
 * OrderListUtils.prepareRows. Sorting goes through PortfolioSortingModel, which reads the
 * adapter's current sort type both to name the row fields it needs and to pick one of several
 * comparators. Each comparator orders order rows by its own key and hands ties, headers and other
 * row kinds to the inherited comparison.
 */
package atws.activity.portfolio

import atws.app.R
import android.content.Context
import app.lorrevik.OrderListUtils
import app.orders.table.OrderRow
import app.orders.table.OrdersModel
import liveorders.LiveOrdersAdapter
import atws.activity.base.ActivityCallbacks
import atws.shared.orders.OrderStatus
import atws.shared.orders.PortfolioOrdersSortType
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.table.BaseLayoutManager
import control.OrderSide
import fields.FieldDefs
import sorting.SortComparator
import sorting.SortHelper as SortingModel
import common.StringUtils
import utils.SortableRow

internal class PortfolioOrdersAdapter(context: ActivityCallbacks, model: OrdersModel,
    private val listener: OrdersFilterListener
) : LiveOrdersAdapter(context, model, R.layout.portfolio_order_table_row_layout, BaseLayoutManager.portfolioOrderRowLayout()) {

    /**
     * Starts from the persisted sort choice. PortfolioSortingModel reads this field for both its
     * field list and its comparator, so changing it through updateSortType keeps the two in step
     * and triggers a re-sort.
     */
    private var sortType: PortfolioOrdersSortType = PersistentSettings.instance.getPortfolioOrdersSortType()

    init {
        // Property initialisers and init blocks run in declaration order, so sortType is already
        // set when the table is initialised here.
        initTable()
    }

    override fun applyFilter(): Boolean {
        // The modifier from an earlier pass is cleared first, so switching the search off removes
        // the old restriction instead of leaving it in place.
        setFilteringModifier(null)
        if (listener.isFilterActive()) {
            setFilteringModifier { row: OrderRow -> matchesSearchText(row) }
        }
        val rv = super.applyFilter()
        // Rows kept by the base filtering are passed to OrderListUtils.prepareRows; when the base
        // class has no filtered list (null) that step is skipped, and the base result is returned
        // either way.
        val rows = getFilteredRows()
        if (rows != null) {
            OrderListUtils.prepareRows(rows)
        }
        return rv
    }

    private fun matchesSearchText(row: OrderRow): Boolean {
        val filterCriteria = listener.getSearchText()
        if (filterCriteria.isEmpty()) return true
        // A summary row for a single symbol always passes; only multi-symbol summaries are matched
        // against their symbols.
        if (row.isSummary() && !row.isMultiSymbol()) return true

        val rowSearchTerms = mutableSetOf<String>()
        if (row.isMultiSymbol()) {
            rowSearchTerms.addAll(row.symbols()!!)
        } else {
            rowSearchTerms.add(OrderListUtils.getSymbol(row))
        }

        // Each space-separated term is tested as a case-insensitive prefix of any of the row's
        // symbols, and one hit keeps the row. Empty terms from repeated spaces are skipped.
        // Example: the text "ms aap" keeps a row whose symbol is AAPL, because "aap" is a prefix
        // of it.
        for (filterTerm in filterCriteria.split(" ")) {
            if (filterTerm.isNotEmpty() && rowSearchTerms.any { it.startsWith(filterTerm, ignoreCase = true) }) {
                return true
            }
        }
        return false
    }

    override fun isGroupingEnabled(): Boolean = false

    override fun createSortingModel(context: Context): SortingModel {
        return PortfolioSortingModel(context, this)
    }

    override fun sortRows() {
        // The cast holds because createSortingModel returns a PortfolioSortingModel, which extends
        // LiveOrdersSortingModel.
        sortedRows = OrderListUtils.applySorting(getRows(), sortingModel as LiveOrdersAdapter.LiveOrdersSortingModel)
    }

    /**
     * Returns true only when the type actually changes; passing the current type does nothing and
     * skips resorting.
     */
    fun updateSortType(sortType: PortfolioOrdersSortType): Boolean {
        var isOrderChanged = false
        if (sortType != this.sortType) {
            this.sortType = sortType
            resort()
            isOrderChanged = true
        }
        return isOrderChanged
    }

    private class OrderStatusComparator : PortfolioSortComparator() {

        override fun compareRows(left: SortableRow, right: SortableRow): Int {
            if (bothPortfolioRows(left, right)) {
                val leftRank = statusRank(left.asPortfolioRow().status())
                val rightRank = statusRank(right.asPortfolioRow().status())
                // Lower rank sorts first, and equal ranks fall back to the inherited comparison.
                // Example: SUBMITTED (0) against FILLED (1) gives -1, so the working order comes
                // first.
                return if (StringUtils.areEqual(leftRank, rightRank)) {
                    super.compareRows(left, right)
                } else if (leftRank > rightRank) 1 else -1
            }
            return super.compareRows(left, right)
        }

        /**
         * Working states rank 0, filled 1, inactive 2, and any other status id 3.
         */
        private fun statusRank(s: String): Int =
            when (s) {
                OrderStatus.PENDING_SUBMIT.id,
                OrderStatus.PRE_SUBMITTED.id,
                OrderStatus.SUBMITTED.id -> 0
                OrderStatus.FILLED.id -> 1
                OrderStatus.INACTIVE.id -> 2
                else -> 3
            }
    }

    private class PortfolioSortingModel(context: Context, private val adapter: PortfolioOrdersAdapter) : LiveOrdersAdapter.LiveOrdersSortingModel(context, adapter) {

        /**
         * Adds the row fields that the comparator for the current sort type reads to the base set.
         * MOST_RECENT adds nothing.
         */
        override fun requiredTags(): Set<String> {
            val stringKeys = super.requiredTags().toMutableSet()
            when (adapter.sortType) {
                PortfolioOrdersSortType.MOST_RECENT -> Unit
                PortfolioOrdersSortType.ALPHABETICAL_SYMBOL_REVERSED,
                PortfolioOrdersSortType.ALPHABETICAL_SYMBOL -> {
                    stringKeys.add(FieldDefs.SYMBOL.tag().toString())
                    stringKeys.add(FieldDefs.SECURITY_TYPE.tag().toString())
                    stringKeys.add(FieldDefs.UNDERLYING.tag().toString())
                    stringKeys.add(FieldDefs.EXPIRY.tag().toString())
                    stringKeys.add(FieldDefs.STRIKE.tag().toString())
                    stringKeys.add(FieldDefs.RIGHT.tag().toString())
                }
                PortfolioOrdersSortType.ORDER_STATUS ->
                    stringKeys.add(FieldDefs.ORDER_STATUS.tag().toString())
                PortfolioOrdersSortType.BUYS_SELLS,
                PortfolioOrdersSortType.SELLS_BUYS ->
                    stringKeys.add(FieldDefs.SIDE.tag().toString())
            }
            return stringKeys
        }

        /**
         * The when covers every sort type, so each setting maps to exactly one comparator. The
         * comparator is read from adapter.sortType, the same field used by requiredTags.
         */
        override fun createComparator(): SortComparator =
            when (adapter.sortType) {
                PortfolioOrdersSortType.MOST_RECENT -> PortfolioSortComparator()
                PortfolioOrdersSortType.ALPHABETICAL_SYMBOL_REVERSED -> AlphabeticalSymbolComparator(false)
                PortfolioOrdersSortType.ALPHABETICAL_SYMBOL -> AlphabeticalSymbolComparator(true)
                PortfolioOrdersSortType.ORDER_STATUS -> OrderStatusComparator()
                PortfolioOrdersSortType.BUYS_SELLS -> BuysFirstComparator()
                PortfolioOrdersSortType.SELLS_BUYS -> SellsFirstComparator()
            }
    }

    private class AlphabeticalSymbolComparator(private val ascending: Boolean) : PortfolioSortComparator() {
        override fun compareRows(left: SortableRow, right: SortableRow): Int {
            if (bothPortfolioRows(left, right)) {
                // For ascending order, the left symbol is compared with the right one. For
                // descending order, the two are swapped. Example: AAPL against MSFT gives a
                // negative result when ascending and a positive one when descending.
                val sideForSymbol = if (ascending) right else left
                val symbolComparator = OrderListUtils.getSymbol((if (ascending) left else right).asPortfolioRow())
                    .compareTo(OrderListUtils.getSymbol(sideForSymbol.asPortfolioRow()))
                //when symbols are equal, still need to apply data sorting
                return if (symbolComparator == 0) {
                    super.compareRows(left, right)
                } else {
                    symbolComparator
                }
            }
            return super.compareRows(left, right)
        }

        /**
         * Two instances are equal exactly when their directions match, and hashCode uses the same
         * flag.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            val that = other as AlphabeticalSymbolComparator
            return if (ascending != that.ascending) false else true
        }

        override fun hashCode(): Int = ascending.hashCode()
    }

    private abstract class SideOrderComparator : PortfolioSortComparator() {

        override fun compareRows(left: SortableRow, right: SortableRow): Int =
            if (!bothPortfolioRows(left, right)) {
                super.compareRows(left, right)
            } else {
                val leftSide = left.asPortfolioRow().getSide()
                val rightSide = right.asPortfolioRow().getSide()
                // If either side is missing, the rows fall back to the inherited comparison.
                when {
                    leftSide == null || rightSide == null -> super.compareRows(left, right)
                    else -> {
                        val leftOrderSide = OrderSide.get(leftSide)
                        val rightOrderSide = OrderSide.get(rightSide)
                        // Rows fall back to the inherited comparison when their sides match or
                        // when neither side is a buy or a sell. When both are buy or sell, the
                        // subclass decides. When only one is, that row comes first, so other sides
                        // sort after buys and sells.
                        if (leftOrderSide == rightOrderSide || (!isBuyOrSell(leftOrderSide) && !isBuyOrSell(rightOrderSide))) {
                            super.compareRows(left, right)
                        } else if (isBuyOrSell(leftOrderSide) && isBuyOrSell(rightOrderSide)) {
                            compareSides(leftOrderSide, rightOrderSide)
                        } else if (isBuyOrSell(leftOrderSide)) -1 else 1
                    }
                }
            }

        private fun isBuyOrSell(side: OrderSide): Boolean = side.isBuy() || side.isSell()
        abstract fun compareSides(leftSide: OrderSide, rightSide: OrderSide): Int
    }

    private class BuysFirstComparator : SideOrderComparator() {
        /**
         * Only reached with one buy and one sell, so a buy on the left always sorts before the
         * right row.
         */
        override fun compareSides(leftSide: OrderSide, rightSide: OrderSide): Int =
            if (leftSide.isBuy()) -1 else 1
    }

    private class SellsFirstComparator : SideOrderComparator() {
        /**
         * Only reached with one buy and one sell, so a sell on the left always sorts before the
         * right row.
         */
        override fun compareSides(leftSide: OrderSide, rightSide: OrderSide): Int =
            if (leftSide.isSell()) -1 else 1
    }

    private open class PortfolioSortComparator : SortComparator() {
        fun SortableRow.asPortfolioRow(): OrderRow {
            return this as OrderRow
        }

        /**
         * True only when neither row is a header and both are OrderRow instances; the casts in
         * asPortfolioRow rely on this check.
         */
        fun bothPortfolioRows(left: SortableRow, right: SortableRow): Boolean {
            return !left.isHeader() && !right.isHeader() && left is OrderRow && right is OrderRow
        }
    }

    /**
     * Supplies the adapter's search state; applyFilter reads isFilterActive on every pass and
     * getSearchText for each row checked.
     */
    internal interface OrdersFilterListener {
        fun getSearchText(): String
        fun isFilterActive(): Boolean
    }
}

/*
 * Drives the simplified watchlist RecyclerView as a ListAdapter diffed by
 * SimplifiedWatchlistItemDiff.ITEM_KEY, mapping each item's type to a view holder and binding only
 * contract and clarification rows. Taps, long presses, logo requests, swipes and button clicks are
 * turned into the item id at that position and forwarded to the ItemActionListener. Long-press
 * menus take their entries from the PopupItemsProvider and are shown through
 * LongPressPopupViewLogic. Construction attaches a DragCallback to the recycler view and
 * subscribes the popup logic, and release() undoes both. The metric type is adapter state read at
 * bind time, so changing it rebinds every row.
 */
package atws.activity.quotes.simplified

import atws.app.R
import app.contract.SecurityType
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.trading.popup.LongPressPopupViewLogic
import atws.shared.app.BaseClient
import atws.shared.util.BaseUIUtil
import utils.DragCallback
import utils.RecyclerSwipeHelper
import utils.inflate

internal class SimplifiedWatchlistAdapter(
    private val recyclerView: RecyclerView,
    private val listener: ItemActionListener,
    private val dataProvider: PopupItemsProvider,
    private var metricType: MetricType,
    private val longPressPopupViewLogic: LongPressPopupViewLogic,
    screenType: SimplifiedWatchlistScreenType
) : ListAdapter<ISimplifiedWatchlistItem, RecyclerView.ViewHolder>(SimplifiedWatchlistItemDiff.ITEM_KEY), DragCallback.Listener {

    /**
     * Turns contract row callbacks into ItemActionListener calls, resolving positions to item ids
     * through currentList.
     */
    private val rowActions = object : SimplifiedWatchlistViewHolder.Listener {
        override fun onItemClick(position: Int) {
            val tappedItem = currentList[position]

            // Only contract items react to a tap; any other item type is ignored.
            when (tappedItem.itemType) {
                ISimplifiedWatchlistItem.ItemType.CONTRACT -> {
                    listener.onContractAction(tappedItem.id)
                }

                else -> {}
            }
        }

        override fun onActionClick() {
            listener.onActionClicked()
        }

        override fun onItemLongClick(position: Int, anchor: View) {
            // The id is read once here, so the popup's item list and the selected action both
            // refer to this contract even if the list changes afterwards.
            val contractId = currentList[position].id

            // Popup entries come from the first lambda and the chosen entry id goes to the second,
            // both keyed by the captured id.
            longPressPopupViewLogic.showPopup(
                {
                    dataProvider.getPopupItems(contractId)
                },
                {
                    listener.onPopupActionSelected(contractId, it)
                },
                anchor
            )
        }

        override fun onOpenContract(itemId: String, conId: Int, secType: SecurityType, logoTheme: String) {
            // The row's logoTheme is passed on as the listener's updateFlag argument.
            listener.onLogoRequested(itemId, conId, secType, logoTheme)
        }
    }

    /**
     * The first setting is the full-screen chart entry point, present only when the screen type
     * allows it, and the last value is 32 in that case and 16 otherwise.
     */
    private val swipeHelper = DragCallback(
        this,
        DragCallback.Config(
            if (screenType.allowFullScreenChartEntryPoint()) {
                DragCallback.Settings.createEntryPoint(recyclerView.context)
            } else {
                null
            },
            DragCallback.Settings.createDefault(recyclerView.context),
            if (screenType.allowFullScreenChartEntryPoint()) {
                32
            } else {
                16
            }
        )
    )

    companion object {
        // Shared by all adapters, so the swipe hint is shown at most once per process
        private var swipeIntroShown = false
    }

    init {
        RecyclerSwipeHelper.attachTo(recyclerView, swipeHelper)

        // The hint runs only if no adapter has shown it in this process and the intro state still
        // asks for this screen's swipe intro.
        if (!swipeIntroShown && BaseClient.instance().getIntroState().shouldShow(screenType.swipeIntroDescriptorId())) {
            swipeHelper.showSwipeHint(recyclerView,
                {
                    // The first callback sets the process-wide flag, and the second marks the
                    // intro as seen in the client's intro state.
                    swipeIntroShown = true
                },
                {
                    BaseClient.instance().getIntroState().markSeen(screenType.swipeIntroDescriptorId())
                }
            )
        }

        // Paired with unsubscribe() in release().
        longPressPopupViewLogic.subscribe()
    }

    fun setMetricType(newMetricType: MetricType) {
        // Rebinds all rows only when the value really changes, because bind reads metricType for
        // every contract row.
        if (newMetricType != metricType) {
            metricType = newMetricType
            notifyDataSetChanged()
        }
    }

    /**
     * The view type is the item type's id, which onCreateViewHolder maps back to a holder class.
     */
    override fun getItemViewType(position: Int) = currentList[position].itemType.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ISimplifiedWatchlistItem.ItemType.GFIS.id -> GfisViewHolder(parent)
            ISimplifiedWatchlistItem.ItemType.GFIS_WITH_BRAND_LABEL.id -> GfisWithBrandLabelViewHolder(parent)
            ISimplifiedWatchlistItem.ItemType.ADD_INSTRUMENT.id -> AddInstrumentViewHolder(parent)
            ISimplifiedWatchlistItem.ItemType.CONTRACT_CLARIFICATION.id -> ContractClarificationViewHolder(parent)
            // Contract ids and any unmatched view type both get a contract row holder wired to
            // rowActions.
            ISimplifiedWatchlistItem.ItemType.CONTRACT.id -> SimplifiedWatchlistViewHolder(parent, rowActions)
            else -> SimplifiedWatchlistViewHolder(parent, rowActions)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseViewHolder, position)
    }

    /**
     * The casts depend on onCreateViewHolder having built the holder that matches this item's
     * type; GFIS, brand label and add-instrument rows have nothing to bind.
     */
    private fun bindItem(holder: BaseViewHolder, position: Int) {
        val item = currentList[position]

        when (item.itemType) {
            ISimplifiedWatchlistItem.ItemType.CONTRACT -> {
                (holder as SimplifiedWatchlistViewHolder).bind(item as SimplifiedWatchlistRowData, metricType)
            }

            ISimplifiedWatchlistItem.ItemType.CONTRACT_CLARIFICATION -> {
                (holder as ContractClarificationViewHolder).bindClarification(item as ClarificationItem)
            }

            else -> {}
        }
    }

    override fun canDrag(position: Int): Boolean {
        val item = currentList[position]
        // Only contract items can be dragged, and then only when the listener allows it for that
        // id.
        if (item.itemType != ISimplifiedWatchlistItem.ItemType.CONTRACT) return false
        return listener.canDrag(item.id)
    }

    override fun tapPermitted(position: Int) = false
    override fun onItemTapped(position: Int) {
        listener.onItemTapped(currentList[position].id)
    }

    override fun canSwipe(position: Int): Boolean {
        val item = currentList[position]
        // Swiping follows the same rule as dragging, with the listener's canDismiss deciding for
        // contract items.
        if (item.itemType != ISimplifiedWatchlistItem.ItemType.CONTRACT) return false
        return listener.canDismiss(item.id)
    }

    override fun onSwiped(position: Int) {
        listener.onItemSwiped(currentList[position].id)
    }

    /**
     * The adapter itself never reorders items on a move.
     */
    override fun onMove(fromPosition: Int, toPosition: Int) = false

    override fun onDragStateChanged(activeItem: Boolean) {
        // Any drag state change, starting or ending, closes an open long-press popup.
        longPressPopupViewLogic.dismissPopup()
    }

    /**
     * Undoes init by detaching the swipe helper and unsubscribing the popup logic.
     */
    fun release() {
        swipeHelper.detach(recyclerView)
        longPressPopupViewLogic.unsubscribe()
    }

    /**
     * Inflates the given layout into the parent to create the item view.
     */
    internal abstract class BaseViewHolder(parent: ViewGroup, r: Int) : RecyclerView.ViewHolder(parent.inflate(r))

    inner class GfisViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.view_holder_gfis)

    inner class GfisWithBrandLabelViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.view_holder_gfis_with_brand_label)

    inner class AddInstrumentViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.view_holder_add_instrument) {
        init {
            // The add-instrument button reports an empty-area click, not an item-specific action.
            itemView.requireViewById<View>(R.id.btn_add_instrument).setOnClickListener {
                listener.onEmptyAreaClicked()
            }
        }
    }

    inner class ContractClarificationViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.view_holder_contract_clarification) {

        private val titleView = itemView.requireViewById<TextView>(R.id.label_contract_clarification)

        init {
            itemView.requireViewById<View>(R.id.btn_contract_clarification).setOnClickListener {
                val row = bindingAdapterPosition
                // The position is NO_POSITION when the holder is no longer bound to a row, and
                // such clicks are dropped.
                if (row == RecyclerView.NO_POSITION) return@setOnClickListener
                listener.onClarificationClicked(currentList[row].id)
            }
        }

        fun bindClarification(data: ClarificationItem) {
            // The clarification text is HTML, converted to spans and set as spannable text.
            titleView.setText(BaseUIUtil.fromHtml(data.text), TextView.BufferType.SPANNABLE)
        }
    }

    interface ItemActionListener {
        fun onItemSwiped(itemId: String)
        fun onContractAction(itemId: String)
        fun onEmptyAreaClicked()
        fun onItemTapped(itemId: String)
        fun canDismiss(itemId: String): Boolean
        fun onLogoRequested(itemId: String, conId: Int, secType: SecurityType?, updateFlag: String)
        fun onPopupActionSelected(itemId: String, popupItemId: String)
        fun onClarificationClicked(itemId: String)
        fun onActionClicked()
        fun canDrag(itemId: String): Boolean
    }

    /**
     * Supplies the long-press menu entries for an item id; the untyped list is passed unchanged to
     * LongPressPopupViewLogic.
     */
    interface PopupItemsProvider {
        fun getPopupItems(itemId: String): List<*>
    }
}

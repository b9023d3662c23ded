/*
 * Lets the user reorder the contract-details tabs and saves the new order. On first creation,
 * createAdapter builds one row per descriptor from ContractDetails4TabDescriptor.getTabs() and
 * records that order as the original. When keys are supplied, it rebuilds the rows in the order of
 * those keys instead. TabAdapter keeps the first row on its own layout and pinned at the top while
 * the rest are dragged. On close, finishWithIntent writes the adapter's final order to user
 * storage, sends a local "TABS_EDITOR_CLOSED" broadcast and finishes.
 */
package atws.activity.contractdetails4

import atws.app.R
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.activity.contractdetails4.config.ContractDetails4TabDescriptor
import atws.activity.main.RunnableDispatcher
import atws.activity.quotes.edit.ItemTouchCallback
import atws.activity.quotes.edit.QuotesPageEditBaseActivity
import atws.activity.quotes.edit.WatchlistEditAdapter
import atws.shared.activity.configmenu.ConfigMenuListener
import atws.shared.persistent.UserPersistentStorage
import atws.shared.ui.table.TableRow2

class ContractDetails4TabEditActivity : QuotesPageEditBaseActivity(), RunnableDispatcher, ConfigMenuListener {

    private var adapter: TabAdapter? = null

    override fun getEditAdapter(): WatchlistEditAdapter<*>? = adapter
    override fun getLayoutResId(): Int = 2131625332

    override fun createAdapter(
        savedInstanceState: Bundle?,
        instanceStateKey: String?,
        originalInstrumentKeys: Array<String>?,
        originalVisibility: BooleanArray?
    ) {
        // Only rows are built here; visibility is not used, so originalVisibility is ignored.
        val rowsList = ArrayList<TabRowItem>()

        // A null key array marks a fresh start: rows follow the descriptor order, and that order
        // is passed to setOriginalOrder as the baseline.
        if (originalInstrumentKeys == null) {
            val tabsList = loadTabs()
            val orderedTabIds = mutableListOf<String>()

            tabsList.forEach {
                rowsList.add(it.toRow())
                orderedTabIds.add(it.code().toString())
            }

            setOriginalOrder(orderedTabIds.toTypedArray())
        } else {
            // Keys that match no current tab are dropped, and tabs absent from the keys get no
            // row; for example, keys ["3","1","9"] with tab codes 1, 2 and 3 give rows 3 then 1.
            val tabsMap = mutableMapOf<String, ContractDetails4TabDescriptor>()
            loadTabs().forEach {
                tabsMap[it.code().toString()] = it
            }

            originalInstrumentKeys.forEach { tabId ->
                if (tabsMap.containsKey(tabId)) {
                    rowsList.add(tabsMap.getValue(tabId).toRow())
                }
            }
        }

        adapter = TabAdapter(rowsList, this)
    }

    fun loadTabs(): List<ContractDetails4TabDescriptor> = ContractDetails4TabDescriptor.getTabs()

    fun ContractDetails4TabDescriptor.toRow(): TabRowItem = TabRowItem(this)

    override fun getTitleResId(): Int = 2132085546

    override fun getHeaderLayoutRes(): Int = 2131625671

    override fun shouldConfirmDiscard(): Boolean = false

    override fun createItemTouchCallback(): ItemTouchCallback = ItemTouchCallback(getEditAdapter())

    override fun finishWithIntent(intent: Intent?) {

        val builder = StringBuilder()

        // Tab ids are concatenated with no separator, in the adapter's current on-screen order.
        adapter!!.getItems().forEach { item ->
            item as TabRowItem
            builder.append(item.tabIdStr())
        }

        UserPersistentStorage.getStorageApi()?.setQuoteSource(builder.toString())

        // Receivers registered with LocalBroadcastManager for this action are told that the editor
        // closed, after the new order has been stored.
        val broadcastIntent = Intent("TABS_EDITOR_CLOSED")
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent)

        finish()
    }

    override fun getScreenName(): String = "ContractDetails4TabEditActivity"

    fun isEditorActivity(): Boolean = true

    /**
     * Runs the runnable at once on the calling thread; a null runnable is ignored.
     */
    override fun runWhenActive(runnable: Runnable?) {
        runnable?.run()
    }

    override fun dismissConfigDialog() {
        super.dismissConfigDialog()
    }

    class TabAdapter(
        rows: ArrayList<TabRowItem>,
        listener: WatchlistEditAdapter.EditListener
    ) : WatchlistEditAdapter<TabRowItem>(rows, listener) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutId =
                when (viewType) {
                    VIEW_TYPE_FIXED -> 2131624070
                    else -> 2131624071
                }
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return TabViewHolder(view, listener)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as TabViewHolder).bind(getItem(position))
        }

        override fun onItemSwiped(position: Int, holder: WatchlistEditAdapter<*>.ItemViewHolder) {
        }

        override fun onItemMoved(fromPosition: Int, toPosition: Int) {
            // the first row stays on top
            val adjustedPosition = if (toPosition == 0) 1 else toPosition
            // For example, dropping a row at 0 moves it to 1, so the fixed row is never displaced.
            super.onItemMoved(fromPosition, adjustedPosition)
        }

        override fun getItemViewType(position: Int): Int {
            // Only position 0 gets VIEW_TYPE_FIXED, which onCreateViewHolder maps to its own
            // layout.
            return if (position == 0) VIEW_TYPE_FIXED else VIEW_TYPE_STANDARD
        }

        inner class TabViewHolder(view: View, listener: WatchlistEditAdapter.EditListener) : ItemViewHolder(view, listener) {

            private val titleView: TextView = view.findViewById(R.id.title)

            fun bindTab(rowItem: TabRowItem) {
                // The base bind runs first, and then the title is set from the row's display name.
                super.bind(rowItem)
                titleView.text = rowItem.displayName()
            }

            override fun bind(rowItem: TabRowItem) {
                this.bindTab(rowItem)
            }
        }

        companion object {
            const val VIEW_TYPE_FIXED = 1
            const val VIEW_TYPE_STANDARD = 0
        }

    }
}

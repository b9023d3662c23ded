/*
 * Base fragment that shows a contract's orders through an OrderRowAdapter and routes row clicks.
 * bindOrdersModel creates the adapter once, attaches it to the orders model, puts it on the list
 * found under listViewId, binds the table model and then calls updateVisibility. Row clicks open
 * recurring-investment details for investment rows, toast for orders without contract JSON, and
 * otherwise hand the order to onOrderSelected when its FA group allows cancellation. clearRootView
 * drops the cached views and the adapter so the next bind starts afresh, and isAccountReady and
 * updateEmptyState both read the adapter's row count.
 */
package atws.shared.activity.orders

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.SharedBaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.ui.table.BaseTableAdapter
import atws.shared.ui.table.FixedColumnTableAdapter
import atws.shared.ui.table.FixedTableModelView
import atws.shared.util.BaseUIUtil
import app.ids.StringIds2
import app.ids.ViewIds
import app.orders.table.AbstractOrdersPage
import app.orders.table.InvestmentOrderRow
import app.orders.table.OrderRow as LiveOrderRow
import orders.OrderInfo
import orderlist.OrderRowAdapter
import resources.ResourceStrings
import common.StringUtils

/**
 * Provides functionality of the fragments that shows the list of orders for specified contract.
 */
abstract class ContractOrdersFragment<T : BaseSubscription> : SharedBaseFragment<T>(), OrderViewCallback {
    /**
     * Created by bindOrdersModel and null before that and after clearRootView; its row count
     * drives isAccountReady and the empty views.
     */
    private var adapter: OrderRowAdapter? = null
    /**
     * findListView sets at most one of these two, depending on which kind of view sits under
     * listViewId.
     */
    private var listView: ListView? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    private var emptyHintView: View? = null

    /**
     * The click position indexes the adapter, whose items are taken to be order rows.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
        val row = adapter!!.getItem(position) as LiveOrderRow
        onRowClick(row)
    }

    /**
     * With no adapter yet the count reads as 0, so the account counts as ready only once at least
     * one row is bound.
     */
    val isAccountReady: Boolean
        get() = (adapter?.count ?: 0) > 0

    /**
     * The references are dropped before the base clearing so that the next bindOrdersModel builds
     * a new adapter and getListView searches the layout again.
     */
    override fun clearRootView() {
        listView = null
        recyclerView = null
        emptyView = null
        emptyHintView = null
        adapter = null
        super.clearRootView()
    }

    /**
     * Views are looked up once the view exists; findEmptyViews fills only references that are
     * still null.
     */
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        findEmptyViews()
    }

    /** onCreate's body, under the name the order sections and the order ticket give it. */
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        onCreateGuarded2(savedInstanceState)
    }

    /**
     * Empty hook for subclasses, run as the body of onCreateGuarded.
     */
    open fun onCreateGuarded2(savedInstanceState: Bundle?) {}

    /** Shows or hides the section once its orders are bound; the sections decide from isAccountReady. */
    open fun updateVisibility() {}

    /**
     * Prefers the ListView: setListAdapter returns Unit, so the elvis branch runs only when no
     * ListView is cached, and with neither list cached nothing is attached or bound here.
     */
    fun applyAdapter() {
        listView?.let {
            setListAdapter(listView, adapterTable)
        } ?: recyclerView?.let {
            setRecyclerAdapter(recyclerView, adapterTable)
        }
    }

    val adapterTable: FixedTableModelView?
        get() = adapter

    /**
     * The cast requires the model to be a BaseTableAdapter; the model is bound even when no list
     * is given.
     */
    fun setListAdapter(listView: ListView?, requestBundles: FixedTableModelView?) {
        if (listView != null) {
            listView.adapter = requestBundles as BaseTableAdapter?
        }
        requestBundles?.bindModel()
    }

    /**
     * The cast requires the model to be a FixedColumnTableAdapter; the model is bound even when no
     * RecyclerView is given.
     */
    fun setRecyclerAdapter(recyclerView: RecyclerView?, requestBundles: FixedTableModelView?) {
        recyclerView?.let {
            recyclerView.adapter = requestBundles as FixedColumnTableAdapter?
        }
        requestBundles?.bindModel()
    }

    /**
     * Subclasses override this to supply another adapter; the fragment itself is passed as the row
     * callback.
     */
    open fun createAdapter(ordersModel: AbstractOrdersPage): OrderRowAdapter {
        return OrderRowAdapter(activity, ordersModel, this)
    }

    /**
     * The lookup runs only while neither list is cached; when the view under listViewId is a
     * RecyclerView this returns null.
     */
    fun getListView(): ListView? {
        if (listView == null && recyclerView == null) {
            findListView()
        }
        return listView
    }

    /**
     * A missing view, or one that is neither a ListView nor a RecyclerView, leaves both references
     * null, so the next getListView call searches again.
     */
    open fun findListView() {
        val view: View? = findViewById(listViewId)
        if (view is ListView) {
            if (shouldLayoutListView()) {
                BaseUIUtil.removeDivider(view as ListView?)
            }
            listView = view
        } else if (view is RecyclerView) {
            recyclerView = view
        }
    }

    /**
     * Each lookup runs only while its reference is null, so calls after the first success do no
     * work.
     */
    fun findEmptyViews() {
        if (emptyView == null) {
            emptyView = findViewById(ViewIds.emptyView)
        }
        if (emptyHintView == null) {
            emptyHintView = findViewById(ViewIds.emptyHint)
        }
    }

    /**
     * The null check binds only once per view: later calls, even with another model, are ignored
     * until clearRootView resets the adapter.
     */
    open fun bindOrdersModel(ordersModel: AbstractOrdersPage) {
        if (adapter == null) {
            adapter = createAdapter(ordersModel)
            ordersModel.attachAdapter(adapter)
            val listView = getListView()
            listView!!.adapter = adapter
            listView.onItemClickListener = itemClickListener
            adapter!!.notifyDataSetChanged()
            // applyAdapter sets the same adapter again and calls bindModel, so the table model is
            // bound before updateVisibility reads isAccountReady.
            applyAdapter()
            updateVisibility()
        }
    }

    abstract val listViewId: Int

    open fun onRowClick(row: LiveOrderRow) {
        // Investment rows open the recurring investment's details by its id and name and skip
        // order handling; without an activity the click does nothing.
        if (row is InvestmentOrderRow) {
            activity?.let {
                RecurringInvestmentManager.openDetails(
                    it,
                    row.recurringInvestment().id(),
                    row.recurringInvestment().name()
                )
            }
            return
        }
        val order = row.orderInfo
        // An order with no contract JSON cannot be opened, so it is logged and a short toast is
        // shown instead.
        if (StringUtils.isEmpty(order?.contractJson)) {
            logger.log(".onLiveOrderClick Click on order without conidExch: $order")
            Toast.makeText(
                activity,
                ResourceStrings.getString(StringIds2.orderWithoutContract),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Only orders whose FA group allows cancellation reach onOrderSelected, and they do so
        // with no price.
        if (order != null && OrderUtils.isCancellationAllowed(order.faGroup)) {
            onOrderSelected(order, null)
        }
    }

    abstract fun onOrderSelected(order: OrderInfo, price: Double?)

    open fun shouldLayoutListView(): Boolean {
        return true
    }

    /**
     * Unbinds the table model; with no adapter this does nothing.
     */
    fun resetTable() {
        resetTableData(adapterTable)
    }

    fun resetTableData(bundles: FixedTableModelView?) {
        bundles?.onUnbind()
    }

    /**
     * The list height is refreshed first; both empty views show only when the adapter has no rows
     * or does not exist yet.
     */
    fun updateEmptyState() {
        BaseUIUtil.updateListHeight(adapter, getListView(), false)
        val show = !isAccountReady
        BaseUIUtil.setVisibleOrGone(emptyView, show)
        BaseUIUtil.setVisibleOrGone(emptyHintView, show)
    }

}

/*
 * Shows a table of related positions for the loaded contract record. The fragment inflates the
 * section layout and wraps the table model held by the nested subscription in a
 * RelatedPositionsTableAdapter. It then stores that adapter's model back on the subscription,
 * which attaches it to the table on bind and detaches it on unbind. When a record loads, the
 * section is shown only if the record has a symbol. In that case it loads rows for the symbol,
 * sizes the list to the sum of its row heights and publishes the row count to a view model scoped
 * to the parent fragment. Header and footer visibility follows that view model's title mode and
 * header state.
 */
package atws.activity.contractdetails4.section.related

import common.StringUtils
import resources.ResourceStrings
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.activity.relatedpositions.RelatedPositionsTableAdapter
import app.contract.ContractDetailsOpener
import atws.app.R
import atws.activity.base.ActivityCallbacks
import atws.activity.contractdetails.BottomSheetToHeaderViewModel
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails2.RelatedPositionsTable
import atws.activity.contractdetails2.RelatedPositionsTableModel
import atws.activity.contractdetails2.RelatedPositionsTableRow
import atws.activity.contractdetails4.ContractDetails4BaseFragment
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.section.ContractDetails4SectionFragLogic
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.table.FixedColumnTableLayoutManager
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView
import atws.shared.ui.table.TableHost
import atws.shared.ui.table.TableLayouts
import atws.shared.util.BaseUIUtil
import control.FieldFilter
import control.Record
import subscription.SectionSubscription

/**
 * Related Positions section fragment.
 */
class ContractDetails4RelatedPositionsFragment :
    ContractDetails4BaseFragment<ContractDetails4RelatedPositionsFragment.RelatedPositionsSubscription>() {

    /**
     * Set in createViewGuarded and cleared in clearRootView; the subscription reaches it only
     * through getAdapter, so it is null whenever no view exists.
     */
    private var adapter: RelatedPositionsTable? = null
    private var sectionView: View? = null
    private var recyclerView: OneWayScrollPaceableRecyclerView? = null
    private var headerView: View? = null
    private var footerView: View? = null
    private var headerViewModel: BottomSheetToHeaderViewModel? = null
    /**
     * Item count the list height was last computed for; -1 matches no real count, so the next
     * updateListHeight always re-measures.
     */
    private var cachedItemCount: Int = -1

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        contractDetailsData: ContractDetailsModel,
        vararg extraData: Any?
    ): RelatedPositionsSubscription {
        // extraData is ignored; the section descriptor must already be available from the frag
        // logic.
        return RelatedPositionsSubscription(
            key, fragLogic, contractDetailsData,
            fragLogic.requireSectionDescriptor()
        )
    }

    override fun clearRootView() {
        // Rows are released with false here, while clearData passes true; resetting the cached
        // count makes a recreated view re-measure even if its row count equals the old one.
        adapter?.getRelatedModel()?.releaseRowsLater(false)
        cachedItemCount = -1
        recyclerView?.adapter = null
        adapter = null
        super.clearRootView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A new layout manager is installed after every configuration change rather than keeping
        // the old one.
        recyclerView?.layoutManager = createLayoutManager()
    }

    override fun onRecordLoaded(record: Record, updateReason: FieldFilter?) {
        val relatedModel = adapter?.getRelatedModel()
        val symbol = record.getSymbol()
        val view = sectionView
        val vm = headerViewModel
        // Nothing happens before createViewGuarded has stored both the section view and the header
        // view model.
        if (view != null && vm != null) {
            if (StringUtils.isNotEmpty(symbol) && relatedModel != null) {
                view.setVisibility(View.VISIBLE)
                val sub = subscription4 as RelatedPositionsSubscription?
                if (sub != null) {
                    // Auto update is requested only for an active subscription whose symbol
                    // changed: with "A" selected, a record for "B" gives true, a second record for
                    // "A" gives false, and an inactive subscription always gives false.
                    val autoUpdate = sub.isActive() && !StringUtils.equals(symbol, sub.getSelectedSymbol())
                    sub.setSelectedSymbol(symbol)
                    relatedModel.loadRelatedRows(symbol, autoUpdate)
                }
                // Runs after the rows load, but it only re-measures when the item count differs
                // from the cached one.
                updateListHeight()
                vm.getRowCountLiveData().setValue(relatedModel.getRowCount())
            } else {
                // An empty symbol or a missing model hides the whole section and reports zero rows
                // to the header.
                view.setVisibility(View.GONE)
                vm.getRowCountLiveData().setValue(0)
            }
        }
    }

    /**
     * Measures every row and sets the RecyclerView height to their sum
     * whenever the item count changes.
     */
    private fun updateListHeight() {
        val rv = recyclerView ?: return
        val adapter = adapter ?: return
        val count = adapter.getItemCount()
        // Content changes that keep the count the same do not trigger re-measuring.
        if (count == cachedItemCount) return
        cachedItemCount = count

        val lp = rv.layoutParams
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Rows are limited to the list's current width and may grow to any height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.AT_MOST)
        var totalHeight = 0
        for (i in 0 until count) {
            // Each row gets a fresh view holder that is created but never bound, and its measured
            // height is added; for example, three rows measuring 48 px each give a list height of
            // 144 px.
            val vh = adapter.onCreateViewHolder(rv, adapter.getItemViewType(i))
            vh.itemView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED)
            totalHeight += vh.itemView.measuredHeight
        }
        // The fixed height replaces WRAP_CONTENT. Because nested scrolling is disabled, the list
        // shows every row at full height instead of scrolling itself.
        lp.height = totalHeight
        rv.layoutParams = lp
        rv.requestLayout()
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.contract_details_4_sort_as_page_section_related_contracts, container, false
        )
        sectionView = rootView

        // Scoping the view model to the parent fragment lets this section share row counts and
        // header state with the parent.
        val model = ViewModelProvider(
            requireParentFragment()
        )[BottomSheetToHeaderViewModel::class.java]
        headerViewModel = model

        // The subscription outlives the view, so a recreated view wraps the model the subscription
        // already holds.
        val sub = getOrCreateSubscription() as RelatedPositionsSubscription

        val tableHost: TableHost = TableHost.FragmentHost(this)
        val relatedAdapter = sub.getRelatedAdapter()
        val relatedTable = RelatedPositionsTableAdapter(
            tableHost,
            null,
            relatedAdapter,
            R.layout.related_positions_table_row,
            ResourceStrings.getDimensionPixelSize(2131165741),
            TableLayouts.getRelatedPositionsLayoutForCd4()
        )
        this.adapter = relatedTable

        // The subscription must hold the model of the current adapter, because bindFragment
        // attaches exactly this model to the table.
        sub.setRelatedAdapter(relatedTable.getRelatedModel())

        val rv = rootView.findViewById<OneWayScrollPaceableRecyclerView>(R.id.recyclerView)
        recyclerView = rv
        rv.layoutManager = createLayoutManager()
        // Setting fixed size and removing item animations keeps the height computed above in
        // effect while rows change.
        rv.setHasFixedSize(true)
        rv.isNestedScrollingEnabled = false
        rv.itemAnimator = null
        rv.adapter = relatedTable
        rv.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // Row clicks go to the subscription, which looks up the row again through the bound
        // fragment's adapter.
        rv.setOnRowClickListener { row: Int, adapter1: RecyclerView.Adapter<*>? ->
            sub.showRecordDetails(
                row
            )
        }

        // The section starts hidden until onRecordLoaded sees a non-empty symbol.
        rootView.setVisibility(View.GONE)

        headerView = rootView.findViewById<View>(R.id.headerView)
        footerView = rootView.findViewById<View>(R.id.footerView)

        // Both observers are tied to the view lifecycle, so they stop with the view and do not
        // outlive it.
        model.getTitleModeLiveData().observe(viewLifecycleOwner) { titleMode: BottomSheetToHeaderViewModel.TitleMode? ->
            this.onTitleModeChanged(
                titleMode
            )
        }
        model.getHeaderStateLiveData().observe(viewLifecycleOwner) { headerState: BottomSheetToHeaderViewModel.HeaderState? ->
            this.onHeaderDataChanged(
                headerState
            )
        }

        return rootView
    }

    fun createLayoutManager(): FixedColumnTableLayoutManager {
        return FixedColumnTableLayoutManager(requireContext(), 0, 0, true)
    }

    fun getAdapter(): RelatedPositionsTable? {
        return adapter
    }

    private fun onTitleModeChanged(titleMode: BottomSheetToHeaderViewModel.TitleMode?) {
        updateHeaderVisibility()
    }

    private fun onHeaderDataChanged(headerData: BottomSheetToHeaderViewModel.HeaderState?) {
        updateHeaderVisibility()
    }

    /**
     * Header and footer are hidden only when the sheet is collapsed and the header state has no
     * positive count: collapsed with count 0 hides them, collapsed with count 3 or expanded shows
     * them.
     */
    fun updateHeaderVisibility() {
        val vm = headerViewModel
        if (vm != null) {
            val headerData = vm.getHeaderStateLiveData().getValue()
            val collapsedWithData = headerData != null && headerData.getCount() > 0
            val hideContainer = vm.isCollapsed() && !collapsedWithData
            BaseUIUtil.setVisible(headerView, !hideContainer)
            BaseUIUtil.setVisible(footerView, !hideContainer)
        }
    }

    class RelatedPositionsSubscription(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        cdData: ContractDetailsModel,
        sectionDescriptor: ContractDetails4SectionDescriptor
    ) : SectionSubscription(key, fragLogic, cdData, sectionDescriptor) {
        private var selectedSymbol: String? = null
        private var relatedAdapter: RelatedPositionsTableModel? = null

        /**
         * The model is pointed at the table and set to auto update before the adapter binds to it,
         * and only then does the base binding run.
         */
        override fun bindFragment(fragment: ActivityCallbacks) {
            val adapter = findAdapter(fragment)
            val relatedModel = relatedAdapter
            if (relatedModel != null) {
                relatedModel.setTableView(adapter)
                relatedModel.setAutoUpdate(true)
            }
            if (adapter != null) {
                adapter.bindModel()
            }
            super.bindFragment(fragment)
        }

        /**
         * The adapter is unbound before the base class unbinds the fragment.
         */
        override fun unbindFragment(fragment: ActivityCallbacks) {
            val adapter = findAdapter(fragment)
            if (adapter != null) {
                adapter.onUnbind()
            }
            super.unbindFragment(fragment)
        }

        /**
         * Returns null when there are no callbacks, no host fragment or no adapter; a host
         * fragment of another type fails the cast with an exception.
         */
        fun findAdapter(f: ActivityCallbacks?): RelatedPositionsTable? {
            val fragment = f?.hostFragment as ContractDetails4RelatedPositionsFragment?
            return fragment?.getAdapter()
        }

        /**
         * Reloads rows with auto update for the current record's symbol and then requests data,
         * doing nothing for an empty symbol or when no model is stored.
         */
        override fun reloadData() {
            val record = getCdData().getRecord()
            val symbol = record.getSymbol()
            val relatedModel = relatedAdapter
            if (StringUtils.isNotEmpty(symbol) && relatedModel != null) {
                relatedModel.loadRelatedRows(symbol, true)
                relatedModel.requestData()
            }
        }

        /**
         * Clearing the selected symbol makes the next loaded record count as a changed symbol in
         * onRecordLoaded.
         */
        override fun clearData() {
            selectedSymbol = null
            relatedAdapter?.releaseRowsLater(true)
        }

        /**
         * Opens contract details using the conidEx and sec type of the clicked row's record. It
         * does nothing if the adapter, row, record or activity is missing.
         */
        fun showRecordDetails(row: Int) {
            val adapter = findAdapter(getBoundFragment())
            val tableRow = adapter?.getRow(row) as RelatedPositionsTableRow?
            val record = tableRow?.getRecord()
            if (record != null) {
                val uiActivity = getBoundFragment()?.getActivity() as FragmentActivity?
                if (uiActivity != null) {
                    ContractDetailsOpener().open(
                        ActionHelper.DialogOptions(),
                        uiActivity,
                        record.getConidEx(),
                        record.getSecType()
                    )
                }
            }
        }

        fun getSelectedSymbol(): String? {
            return selectedSymbol
        }

        fun setSelectedSymbol(selectedSymbol: String?) {
            this.selectedSymbol = selectedSymbol
        }

        fun getRelatedAdapter(): RelatedPositionsTableModel? {
            return relatedAdapter
        }

        fun setRelatedAdapter(relatedAdapter: RelatedPositionsTableModel?) {
            this.relatedAdapter = relatedAdapter
        }

        /**
         * Logger name for the subscription, distinct from the fragment's own logger name below.
         */
        override fun loggerName(): String {
            return "ContractDetails4RelatedPositionsSubscription"
        }
    }

    override fun loggerName(): String {
        return "ContractDetails4RelatedPositionsFragment"
    }
}

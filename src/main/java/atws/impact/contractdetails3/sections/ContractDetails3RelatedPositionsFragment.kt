/*
 * Shows the positions related to the contract in the details screen as a fixed-column table inside
 * a list that never scrolls by itself. The inner subscription class owns the table model and a
 * record binder. It binds and unbinds the table as the screen gains or loses its host, subscribes
 * the record, and opens contract details when a row is tapped. Each loaded record with a symbol
 * makes the fragment reload related rows, resize the list to fit them, and post the row count to
 * the view model it shares with its parent.
 */
package atws.impact.contractdetails3.sections

import atws.app.R
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration

import atws.activity.base.ActivityCallbacks
import atws.activity.base.BaseFragment
import atws.activity.contractdetails.BottomSheetToHeaderViewModel
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails2.RelatedPositionsTable
import atws.activity.contractdetails2.RelatedPositionsTableModel
import atws.activity.contractdetails2.RelatedPositionsTableRow
import atws.activity.contractdetails4.ContractDetails4RecordAware
import atws.activity.contractdetails4.FragmentRecordBinder
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.table.BaseLayoutManager
import atws.shared.ui.table.FixedColumnTableLayoutManager
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView
import atws.shared.ui.table.TableHost
import atws.shared.util.BaseUIUtil

import app.contract.ContractDetailsOpener

import control.FieldFilter
import control.Record

import columns.ActionBarConfig
import columns.ColumnIds

import portfolio.ChooserHolder

import app.activity.relatedpositions.RelatedPositionsTableAdapter

import resources.ResourceStrings

import common.StringUtils

class ContractDetails3RelatedPositionsFragment :
    BaseFragment<ContractDetails3RelatedPositionsFragment.RelatedPositionsSubscription>(),
    ContractDetails4RecordAware {
    private var contentView: View? = null
    private var positionsRecyclerView: OneWayScrollPaceableRecyclerView? = null
    private var viewModel: BottomSheetToHeaderViewModel? = null
    private var emptyView: View? = null
    private var adapter: RelatedPositionsTable? = null
    /**
     * Row count the list height was last computed for; -1 means none yet, so the first call to
     * updateListHeight always measures.
     */
    private var lastItemCount: Int = -1
    private var cdData: ContractDetailsModel? = null

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
    }

    private fun createLayoutManager(): FixedColumnTableLayoutManager {
        return FixedColumnTableLayoutManager(this.requireContext(), 0, 0, true)
    }

    public override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        this.contentView = inflater.inflate(R.layout.contract_details3_related_positions, container, false)
        // Must be set before getOrCreateSubscription, because createSubscription dereferences
        // cdData with !! and would throw if this ran later.
        cdData = ContractDetailsModel(this.requireArguments())
        // The view model is scoped to the parent fragment, so this section and the parent share
        // the same header state and row count.
        this.requireParentFragment().also { viewModel = ViewModelProvider(it)[BottomSheetToHeaderViewModel::class.java] }
        val subscription = getOrCreateSubscription() as RelatedPositionsSubscription
        val tableHost = TableHost.FragmentHost(this)
        // A reused subscription hands its existing table model to the new adapter; on first
        // creation the controller is still null.
        adapter = RelatedPositionsTableAdapter(
            tableHost, null, subscription.controller,
            R.layout.related_positions_table_row,
            ResourceStrings.getDimension(R.dimen.options_util_top_padding),
            BaseLayoutManager.relatedPositionsLayout(),
        ).also {
            // Storing the adapter's model back keeps the subscription's controller and the visible
            // table on the same model.
            subscription.controller = it.relatedModel
        }

        positionsRecyclerView = contentView!!.findViewById<OneWayScrollPaceableRecyclerView>(R.id.related_positions_recyclerview)?.also { positionsRecyclerView ->
            positionsRecyclerView.layoutManager = this.createLayoutManager()
            positionsRecyclerView.setHasFixedSize(true)
            positionsRecyclerView.isNestedScrollingEnabled = false
            positionsRecyclerView.itemAnimator = null
            positionsRecyclerView.adapter = this.adapter
            positionsRecyclerView.addItemDecoration(
                DividerItemDecoration(
                    positionsRecyclerView
                        .context, DividerItemDecoration.VERTICAL
                )
            )
            // Taps are forwarded by row position; the subscription resolves the row and opens its
            // contract.
            positionsRecyclerView.setOnRowClickListener { position, _ -> subscription.onItemClick(position) }
        }

        val contentRootView = contentView!!
        // The section stays hidden until onRecordLoaded sees a record with a symbol and a live
        // table model.
        contentRootView.visibility = View.GONE
        emptyView = contentRootView.findViewById(R.id.empty_view)
        // Without a view model no observers are attached, and the empty view keeps its inflated
        // visibility.
        val headerData = viewModel ?: return contentRootView
        headerData.titleMode().observe(viewLifecycleOwner) { updateEmptyState() }
        headerData.headerState().observe(viewLifecycleOwner) { updateEmptyState() }
        return contentRootView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Replaces the layout manager so the table is laid out again for the new configuration.
        positionsRecyclerView?.layoutManager = this.createLayoutManager()
    }

    override fun loggerName(): String = "ContractDetails3RelatedPositionsFragment"

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?,
    ): RelatedPositionsSubscription {
        return RelatedPositionsSubscription(key, cdData!!)
    }

    override fun clearRootView() {
        // Releases the model's rows and resets lastItemCount, so the next view created measures
        // its height again.
        this.adapter?.relatedModel?.releaseRowsLater(false)
        lastItemCount = -1
        positionsRecyclerView?.adapter = null
        this.adapter = null
        super.clearRootView()
    }

    private fun updateEmptyState() {
        val data = viewModel ?: return
        val header = data.headerState().value
        // The empty view shows outside header mode, or in header mode when the header state has
        // entries: a header with 2 items shows it, a null or empty header hides it.
        val showEmpty = !data.isHeaderMode() || header != null && header.count() > 0
        BaseUIUtil.setVisibleOrGone(emptyView, showEmpty)
    }

    // Sizes the list to the summed height of all its rows, since it does not scroll by itself
    private fun updateListHeight() {
        val recycler = positionsRecyclerView ?: return
        val relatedData = adapter ?: return
        val itemCount = relatedData.getItemCount()
        // Skips measuring when the row count has not changed since the last call, because the
        // summed height would be the same.
        if (itemCount == lastItemCount) {
            return
        }
        lastItemCount = itemCount
        val params = recycler.layoutParams
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Rows may be no wider than the list; a height spec of 0 is UNSPECIFIED, so each row
        // reports its natural height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(recycler.width, View.MeasureSpec.AT_MOST)
        val heightSpec = 0
        var totalHeight = 0
        for (i in 0 until itemCount) {
            val viewType = relatedData.getItemViewType(i)
            // Each row is measured from a newly created holder (in the list as its parent) that is not
            // bound to row data.
            val holder = relatedData.onCreateViewHolder(recycler, viewType)
            val view = holder.itemView
            view.measure(widthSpec, heightSpec)
            totalHeight += view.measuredHeight
        }
        // For example, 3 rows measuring 48 px each give the list a fixed height of 144 px.
        params.height = totalHeight
        recycler.layoutParams = params
        recycler.requestLayout()
    }

    override fun onRecordLoaded(record: Record, order: FieldFilter?) {
        val ctrl = adapter?.relatedModel
        val cdRecord = record.getSymbol()
        val rootView = contentView ?: return
        val viewModel = viewModel ?: return
        // A record without a symbol, or a missing table model, hides the section and reports zero
        // rows to the shared view model.
        if (!StringUtils.isNotEmpty(cdRecord) || ctrl == null) {
            rootView.visibility = View.GONE
            viewModel.getRowCountLiveData().value = 0
            return
        }
        rootView.visibility = View.VISIBLE
        val details = subscription4 as RelatedPositionsSubscription?
        if (details != null) {
            // True only when the subscription is already active and the symbol differs from the
            // last one loaded; it is passed on to loadRelatedRows.
            val userMightAffected =
                details.isSubscribed() && !StringUtils.isEqual(cdRecord, details.currentRecordKey)
            details.currentRecordKey = cdRecord
            ctrl.loadRelatedRows(cdRecord, userMightAffected)
        }
        updateListHeight()
        // Published after the height update, so the parent gets the model's row count as it stands
        // after loadRelatedRows.
        viewModel.getRowCountLiveData().value = ctrl.rowCount
    }

    class RelatedPositionsSubscription(
        key: BaseSubscription.SubscriptionKey,
        cdData: ContractDetailsModel,
    ) : ActionHelper(key, true) {

        /**
         * Table model shared with the adapter; it survives view recreation while the subscription
         * lives.
         */
        var controller: RelatedPositionsTableModel? = null

        /**
         * Symbol last loaded into the table; onRecordLoaded compares against it to spot a change
         * of contract.
         */
        var currentRecordKey: String? = null

        /**
         * Binder for the contract record, asking for the related-positions columns; it delivers
         * records to the attached fragment.
         */
        private val helper = FragmentRecordBinder(cdData.record(), createFieldRequest(), createChooser())

        private fun createChooser(): ChooserHolder = ChooserHolder()

        private fun createFieldRequest(): ActionBarConfig = ActionBarConfig(ColumnIds.RELATED_POSITIONS)

        private fun tableOf(callbacks: ActivityCallbacks?): RelatedPositionsTable? {
            val fragment = callbacks?.hostFragment as ContractDetails3RelatedPositionsFragment?
            return fragment?.adapter
        }

        /**
         * Unbinds the table and detaches the fragment from the binder before the base class runs,
         * so no record updates reach the old view.
         */
        override fun tapImpl(callbacks: ActivityCallbacks) {
            tableOf(callbacks)?.onUnbind()
            helper.detachFragment()
            super.tapImpl(callbacks)
        }

        /**
         * Links the model to the current table, turns on auto-update and binds the table before
         * the fragment is attached to receive records.
         */
        override fun untapImpl(callbacks: ActivityCallbacks) {
            val table = tableOf(callbacks)
            val ctrl = controller
            ctrl?.setTableView(table)
            ctrl?.setAutoUpdate(true)
            table?.bindModel()
            // The callbacks must also implement ContractDetails4RecordAware; otherwise the cast
            // throws ClassCastException.
            helper.attachFragment(callbacks as ContractDetails4RecordAware)
            super.untapImpl(callbacks)
        }

        /**
         * Subscribes the record first, then loads rows and requests data only when the record
         * already has a symbol.
         */
        override fun startDataRequest() {
            helper.subscribeRecord()
            val ctrl = controller
            val symbol = helper.record.getSymbol()
            if (StringUtils.isNotEmpty(symbol) && ctrl != null) {
                ctrl.loadRelatedRows(symbol, true)
                ctrl.requestData()
            }
        }

        /**
         * Clearing currentRecordKey makes the next loaded symbol count as different from the last
         * one.
         */
        override fun stopDataRequest() {
            helper.unsubscribeRecord()
            currentRecordKey = null
            controller?.releaseRowsLater(true)
        }

        /**
         * Does nothing if the table, the row, its record or the activity is missing.
         */
        fun onItemClick(position: Int) {
            val table = tableOf(activityCallbacks())
            val row = table?.getRow(position) as RelatedPositionsTableRow?
            val record = row?.record()
            if (record != null) {
                val activity = activityCallbacks()?.activity as FragmentActivity?
                if (activity != null) {
                    ContractDetailsOpener().open(
                        ActionHelper.DialogOptions(),
                        activity,
                        record.contractId(),
                        record.contractDescription(),
                    )
                }
            }
        }

        override fun loggerName(): String = "ContractDetails3RelatedPositionsSubscription"
    }
}

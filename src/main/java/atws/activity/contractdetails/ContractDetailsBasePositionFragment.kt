package atws.activity.contractdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.ActivityCallbacks
import atws.activity.base.BaseFragment
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import columns.ActionBarConfig
import contractdetails.ContractDetailsData
import control.ControlRegistry
import control.FieldFilter
import control.PartitionedRecordListener
import control.Record
import portfolio.ChooserHolder
import rows.RowViewHolder
import utils.NumberUtils

/**
 * The base of the contract details position sections (contract details 4's and the impact one's):
 * a header and the contract's position as blocks of cells bound from the record, one block when the
 * account has no partitions, else one block per partition (allocation) of the position. The
 * subclasses give the layouts, the cells and how each value is formatted; the subscription keeps the
 * section's market data and portfolio columns asked for.
 */
abstract class ContractDetailsBasePositionFragment<T : ContractDetailsBasePositionFragment.PositionSubscription?, VM : BottomSheetToHeaderViewModel?> : BaseFragment<T>() {

    /** The contract the section shows and its record: initContent sets them (the record's JVM name leaves a section's getRecord to it). */
    var contractData: ContractDetailsData? = null
    @get:JvmName("positionRecord") @set:JvmName("positionRecord")
    var record: Record? = null

    private var contentView: LinearLayout? = null

    /** The list of the section's rows and its adapter, for a section that lists them; none here (the blocks are views). */
    var recyclerView: RecyclerView? = null
    var adapter: ContractDetailsAdapter? = null
    private val holders = LinkedHashMap<String, PositionHolder>()

    abstract val headerLayoutResId: Int
    abstract val rowLayoutResId: Int
    abstract val noPartitionLayoutResId: Int

    /** The view model the section shares with the bottom sheet's header. */
    abstract val viewModelClass: Class<VM>

    /** Reads the contract and its record (from the arguments or the section's logic). */
    abstract fun initContent(bundle: Bundle?)

    /** The section's own layout; the position blocks go below it. */
    open fun layoutId(): Int = headerLayoutResId

    /** The decoration between the section's rows: none unless a subclass gives one. */
    open fun getItemDecoration(): Any? = null

    /** The title mode that the section shows, when the header's model has one for it. */
    open fun titleModeData(): MutableLiveData<BottomSheetToHeaderViewModel.TitleMode>? = null

    open fun createAllocationPositionHolder(parentView: View, inflater: LayoutInflater, allocationId: String): PositionHolder =
        AllocationPositionHolder(parentView, inflater, allocationId)

    open fun createPositionHolder(parentView: View, inflater: LayoutInflater): PositionHolder = PositionHolder(parentView, inflater)

    @Suppress("UNCHECKED_CAST")
    fun headerViewModel(): VM? {
        val activity = activity ?: return null
        return ViewModelProvider(activity).get(viewModelClass as Class<BottomSheetToHeaderViewModel>) as VM
    }

    fun currentRecord(): Record? = record

    /** The blocks of the position that is held (one per partition, or one without partitions); none without a position. */
    fun optionPositions(): List<PositionHolder> {
        val held = NumberUtils.parseDoubleOrNull(record?.position())
        return if (held != null && held != 0.0) holders.values.toList() else emptyList()
    }

    /** The view that holds the position blocks. */
    fun sectionContentView(): View = contentView ?: throw IllegalStateException("The section's view is not created")

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        initContent(savedInstanceState)
        locateSubscription()
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        inflater.inflate(layoutId(), root, true)
        val content = LinearLayout(inflater.context)
        content.orientation = LinearLayout.VERTICAL
        root.addView(content)
        contentView = content
        holders.clear()
        rootView = root
        record?.let { onRecordLoaded(it, null) }
        return root
    }

    /**
     * Binds the record: one block for the whole position when the record names no partitions, else
     * one block per partition, kept across updates by its id.
     */
    open fun onRecordLoaded(rec: Record, fieldFilter: FieldFilter?) {
        record = rec
        val content = contentView ?: return
        val partitions = rec.partitionsMap().keys
        val keys = if (partitions.isEmpty()) listOf("") else partitions.toList()
        if (holders.keys.toList() != keys) {
            content.removeAllViews()
            holders.clear()
            for (key in keys) {
                holders[key] = if (key.isEmpty()) createPositionHolder(content, layoutInflater) else createAllocationPositionHolder(content, layoutInflater, key)
            }
        }
        for (holder in holders.values) {
            holder.bind(rec)
        }
    }

    override fun clearRootView() {
        contentView = null
        holders.clear()
        super.clearRootView()
    }

    /** A block of the position's cells: its title (the position), detail, last, delta, ask and bid. */
    open inner class PositionHolder(val container: View, val inflater: LayoutInflater) {
        open val layoutResId: Int
            get() = noPartitionLayoutResId

        /** The cell that delta is shown in. */
        open val deltaViewId: Int
            get() = R.id.delta_greek

        /** The roll button's layout and text. */
        open val rollButtonLabel: Pair<Int, Int>?
            get() = null

        /** The text colour of an expanded block. */
        val expandedColor: Int = ContextCompat.getColor(container.context, R.color.primary_main_text)

        val view: View = inflater.inflate(layoutResId, container as? ViewGroup, false).also { (container as? ViewGroup)?.addView(it) }
        private val privacyView: RowViewHolder = createPrivacyView(view)
        private val titleCell: RowViewHolder = createTitleCell(view)
        private val detailCell: RowViewHolder = createDetailView(view)
        private val lastCell: RowViewHolder = createLastCell(view)
        private val deltaCell: RowViewHolder = createDeltaCell(view)
        private val askCell: RowViewHolder = createAskCell(view)
        private val bidCell: RowViewHolder = createBidCell(view)

        init {
            bindExpandClick()
            rollButtonLabel?.let { label -> view.findViewById<View>(label.second)?.setOnClickListener { onRollPosition() } }
        }

        open fun createPrivacyView(containerView: View): RowViewHolder = RowViewHolder(containerView, R.id.r_value_text, null)
        open fun createTitleCell(containerView: View?): RowViewHolder = RowViewHolder(containerView, R.id.title_value, null)
        open fun createDetailView(containerView: View?): RowViewHolder = RowViewHolder(containerView, R.id.details_cell, null)
        open fun createLastCell(containerView: View?): RowViewHolder = RowViewHolder(containerView, R.id.last_r_value_text, null)
        open fun createDeltaCell(containerView: View?): RowViewHolder = RowViewHolder(containerView, deltaViewId, null)
        open fun createAskCell(containerView: View?): RowViewHolder = RowViewHolder(containerView, R.id.ask_r_text, null)
        open fun createBidCell(containerView: View?): RowViewHolder = RowViewHolder(containerView, R.id.bid_r_text, null)

        open fun getDefaultColor2(): Int = expandedColor

        /** Whether the value keeps the layout's colours; when not, it gets getDefaultColor2. */
        open fun isColorEnabled(): Boolean = true

        /** Whether a tap on the block toggles its details; blocks that don't expand override this empty. */
        open fun bindExpandClick() {
            view.setOnClickListener { BaseUIUtil.setVisibleOrGone(detailCell.textView(), detailCell.textView()?.visibility != View.VISIBLE) }
        }

        /** The roll action of the position; none by default. */
        open fun onRollPosition() {}

        open fun formatTitle(record: Record, iconId: String?): String = record.position() ?: ""
        open fun formatDetail(record: Record, iconId: String?): String = record.marketValue() ?: ""
        open fun formatLast(record: Record, iconId: String?): String = record.lastPrice() ?: ""
        open fun formatDelta(record: Record, iconId: String?): String = record.getDelta() ?: ""
        open fun formatAsk(record: Record, iconId: String?): String = record.ask() ?: ""
        open fun formatBid(record: Record, iconId: String?): String = record.bid() ?: ""

        /** The record's values in the block's cells. */
        open fun bind(record: Record) {
            titleCell.setText(formatTitle(record, null))
            detailCell.setText(formatDetail(record, null))
            deltaCell.setText(formatDelta(record, null))
            askCell.setText(formatAsk(record, null))
            bidCell.setText(formatBid(record, null))
            bindValue(formatLast(record, null), false)
            if (!isColorEnabled()) {
                lastCell.setTextColor(getDefaultColor2())
            }
        }

        /** The block's main value (the last price) in its cell. */
        open fun bindValue(priceValue: String?, blinking: Boolean) {
            lastCell.setText(priceValue ?: "")
            privacyView.setText(priceValue ?: "")
        }
    }

    /** The block of one partition's share of the position; its title tells the partition. */
    open inner class AllocationPositionHolder(container: View, inflater: LayoutInflater, val allocationId: String) : PositionHolder(container, inflater) {
        override val layoutResId: Int
            get() = rowLayoutResId

        open fun getCollapseIconRes(): Int = R.drawable.proprietary_icon_arrow_up

        open fun getExpandIconRes(): Int = R.drawable.proprietary_icon_arrow_down

        override fun formatTitle(record: Record, iconId: String?): String = record.partitionsMap()[allocationId] ?: ""
    }

    /**
     * Keeps the section's record and portfolio values asked for while the section is shown, and
     * hands the record to the attached section.
     */
    open class PositionSubscription(key: BaseSubscription.SubscriptionKey, val cdData: ContractDetailsModel) : BaseSubscription(key) {
        var fragment: ContractDetailsBasePositionFragment<*, *>? = null

        /** The page's main contract (its record); a section about another contract compares with it. */
        fun mainRecordBinder(): ContractDetailsModel = cdData

        /** Whether the section's data can be asked now; one that is not ready stays unsubscribed. */
        open fun isReadyToSubscribe(): Boolean = true

        override fun subscribe() {
            if (isReadyToSubscribe()) {
                super.subscribe()
            }
        }

        /** The market data columns the section shows. */
        open fun getPortfolioSource(): ActionBarConfig? = null

        /** The partitions whose portfolio values the section shows; none by default. */
        open fun getPortfolio(): ChooserHolder? = null

        /** The record the section shows (the page's contract). */
        var record: Record = cdData.record()

        /** Asks the record's position and portfolio values and hands each change to the attached section. */
        private val recordListener = object : PartitionedRecordListener {
            override fun getPartitionFlags(): ChooserHolder? = getPortfolio()

            override fun getMktDataFlags(): ActionBarConfig? = getPortfolioSource()

            override fun onRecordChanged(record: Record) {
                fragment?.activity?.runOnUiThread { fragment?.onRecordLoaded(record, null) }
            }
        }

        override fun onSubscribe() {
            // the record asks the server again when its columns changed
            if (record.subscribe(recordListener, true)) {
                ControlRegistry.getInstance().propagateRecordOnly(record)
            }
        }

        override fun onUnsubscribe() {
            record.unsubscribe(recordListener, true)
        }

        override fun onFragmentAttached(frag: ActivityCallbacks) {
            fragment = frag as? ContractDetailsBasePositionFragment<*, *>
            super.onFragmentAttached(frag)
        }

        override fun onFragmentDetached(frag: ActivityCallbacks) {
            fragment = null
            super.onFragmentDetached(frag)
        }
    }
}

/*
 * Shows the position section of a contract-details screen. initContent builds a
 * ContractDetailsModel from the fragment arguments. createSubscription hands that model to a
 * PositionSubscription, which chooses the portfolio columns to request. The fragment then creates
 * a compact or a per-allocation position holder; each formats values with the record's currency
 * and sets up accessibility focus groups from the companion map. initContent must run before
 * createSubscription or a roll action, since both throw IllegalStateException while cdData is
 * null.
 */
package atws.impact.contractdetails3.sections

import atws.app.R
import app.attrs.AppContext
import app.contract.SecurityType
import descriptors.DetailsItemDecoration
import app.details.views.SectionDescriptorHolder
import atws.activity.contractdetails.ActivityNavigator
import atws.activity.contractdetails.BottomSheetToHeaderViewModel
import atws.activity.contractdetails.ContractDetailsAdapter
import atws.activity.contractdetails.ContractDetailsBasePositionFragment
import atws.activity.contractdetails.ContractDetailsModel
import atws.impact.contractdetails3.config.SectionConfig
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.BaseClient
import atws.shared.ui.TrailingViewDecoration
import atws.shared.util.AccessibilityUtil
import atws.shared.util.ConnectionUtils
import atws.shared.util.RecordUtils
import impact.contractdetails.TextHolder
import contractdetails.ContractDetailsView
import control.Record
import control.ControlRegistry
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import portfolio.PortfolioColumns
import utils.FeaturesHelper
import columns.ActionBarConfig
import columns.ColumnIds
import rows.RowViewHolder

/**
 * T is the subscription type returned by createSubscription, and the view model is always
 * BottomSheetToHeaderViewModel.
 */
open class ContractDetails3PositionFragment<T : ContractDetailsBasePositionFragment.PositionSubscription?> : ContractDetailsBasePositionFragment<T, BottomSheetToHeaderViewModel?>(), ContractDetailsView {
    /**
     * Set only in initContent; createSubscription and both onRollPosition overrides throw
     * IllegalStateException while it is still null.
     */
    private var cdData: ContractDetailsModel? = null
    private var descriptorHolder: SectionDescriptorHolder? = null
    /**
     * Holds the TextHolder last passed to applyLayout.
     */
    private var container: TextHolder? = null
    /**
     * The decoration added by the last addDecoration call; the next call removes it from the
     * RecyclerView before adding a new one, so repeated binds do not stack decorations.
     */
    private var trailingDecoration: TrailingViewDecoration? = null
    /**
     * Layout resources the base fragment inflates for the header, a full value row, and the row
     * variant used when there is no partition.
     */
    override val headerLayoutResId: Int = R.layout.impact_details_position_header_cell
    override val rowLayoutResId: Int = R.layout.impact_details_position_value_row
    override val noPartitionLayoutResId: Int = R.layout.impact_details_position_value_row_compact

    /**
     * The class literal is typed non-null, so it is cast to the nullable generic the base class
     * declares; at runtime it is the same Class object.
     */
    @Suppress("UNCHECKED_CAST")
    override val viewModelClass: Class<BottomSheetToHeaderViewModel?> = BottomSheetToHeaderViewModel::class.java as Class<BottomSheetToHeaderViewModel?>

    override fun onAttachGuarded(context: Context) {
        super.onAttachGuarded(context)
        // descriptorHolder is built on attach. Until then, getTitle and getConfig return
        // null.
        descriptorHolder = SectionDescriptorHolder(arguments)
    }

    /**
     * requireArguments throws if the fragment has no arguments. contractData and record both come
     * from the same request, so they describe the same contract as cdData.
     */
    override fun initContent(bundle: Bundle?) {
        val cdModel = ContractDetailsModel(requireArguments())
        contractData = cdModel.request
        record = cdModel.request.record
        this.cdData = cdModel
    }

    override fun applyLayout(container: TextHolder) {
        this.container = container
    }

    /**
     * Safe-call keeps this null before onAttachGuarded has built the holder.
     */
    override fun getTitle(): String? {
        return descriptorHolder?.sectionTitle
    }

    override fun getConfig(): SectionConfig? {
        return descriptorHolder?.sectionDescriptor
    }

    override fun loggerName(): String {
        return "ContractDetails3PositionFragment"
    }

    /**
     * The predicate shows a trailing view only for items whose adapter view type is 10, and only
     * while the PROTECTIVE_COLLAR feature is enabled. A null adapter makes it false for every
     * position. The flag is read inside the lambda, so it is checked each time the decoration
     * invokes it. If recyclerView is null, nothing is attached or removed and trailingDecoration
     * keeps its previous value.
     */
    fun addDecoration(
        recyclerView: RecyclerView?,
        adapter: ContractDetailsAdapter?,
    ) {
        val decoration = TrailingViewDecoration(
            requireActivity()
        ) { position ->
            adapter != null &&
            adapter.getItemViewType(position) == 10 &&
            BaseClient.getInstance().introState.isFeatureEnabled("PROTECTIVE_COLLAR")
        }
        if (recyclerView != null) {
            trailingDecoration?.let { recyclerView.removeItemDecoration(it) }
            recyclerView.addItemDecoration(decoration)
            trailingDecoration = decoration
        }
    }

    /**
     * Returns a fresh DetailsItemDecoration on every call rather than a shared instance.
     */
    override fun getItemDecoration(): DetailsItemDecoration {
        return DetailsItemDecoration()
    }

    /**
     * Unchecked cast to T. The model must already be set by initContent, otherwise this throws
     * before any subscription exists.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): T {
        return PositionSubscription(
            key,
            cdData ?: throw IllegalStateException("Fragment was not properly initialized. CD data is null")
        ) as T
    }

    /**
     * Used per allocation: the allocation id is passed on as the account id of a
     * DetailsPositionView.
     */
    override fun createAllocationPositionHolder(
        parentView: View,
        inflater: LayoutInflater,
        allocationId: String
    ): PositionHolder {
        return DetailsPositionView(parentView, layoutInflater, allocationId)
    }

    /**
     * Used when no allocation is involved and yields the compact holder.
     */
    override fun createPositionHolder(
        parentView: View,
        inflater: LayoutInflater
    ): PositionHolder {
        return CompactPositionView(parentView, layoutInflater)
    }

    /**
     * Subscription that reads cdData, both to build the base subscription and to pick quantity
     * columns in getPortfolioSource.
     */
    open class PositionSubscription(
        key: BaseSubscription.SubscriptionKey, cdData: ContractDetailsModel
    ) : ContractDetailsBasePositionFragment.PositionSubscription(key, cdData) {
        override fun getPortfolio(): PortfolioColumns {
                // Eleven fixed portfolio column codes are always requested. "dpl" is appended as a
                // twelfth when the delta P&L app setting is on.
                val p = PortfolioColumns("c", "cs", "fp", "p", "ap", "fupl", "uplp", "rpl", "mv", "a", "cb")
                if (AppContext.getAppSettings().isDeltaPnlEnabled) {
                    p.add("dpl")
                }
                return p
            }

        override fun getPortfolioSource(): ActionBarConfig? {
                // Starts from fifteen fixed entries, two of them separators, then appends columns
                // by setting. Example: a bond with delta P&L on, all three session tracker flags
                // off and FeaturesHelper disabled gets BOND_QUANTITY and DELTA_PNL, for seventeen
                // entries.
                val config = ActionBarConfig(
                    ColumnIds.POSITION, ColumnIds.MARKET_VALUE,
                    ColumnIds.AVERAGE_PRICE,
                    ColumnIds.UNREALIZED_PNL, ColumnIds.UNREALIZED_PNL_PERCENT, ColumnIds.REALIZED_PNL, ColumnIds.COST_BASIS,
                    ColumnIds.SEPARATOR, ColumnIds.MARKET_PRICE, ColumnIds.PORTFOLIO_PERCENT,
                    ColumnIds.EXCHANGE, ColumnIds.CURRENCY, ColumnIds.SEPARATOR, ColumnIds.SECTOR, ColumnIds.EXPIRY
                )
                // Exactly one quantity column is added: BOND_QUANTITY for bond filters, QUANTITY
                // for everything else.
                if (SecurityType.isBond(cdData.filter)) {
                    config.addColumn(ColumnIds.BOND_QUANTITY)
                } else {
                    config.addColumn(ColumnIds.QUANTITY)
                }
                if (AppContext.getAppSettings().isDeltaPnlEnabled) {
                    config.addColumn(ColumnIds.DELTA_PNL)
                }
                // The realtime, snapshot and tracking flags are checked independently, so any
                // combination of the three value columns can be added.
                if (ControlRegistry.getInstance().sessionTracker.isRealtimeEnabled) {
                    config.addColumn(ColumnIds.REALTIME_VALUE)
                }
                if (ControlRegistry.getInstance().sessionTracker.isSnapshotEnabled) {
                    config.addColumn(ColumnIds.SNAPSHOT_VALUE)
                }
                if (ControlRegistry.getInstance().sessionTracker.isTrackingEnabled) {
                    config.addColumn(ColumnIds.TRACKING_VALUE)
                }
                // Adds the primary icon column ids in bulk when the features helper is enabled.
                if (FeaturesHelper.getInstance().isEnabled) {
                    config.addColumns(RecordUtils.primaryIconIds)
                }
                return config
            }

        override fun getSubscriptionName(): String {
            return "ContractDetails3PositionSubscription"
        }
    }

    /**
     * Row holder whose applyDefaults does nothing, so whatever the base class applies there is
     * skipped for the title, ask and bid cells that use it.
     */
    open class FieldViewHolder(
        containerView: View?,
        titleId: Int
    ) : RowViewHolder(containerView, titleId, null) {
        override fun applyDefaults(id: Int) {
            // Intentionally left empty
        }
    }

    /**
     * Non-allocation holder; init marks the focus groups found in its container before any
     * binding.
     */
    inner class CompactPositionView(container: View, inflater: LayoutInflater) : PositionHolder(container, inflater) {
        init {
            setupFocusableViews(container)
        }

        override val layoutResId: Int
            get() = R.layout.impact_details_position_value_cell

        /**
         * Privacy masking is applied to the r_value_text view.
         */
        override fun createPrivacyView(containerView: View): RowViewHolder = RowViewHolder(containerView, R.id.r_value_text, null)

        /**
         * The secondary default color is always expandedColor, whatever the row state.
         */
        override fun getDefaultColor2(): Int {
            return expandedColor
        }

        override fun createTitleCell(containerView: View?): RowViewHolder {
            return FieldViewHolder(containerView, R.id.title_value)
        }

        override fun createDetailView(containerView: View?): RowViewHolder {
            return RowViewHolder(containerView, R.id.details_cell, null)
        }

        override fun createLastCell(containerView: View?): RowViewHolder {
            return RowViewHolder(containerView, R.id.last_r_value_text, null)
        }

        override val deltaViewId: Int
            get() = R.id.delta_greek

        override fun createDeltaCell(containerView: View?): RowViewHolder {
            return RowViewHolder(containerView, deltaViewId, null)
        }

        override fun createAskCell(containerView: View?): RowViewHolder {
            return FieldViewHolder(containerView, R.id.ask_r_text)
        }

        override fun createBidCell(containerView: View?): RowViewHolder {
            return FieldViewHolder(containerView, R.id.bid_r_text)
        }

        /**
         * Title, ask and bid use combineValueAndCurrency, while detail, last and delta use the
         * WithDash variant; each appends the record's currency to the base-formatted text.
         */
        override fun formatTitle(record: Record, iconId: String?): String {
            val valueText = super.formatTitle(record, iconId)
            return ConnectionUtils.combineValueAndCurrency(valueText, record.currency())
        }

        override fun formatDetail(record: Record, iconId: String?): String {
            val result = super.formatDetail(record, iconId)
            return ConnectionUtils.combineValueAndCurrencyWithDash(result, record.currency())
        }

        override fun formatLast(record: Record, iconId: String?): String {
            val result = super.formatLast(record, iconId)
            return ConnectionUtils.combineValueAndCurrencyWithDash(result, record.currency())
        }

        override fun formatDelta(record: Record, iconId: String?): String {
            val result = super.formatDelta(record, iconId)
            return ConnectionUtils.combineValueAndCurrencyWithDash(result, record.currency())
        }

        /**
         * Left empty, so no expand click handler is bound in this holder.
         */
        override fun bindExpandClick() {
        }

        /**
         * Turns off value coloring for this holder.
         */
        override fun isColorEnabled(): Boolean = false

        /**
         * Opens position details for the current contract, passing true and the fragment's logger;
         * throws if initContent has not set cdData.
         */
        override fun onRollPosition() {
            val cd = cdData ?: throw IllegalStateException("Fragment was not properly initialized. CD is null")
            ActivityNavigator.openPositionDetails(this@ContractDetails3PositionFragment, cd, true, this@ContractDetails3PositionFragment.logger())
        }

        override fun formatAsk(record: Record, iconId: String?): String {
            val value = super.formatAsk(record, iconId)
            return ConnectionUtils.combineValueAndCurrency(value, record.currency())
        }

        override fun formatBid(record: Record, iconId: String?): String {
            val value = super.formatBid(record, iconId)
            return ConnectionUtils.combineValueAndCurrency(value, record.currency())
        }

        /**
         * Every value bind re-runs addDecoration, which replaces the fragment's single trailing
         * decoration with one built from the current adapter.
         */
        override fun bindValue(priceValue: String?, blinking: Boolean) {
            super.bindValue(priceValue, blinking)
            addDecoration(recyclerView, adapter)
        }

        /**
         * Pairs this holder's layout id with a fixed integer; DetailsPositionView returns the same
         * pair.
         */
        override val rollButtonLabel: Pair<Int, Int>
            get() = Pair(layoutResId, 2132084539)
    }

    /**
     * Allocation holder for one account id. It overrides the same methods as CompactPositionView
     * in the same way, but extends AllocationPositionHolder and also supplies collapse and expand
     * icons.
     */
    inner class DetailsPositionView(
        container: View,
        inflater: LayoutInflater,
        accountId: String
    ) : AllocationPositionHolder(container, inflater, accountId) {
        init {
            setupFocusableViews(container)
        }

        /**
         * Empty as in the compact holder, so no expand click handler is bound here.
         */
        override fun bindExpandClick() {
        }

        override fun isColorEnabled(): Boolean = false

        override val layoutResId: Int
            get() = R.layout.impact_details_position_value_cell

        override fun createPrivacyView(containerView: View): RowViewHolder = RowViewHolder(containerView, R.id.r_value_text, null)

        override fun getDefaultColor2(): Int {
            return expandedColor
        }

        override fun createTitleCell(containerView: View?): RowViewHolder {
            return FieldViewHolder(containerView, R.id.title_value)
        }

        override fun createDetailView(containerView: View?): RowViewHolder {
            return RowViewHolder(containerView, R.id.details_cell, null)
        }

        override val deltaViewId: Int
            get() = R.id.delta_greek

        override fun createLastCell(containerView: View?): RowViewHolder {
            return RowViewHolder(containerView, R.id.last_r_value_text, null)
        }

        override fun createDeltaCell(containerView: View?): RowViewHolder {
            return RowViewHolder(containerView, deltaViewId, null)
        }

        override fun createAskCell(containerView: View?): RowViewHolder {
            return FieldViewHolder(containerView, R.id.ask_r_text)
        }

        override fun createBidCell(containerView: View?): RowViewHolder {
            return FieldViewHolder(containerView, R.id.bid_r_text)
        }

        override val rollButtonLabel: Pair<Int, Int>
            get() {
                return Pair(layoutResId, 2132084539)
            }

        /**
         * Same navigation as the compact holder, with the same exception when cdData is unset.
         */
        override fun onRollPosition() {
            val cd = cdData ?: throw IllegalStateException("Fragment was not properly initialized. CD is null")
            ActivityNavigator.openPositionDetails(this@ContractDetails3PositionFragment, cd, true, this@ContractDetails3PositionFragment.logger())
        }

        override fun formatAsk(record: Record, iconId: String?): String {
            val value = super.formatAsk(record, iconId)
            return ConnectionUtils.combineValueAndCurrency(value, record.currency())
        }

        override fun formatBid(record: Record, iconId: String?): String {
            val value = super.formatBid(record, iconId)
            return ConnectionUtils.combineValueAndCurrency(value, record.currency())
        }

        override fun formatDelta(record: Record, iconId: String?): String {
            val valueText = super.formatDelta(record, iconId)
            return ConnectionUtils.combineValueAndCurrencyWithDash(valueText, record.currency())
        }

        override fun formatDetail(record: Record, iconId: String?): String {
            val result = super.formatDetail(record, iconId)
            return ConnectionUtils.combineValueAndCurrencyWithDash(result, record.currency())
        }

        override fun formatLast(record: Record, iconId: String?): String {
            val result = super.formatLast(record, iconId)
            return ConnectionUtils.combineValueAndCurrencyWithDash(result, record.currency())
        }

        /**
         * Keeps the trailing decoration in step with the current adapter after each bind, as in
         * the compact holder.
         */
        override fun bindValue(priceValue: String?, blinking: Boolean) {
            super.bindValue(priceValue, blinking)
            addDecoration(recyclerView, adapter)
        }

        /**
         * Arrow up is shown for collapse and arrow down for expand.
         */
        override fun getCollapseIconRes(): Int {
            return R.drawable.proprietary_icon_arrow_up
        }

        override fun getExpandIconRes(): Int {
            return R.drawable.proprietary_icon_arrow_down
        }
    }

    companion object {
        /**
         * Mapping of view group container to list of its direct children that are being focused
         */
        private val focusableGroups: Map<Int, List<Int>> = mapOf(
            Pair(
                R.id.impact_details_position_header_cell,
                listOf(
                    R.id.header_title,
                    R.id.details_cell,
                )
            ),
            Pair(
                R.id.last_cell,
                listOf(
                    R.id.value_text,
                    R.id.r_value_text,
                )
            ),
            Pair(R.id.title_cell, listOf(R.id.instr_title, R.id.title_value)),
            Pair(
                R.id.bid_cell,
                listOf(
                    R.id.bid_text,
                    R.id.bid_r_text,
                )
            ),
            Pair(
                R.id.ask_cell,
                listOf(
                    R.id.ask_text,
                    R.id.ask_r_text,
                )
            ),
            Pair(
                R.id.impact_details_last_cell,
                listOf(
                    R.id.last_value_text,
                    R.id.last_r_value_text,
                )
            ),
        )

        /**
         * Looks up each group id in the given view and skips any that are absent, so one map
         * serves both header and value-cell layouts. Each group found is made focusable and given
         * the id list of its children. For example, a cell containing only bid_cell and ask_cell
         * gets exactly those two groups set.
         */
        fun setupFocusableViews(inputView: View) {
            for (mutableEntry in focusableGroups) {
                val group = inputView.findViewById<View>(mutableEntry.key)
                if (group != null) {
                    group.isFocusable = true
                    AccessibilityUtil.setFocusGroup(group, mutableEntry.value)
                }
            }
        }
    }
}

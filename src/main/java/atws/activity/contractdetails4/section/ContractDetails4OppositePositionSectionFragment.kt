/*
 * Shows the holder's position in a second, opposite contract inside the contract details screen,
 * next to the main contract. The nested subscription owns a record binder for that contract, and
 * bindOppositeContract swaps in a new binder and resubscribes. Record updates arrive through
 * onRecordLoaded, which fills in the side, title, market value, average cost and PnL views. The
 * shared header view model supplies the title mode, which hides or shows the header, and the PnL
 * display mode. A click on the PnL area flips that mode, writes it back to the model and persists
 * it.
 */
package atws.activity.contractdetails4.section

import atws.app.R
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import atws.activity.contractdetails.BottomSheetToHeaderViewModel
import atws.activity.contractdetails.ContractDetailsHeaderHolder
import atws.activity.contractdetails.ContractDetailsPnLMode
import atws.activity.contractdetails.PnLFormatter
import atws.activity.contractdetails4.ContractDetails4FragmentHost
import atws.activity.contractdetails4.ContractDetails4RecordAware
import atws.activity.contractdetails4.FragmentRecordBinder
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage
import atws.shared.ui.table.AdjustableTextView
import atws.shared.ui.table.TableTextStyler
import atws.shared.util.BaseUIUtil
import control.FieldFilter
import control.Record
import resources.ResourceStrings
import common.StringUtils
import app.contract.ConidExchange
import utils.TextFormatter
import columns.ColumnIds

class ContractDetails4OppositePositionSectionFragment : ContractDetails4PositionSectionFragment<ContractDetails4OppositePositionSectionFragment.OppositePositionSubscription>() {

    var headerView: View? = null
    var sideView: TextView? = null
    var positionView: TextView? = null
    var marketValueView: TextView? = null
    var averagePriceView: AdjustableTextView? = null
    var dailyPnlView: TextView? = null
    var unrealizedPnlView: TextView? = null
    /**
     * Local copy of the shared PnL mode, updated by the observer and used when formatting the PnL
     * views.
     */
    var pnlMode = ContractDetailsPnLMode.ABSOLUTE

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, vararg extraData: Any?) = OppositePositionSubscription(subscriptionKey, sectionLogic)

    override fun layoutId() = R.layout.cd_option_position

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // The info label is set in code, with a ": " suffix appended to the resource string.
        view.requireViewById<TextView>(R.id.optionPositionSectionInfoLabel).text = ResourceStrings.getString(R.string.OPPOSITE_POSITION_INFO) + ": "
        positionView = view.requireViewById(R.id.positionView)
        sideView = view.requireViewById(R.id.sideView)
        marketValueView = view.requireViewById(R.id.optionMarketValueView)
        averagePriceView = view.requireViewById(R.id.optionAvgCostPriceView)
        dailyPnlView = view.requireViewById(R.id.optionPositionDailyPnlView)
        unrealizedPnlView = view.requireViewById(R.id.unrealizedView)
        headerView = view.requireViewById(R.id.optionContractHeader)

        // Without a header view model, no observers or click listener are installed and pnlMode
        // stays ABSOLUTE.
        headerViewModel()?.let { mainModel ->
            mainModel.titleMode().observe(viewLifecycleOwner, Observer { titleMode -> BaseUIUtil.setVisibleOrGone(headerView, isHeaderVisible(titleMode)) })
            mainModel.pnlMode().observe(viewLifecycleOwner, Observer { mode ->
                pnlMode = mode!!
                currentRecord()?.let { onRecordLoaded(it, null) }
            })
            view.requireViewById<View>(R.id.optionPnlView).setOnClickListener {
                // Writing the inverted mode to the shared model triggers the pnlMode observer
                // above, which re-renders this section.
                val mode = pnlMode.inverse()
                mainModel.pnlMode().value = mode
                UserPersistentStorage.getStorageApi()?.setShowPnlPercent(mode.persistValue())
            }
        }
    }

    override fun onRecordLoaded(r: Record, filter: FieldFilter?) {
        val subscription = getOrCreateSubscription2()
        // Records that arrive while unsubscribed are ignored, so the views keep their last
        // content.
        if (!subscription.isSubscribed()) {
            return
        }
        // Header visibility is recomputed here as well as in the title-mode observer, because it
        // also depends on subscription state, which the observer does not see.
        BaseUIUtil.setVisibleOrGone(headerView, isHeaderVisible(headerViewModel()?.titleMode()?.value))
        super.onRecordLoaded(r, filter)
        val hasOptions = optionPositions().isNotEmpty()
        // Visibility is only touched when it disagrees with whether any option positions exist.
        if ((sectionContentView().visibility == View.VISIBLE) != hasOptions) {
            BaseUIUtil.setVisibleOrGone(sectionContentView(), hasOptions)
        }

        val side = r.eventSide()
        if (!hasOptions) {
            // With no option positions, the side view gets a null side and the method returns, so
            // the remaining views keep their previous text.
            BaseUIUtil.applyEventSide(sideView, side != null, null, true)
            return
        }
        BaseUIUtil.applyEventSide(sideView, side != null, side, true)
        // A null filter means a full refresh. Otherwise only views whose source columns appear in
        // the filter are rewritten.
        if (filter == null || filter.contains(ColumnIds.POSITION))
            positionView?.text = ContractDetailsHeaderHolder.getDisplayTitle(r)

        // Currency and market value are formatted together, so a change in either one rewrites the
        // text, for example "(1,000 USD)". A null market value leaves the view unchanged.
        if (filter == null || filter.contains(ColumnIds.CURRENCY) || filter.contains(ColumnIds.MARKET_VALUE)) {
            r.marketValue()?.let { marketValue ->
                val formattedMarketValue = TextFormatter.formatWithCurrency(r.currency(), marketValue)
                marketValueView?.text = "($formattedMarketValue)"
            }
        }

        if (filter == null || filter.contains(ColumnIds.AVERAGE_PRICE)) {
            r.averagePrice()?.let { averageCost ->
                averagePriceView?.let {
                    it.applyStyle(TableTextStyler.styleFor(averageCost, r.averagePriceAttributes()))
                    it.text = "${ResourceStrings.getString(R.string.CONTRACT_DETAILS_AVG_COST_LABEL)}: ${StringUtils.formatDecimal(averageCost)}"
                }
            }
        }

        if (filter == null || filter.contains(ColumnIds.FORMATTED_UNREALIZED_PNL) || filter.contains(ColumnIds.UNREALIZED_PNL_PERC)) {
            // If the fragment has no context, the method returns here, which also skips the daily
            // PnL update below.
            val ctx = context ?: return
            unrealizedPnlView?.text = PnLFormatter.formatUnrealizedPnl(ctx, r.currency(), r.unrealizedPnl(), r.unrealizedPnlPercent(), pnlMode, BaseUIUtil.getColorCodeForRecord(r, r.colorValue(), false), r.pnlFlags())
        }
        if (filter == null || filter.contains(ColumnIds.DAILY_PNL) || filter.contains(ColumnIds.DAILY_PNL_PCT)) {
            val ctx = context ?: return
            dailyPnlView?.text = PnLFormatter.formatDailyPnl(ctx, r.currency(), r.getDailyPnl(), r.dailyPnlPercent(), pnlMode, BaseUIUtil.getColorCodeForRecord(r, r.colorValue(), false), r.pnlFlags())
        }
    }

    override fun titleModeData(): MutableLiveData<BottomSheetToHeaderViewModel.TitleMode>? {
       return headerViewModel()?.sectionTitleMode()
    }

    /**
     * The header is hidden when the section title mode is OPPOSITE_POSITION or the subscription is
     * inactive. A null mode shows it whenever subscribed.
     */
    fun isHeaderVisible(titleMode: BottomSheetToHeaderViewModel.TitleMode?) = titleMode != BottomSheetToHeaderViewModel.TitleMode.OPPOSITE_POSITION
            && this.getOrCreateSubscription2().isSubscribed()

    fun bindOppositeConid(conidEx: ConidExchange) {
        (getOrCreateSubscription2() as OppositePositionSubscription).bindOppositeContract(conidEx)
    }

    override fun getFragmentName() = "ContractDetails4OppositePositionSectionFragment"

    class OppositePositionSubscription(key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic)
        : ContractDetails4PositionSectionFragment.PositionSectionSubscription(key, fragLogic) {

        // Subscribes only when the opposite contract differs from the main one.
        override fun isReadyToSubscribe(): Boolean {
            // The main record's conid is compared with the conid of the currently bound opposite
            // record.
            val isReady = mainRecordBinder().record().conidEx().conid() != helper.record.conidEx().conid() && super.isReadyToSubscribe()
            logger().debug(".isReadyToSubscribe condition: $isReady")
            return isReady
        }

        override fun loggerName() = "ContractDetails4OppositePositionSectionSubscription"

        fun bindOppositeContract(conidEx: ConidExchange) {
            // Rebinding to the conid that is already bound is a no-op.
            if (conidEx.conid() == helper.record.conidEx().conid()) {
                return
            }
            if (isSubscribed()) {
                // The active subscription is stopped while the previous binder is still in place,
                // before helper is replaced.
                onStop()
            }
            val fragRecordNotifier = FragmentRecordBinder(conidEx, getPortfolioSource(), getPortfolio())
            val fragment = getAttachedFragment()
            logger().debug(".oppositeContractConidEx preBind. Frag: $fragment")
            // The fragment is attached to the new binder only when it is a contract details host.
            // It is then passed as a record-aware receiver.
            if (fragment is ContractDetails4FragmentHost) {
                fragRecordNotifier.attachFragment(fragment as ContractDetails4RecordAware)
            }
            helper = fragRecordNotifier
            // resubscribe re-evaluates isReadyToSubscribe against the new binder's record.
            resubscribe()
        }
    }
}

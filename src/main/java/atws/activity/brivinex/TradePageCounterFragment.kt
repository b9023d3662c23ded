/*
 * Shows a row of count tiles for orders, trades, ITM options and recurring investments, and opens
 * the matching screen when a tile is tapped. onCreateGuarded2 builds the view model, and
 * onViewCreatedGuarded attaches the column adapter and collects the view model's state flow while
 * the view is resumed. Each state is rebuilt into a flat list of tiles and separators by
 * submitColumns, and taps come back through onTypeSelected. The view model must exist before the
 * view is created, and the adapter must be set before the first state is collected.
 */
package atws.activity.brivinex

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import help.HelpLauncher
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.nav.ActivityNavigator
import app.navigation.ServiceLocator
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragment
import atws.activity.portfolio.PortfolioContainerFragment
import atws.activity.portfolio.PortfolioPages
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.transactionhistory.TransactionHistoryIntentBuilder
import atws.shared.transactionhistory.TransactionHistoryMode
import atws.shared.transactionhistory.TransactionHistoryPageType
import atws.shared.util.BaseUIUtil
import atws.shared.util.ScreenMetrics
import control.SessionManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class TradePageCounterFragment : BaseFragment<BaseSubscription>(), TradePageCounterListener {
    override fun getLogTag(): String = "TradePageCounterFragment"

    /**
     * Returns the null subscription, so this fragment takes its data only from the view model's
     * state flow.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    companion object {
        /**
         * Used only in submitColumns as the largest visible tile count that still allows the
         * single-line layout on any screen.
         */
        private const val SEARCH_THRESHOLD = 2
    }

    private lateinit var m_viewModel: TradePageCounterViewModel
    private lateinit var m_tradePageCounterColumnAdapter: TradePageCounterColumnAdapter

    override fun isSearchEnabled(): Boolean = false

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        // The fragment arguments become the factory's default state, so the view model created
        // here can read them. Being scoped to this fragment, it outlives configuration changes.
        m_viewModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(requireActivity().application, this, arguments)
        ).get(TradePageCounterViewModel::class.java)
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.trade_launchpad_tiles_container, container, false)

    /**
     * Each restore asks the recurring investment manager to refresh against the host activity.
     * When the fragment is detached, it only logs an error.
     */
    override fun onRestoreHook() {
        super.onRestoreHook()
        val activity = activity
        if (activity == null) logger().err("FragmentActivity was null inside $logTag")
        if (activity != null) {
            RecurringInvestmentManager.instance().requestUpdate(activity)
        }
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        m_tradePageCounterColumnAdapter = TradePageCounterColumnAdapter(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvTileContainer)
        recyclerView.adapter = m_tradePageCounterColumnAdapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts on each resume and is cancelled on pause, so states are only
            // rendered while the view is resumed. collectLatest drops an unfinished block when a
            // newer state arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                m_viewModel.stateFlow().collectLatest { state ->
                    submitColumns(state)
                }
            }
        }
    }

    /**
     * Mirrors the arrow for right-to-left layouts so it still points away from the text.
     */
    private fun getArrowSuffix(): String = if (BaseUIUtil.isRtl()) " ↖" else " ↗"

    private fun openTransactionHistory(pageType: TransactionHistoryPageType) {
        val activity = activity
        if (activity == null) logger().err("FragmentActivity was null inside $logTag")
        if (activity != null) {
            val tiIntent = TransactionHistoryIntentBuilder(pageType)
                .withMode(TransactionHistoryMode.ORDER_MANAGEMENT)
                .setOpenedFromLaunchpad(true)
                .build(activity)
            // With heartbeat storage enabled and a navigator host, the history screen opens in
            // place using the built intent's extras. Otherwise, including when storage is null,
            // the intent starts a separate activity.
            if (activity is ActivityNavigator && UserPersistentStorage.getStorageApi()?.isHeartbeat() == true) {
                activity.openScreen(ServiceLocator.getInstance().getTransactionHistoryFragment(), tiIntent.extras)
            } else {
                activity.startActivity(tiIntent)
            }
        }
    }

    override fun onTypeSelected(type: TradePageCounterType) {
        when (type) {
            TradePageCounterType.ORDERS -> openTransactionHistory(TransactionHistoryPageType.ORDERS)
            TradePageCounterType.TRADES -> openTransactionHistory(TransactionHistoryPageType.TRADES)
            // Reads the current state once with first() instead of waiting for updates. For
            // example, a count of "3", with options pages supported and the options page enabled,
            // opens the portfolio container on the options page. A count of "0", blank or null
            // opens the option exercise list instead.
            TradePageCounterType.ITM_OPTIONS -> viewLifecycleOwner.lifecycleScope.launch {
                m_viewModel.stateFlow().first().let { state ->
                    val itmOptionsCount = state.getOptionsCountStr()
                    val optionsPage = PortfolioPages.OPTIONS
                    val isEligibleForOptionsPage =
                        SessionManager.instance().getSessionTracker().isOptionsPageSupported() &&
                                PortfolioPages.pageEnabled(optionsPage) &&
                                !itmOptionsCount.isNullOrBlank() &&
                                itmOptionsCount != "0"
                    if (isEligibleForOptionsPage) {
                        val containingActivity = activity
                        // If the host is not a BaseActivity or has no nav menu controller, the tap
                        // does nothing.
                        if (containingActivity is BaseActivity) {
                            val navMenuController = containingActivity.getNavMenuController()
                            if (navMenuController != null) {
                                // Requests root navigation and names the options page by its
                                // symbol for the portfolio container.
                                val bundle = Bundle().apply {
                                    putBoolean("open_in_root", true)
                                    putString("atws.activity.tabbed.page.name", optionsPage.symbol())
                                }
                                val intent = Intent()
                                intent.putExtras(bundle)
                                navMenuController.navigateTo(PortfolioContainerFragment::class.java, intent)
                            }
                        }
                    } else {
                        // The exercise list is started with open_in_root set to false, the
                        // opposite of the portfolio route. If the fragment is detached, nothing is
                        // started.
                        val intent = Intent(this@TradePageCounterFragment.activity, ServiceLocator.getInstance().getOptionExerciseListActivity()).apply {
                            putExtra("open_in_root", false)
                        }
                        this@TradePageCounterFragment.activity?.startActivity(intent)
                    }
                }
            }

            // With no recurring investments, the tap opens the intro help link instead of an empty
            // history. If requireHostActivity returns null, nothing opens.
            TradePageCounterType.RECURRING -> if (RecurringInvestmentManager.instance().getInvestmentCount() == 0) {
                requireHostActivity()?.let { HelpLauncher.open(it, RecurringInvestmentManager.getIntroLink()) }
            } else {
                openTransactionHistory(TransactionHistoryPageType.RECURRING)
            }
        }
    }

    private fun submitColumns(state: TradePageCounterViewState) {
        // Counts the four count strings that are non-empty. For example, orders "5" and trades "2"
        // with options and recurring null give 2, which is at most the threshold, so the
        // single-line layout is used on every screen. Three visible tiles on a small phone give
        // false.
        val visibleTilesCount = listOf(
            !StringUtils.isEmpty(state.getTradeCountStr()),
            !StringUtils.isEmpty(state.getOrderCountStr()),
            !StringUtils.isEmpty(state.getItmOptionCountStr()),
            !StringUtils.isEmpty(state.getRecurringInvestmentCountStr())
        ).filter { it }.size
        // More than two tiles on a small non-tablet screen need the multi-line layout
        val isSingleLineContainerRequired = visibleTilesCount <= SEARCH_THRESHOLD ||
                !ScreenMetrics.isSmallScreen(activity) ||
                BaseUIUtil.isTabletDevice()
        val data = mutableListOf<Any>()
        // Orders and trades tiles are always added, even with empty counts. Options and recurring
        // tiles are added only when their strings are non-null.
        data += TradePageCounterItem(
            count = state.getOrderCountStr(),
            name = ResourceStrings.getString(R.string.ORDERS) + getArrowSuffix(),
            type = TradePageCounterType.ORDERS,
            isSingleLineContainerRequired
        )
        // Each separator comes before the tile it divides and carries its position, 1 to 3, plus
        // the layout flag the tiles use.
        data += SeparatorPageCounterColumn(1, isSingleLineContainerRequired)
        data += TradePageCounterItem(
            count = state.getTradeCountStr(),
            name = ResourceStrings.getString(R.string.TRADES) + getArrowSuffix(),
            type = TradePageCounterType.TRADES,
            isSingleLineContainerRequired
        )
        state.getItmOptionCountStr()?.let {
            data += SeparatorPageCounterColumn(2, isSingleLineContainerRequired)
            data += TradePageCounterItem(
                count = it,
                name = ResourceStrings.getString(R.string.ITM_OPTIONS) + getArrowSuffix(),
                type = TradePageCounterType.ITM_OPTIONS,
                isSingleLineContainerRequired
            )
        }
        state.getRecurringInvestmentCountStr()?.let {
            data += SeparatorPageCounterColumn(3, isSingleLineContainerRequired)
            data += TradePageCounterItem(
                count = it,
                name = ResourceStrings.getString(R.string.RECURRING_INVESTMENTS) + getArrowSuffix(),
                type = TradePageCounterType.RECURRING,
                isSingleLineContainerRequired
            )
        }
        // Replaces the adapter's contents with this mixed list of tiles and separators on every
        // new state.
        m_tradePageCounterColumnAdapter.submitList(data)
    }
}

/*
 * Shows a bottom sheet of trading shortcuts: buy, sell, swap and options buttons, links to orders,
 * trades, settings and recurring investing, an account summary, a scrollable list of recent trades
 * with company logos, and a status line fed by trade confirmations and FYI items.
 * setUpRecyclerView wires every control once the base class has built the list, showing or hiding
 * each one by feature flags, session restriction and access rights. It also registers the logo and
 * accessibility listeners, which onDestroy and onDestroyView remove. onResume requests logos for
 * the subscription's current records, and onRecordBound requests any logo not yet asked for as
 * rows bind. Each finished logo download refreshes the whole adapter, and onPageShown subscribes
 * to analytics events that fill the status line.
 */
package atws.impact.dialogs.brivinex

import access.AccessRightHelper
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import atws.activity.portfolio.BaseBriviNexFragment
import atws.activity.portfolio.PortfolioBaseSubscription
import atws.app.R
import atws.impact.fyi.ImpactFyiSettingsActivity
import atws.shared.activity.base.ActivityResultHandler
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.BaseClient
import atws.shared.app.StartupManager
import atws.shared.logos.CompanyLogoManager
import atws.shared.orders.swap.SwapBottomSheetDialogFragment
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.selectcontract.RedirectTarget
import atws.shared.transactionhistory.TransactionHistoryPageType
import atws.shared.util.AccessibilityUtil
import atws.shared.util.BaseUIUtil
import atws.shared.util.IntentUtils
import atws.shared.util.ScreenNames
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import common.StringUtils
import confirmations.Confirmation
import app.contract.SecurityType
import control.AppType
import control.ControlRegistry
import control.FeatureFlags
import control.Record
import feature.fyi.lib.model.FyiItem
import help.HelpLauncher
import app.navigation.ServiceLocator
import app.notifications.AnalyticsTracker
import remotefileloader.BaseRemoteFileDownloader
import resources.ResourceStrings
import app.orders.ui.PageFilter
import ssoserver.SsoServer
import brivinex.ui.RecentTradesAdapter
import brivinex.ui.SpacingItemDecoration
import brivinex.ui.TradeSubscription
import uar.UserAccessRight
import utils.FeaturesHelper
import utils.Logger
import utils.TextFormatter

/**
 * A BottomSheetFragment to display the Trade Launchpad.
 */
class ImpactBriviNexBottomSheet : BaseBriviNexFragment<TradeSubscription>() {

    /**
     * Tile that opens the full trading screen; its click listener is set in setUpRecyclerView.
     */
    private var actionView: View? = null
    /**
     * Recent trades list; it gets a SpacingItemDecoration once, when it is looked up in
     * setUpRecyclerView.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Status line that stays as laid out until a confirmation or FYI arrives, then shows that
     * message and opens FYI settings when tapped.
     */
    private var statusText: TextView? = null

    // Records whose company logo has already been requested
    private val loadedLogos = HashMap<String, Boolean>()

    override fun getLayoutResId(): Int {
        return R.layout.fragment_trade_launchpad_parent
    }

    /**
     * A null summary is ignored and leaves the old texts. Cash is shown as "value / balance", with
     * a null part replaced by an empty string, e.g. "1,000 / 950" or " / 950".
     */
    override fun getColumnsConfig(): PortfolioBaseSubscription.SelectionListener {
        return PortfolioBaseSubscription.SelectionListener { summary ->
            summary ?: return@SelectionListener
            rootView.findViewById<TextView>(R.id.summary_buying_power)?.text = summary.getBuyingPower()
            rootView.findViewById<TextView>(R.id.summary_net_liquidation)?.text = summary.getNetLiquidation()
            rootView.findViewById<TextView>(R.id.summary_cash_value)?.text =
                "${summary.getCashValue().orEmpty()} / ${summary.getCashBalance().orEmpty()}"
        }
    }

    override fun createPresenter(key: BaseSubscription.SubscriptionKey): TradeSubscription {
        return TradeSubscription(key)
    }

    /** Any activity start handled here opens the swap sheet instead. */
    override fun createActivityCallback(): ActivityResultHandler {
        return object : ActivityResultHandler(this@ImpactBriviNexBottomSheet) {
            override fun handleSwitch(context: Activity, intent: Intent?): Boolean {
                // When the account is unavailable the base handler does the switch; otherwise the
                // sheet closes, the swap sheet opens, and returning true marks the switch as
                // handled.
                if (ControlRegistry.getInstance().isAccountUnavailable()) {
                    return super.handleSwitch(context, intent)
                }
                dismissToSwap()
                return true
            }
        }
    }

    override fun setUpRecyclerView() {
        super.setUpRecyclerView()

        rootView.apply {
            // 'B' and 'S' are passed to startSearchScreenForOrder to tell a buy apart from a sell.
            findViewById<MaterialButton>(R.id.btnBuy)?.apply {
                setButtonIcon(this, TextFormatter.buyIcon())
                setText(R.string.BUY)
                setOnClickListener { startSearchScreenForOrder('B') }
            }

            findViewById<MaterialButton>(R.id.btnSell)?.apply {
                setButtonIcon(this, TextFormatter.sellIcon())
                if (AppType.globalTrader()) {
                    this.setTextColor(
                        AppCompatResources.getColorStateList(
                            this.context, R.color.tw_color_red
                        )
                    )
                }
                setText(R.string.SELL)
                setOnClickListener { startSearchScreenForOrder('S') }
            }

            findViewById<MaterialButton>(R.id.btnSwap)?.apply {
                // Hidden when swap is off, but the icon, text and listener are still set, so
                // turning the flag on needs only the visibility change.
                visibility = if (FeatureFlags.isSwapEnabled()) View.VISIBLE else View.GONE
                setButtonIcon(this, TextFormatter.swapIcon())
                setText(R.string.SWAP)
                setOnClickListener {
                    // Same split as handleSwitch: with no usable account it asks for a switch with
                    // no intent, otherwise it goes straight to the swap sheet.
                    if (ControlRegistry.getInstance().isAccountUnavailable()) {
                        getActivityStarter().requestSwitch(null)
                    } else {
                        dismissToSwap()
                    }
                }
            }

            findViewById<MaterialButton>(R.id.btnOptions)?.apply {
                // Options need both an unrestricted session and the options flag; showSettings
                // below uses the same two checks.
                visibility =
                    if (!ControlRegistry.getInstance().getSessionTracker().isRestricted() && FeatureFlags.isOptionsEnabled())
                        View.VISIBLE else View.GONE
                setButtonIcon(this, TextFormatter.optionsIcon())
                setText(R.string.OPTIONS)
                setOnClickListener {
                    startActivity(
                        IntentUtils.createSearchIntent(
                            this.context,
                            RedirectTarget.OPTIONS,
                            SecurityType.OPT
                        )
                    )
                    // The sheet is dismissed after the search screen is started, so it does not
                    // remain open behind it.
                    dismiss()
                }
            }

            findViewById<MaterialButton>(R.id.help)?.apply {
                // Help is shown only to users holding the FINANCIAL_INBOUND right, and it opens
                // the funding help page.
                visibility = if (AccessRightHelper.hasAccess(UserAccessRight.FINANCIAL_INBOUND)) View.VISIBLE else View.GONE
                setOnClickListener { HelpLauncher.openPage(context, SsoServer.FUNDING) }
            }

            val ordersView = findViewById<View>(R.id.orders_button)
            ordersView?.setOnClickListener { openTransactionsScreen(TransactionHistoryPageType.ORDERS) }
            AccessibilityUtil.setButtonRole(ordersView)

            val tradesView = findViewById<View>(R.id.trades_button)
            tradesView?.setOnClickListener { openTransactionsScreen(TransactionHistoryPageType.TRADES) }
            AccessibilityUtil.setButtonRole(tradesView)

            val settingsButton = findViewById<View>(R.id.account_settings)
            AccessibilityUtil.setButtonRole(settingsButton)
            val showSettings = FeatureFlags.isOptionsEnabled() && !ControlRegistry.getInstance().getSessionTracker().isRestricted()
            if (showSettings) {
                settingsButton?.setOnClickListener { openAccountSettings() }
            } else {
                settingsButton?.visibility = View.GONE
                findViewById<View>(R.id.settings_byline)?.visibility = View.GONE
            }

            val investingActions = findViewById<View>(R.id.recurring_investing_actions)
            AccessibilityUtil.setButtonRole(investingActions)

            val isRIVisible = RecurringInvestmentManager.getInstance().isAvailable()
            // onPageReset fills the recurring investment counter now, so it is correct on first
            // display and not only after a reset.
            if (isRIVisible) {
                investingActions?.setOnClickListener { onRecurringClick() }
                onPageReset()
            } else {
                investingActions!!.visibility = View.GONE
                findViewById<View>(R.id.recurring_investing_byline)?.visibility = View.GONE
            }

            // The right-edge background goes to the last visible tile. With settings and recurring
            // both hidden, trades gets it; with only recurring hidden, settings gets it and trades
            // keeps the left one.
            setButtonBackground(tradesView, !showSettings && !isRIVisible)
            setButtonBackground(settingsButton, !isRIVisible)

            actionView = findViewById(R.id.trading_screen_button)
            actionView?.setOnClickListener { launchTradeScreen() }

            recyclerView = findViewById(R.id.recent_trades_rv)
            recyclerView?.addItemDecoration(SpacingItemDecoration())
        }

        // Registered here but removed only in onDestroy, so a single registration outlives view
        // recreation.
        CompanyLogoManager.getInstance().addListener(logoListener)
        statusText = rootView.findViewById(R.id.impact_recent_text)

        // Always hidden; orders and trades are reached through their own tiles above.
        rootView.findViewById<MaterialButton>(R.id.impact_transactions_button)?.apply {
            visibility = View.GONE
        }

        // Applies the accessibility-dependent layout once; accessibilityListener calls it again
        // whenever accessibility state changes.
        updateLayout()
        // Paired with the removal in onDestroyView, which runs while requireContext still works.
        AccessibilityUtil.addStateChangeListener(requireContext(), accessibilityListener)
    }

    override fun updateEmptyState(itemCount: Int, loaded: Boolean) {
        super.updateEmptyState(itemCount, loaded)
        // The sheet is forced fully open only once loading has finished with no items, not while
        // the list is still loading.
        if (loaded && itemCount == 0) {
            // Assumes the dialog is a BottomSheetDialog, so its design_bottom_sheet container can
            // be found and its behavior changed.
            val bottomSheet = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Any finished logo download triggers a full adapter refresh, whichever record the logo
     * belongs to.
     */
    private val logoListener = BaseRemoteFileDownloader.LogoDownloadListener { _, _ ->
        adapter?.notifyDataSetChanged()
    }

    fun dismissToSwap() {
        // The sheet is dismissed first, then the swap sheet is shown through the parent fragment
        // manager, which stays valid after this sheet closes.
        dismiss()
        SwapBottomSheetDialogFragment.showSwap(parentFragmentManager)
    }

    fun openAccountSettings() {
        val activity = activity
        if (activity != null) {
            // Settings open unless the activity is a PageFilter reporting itself collapsed; the
            // sheet is dismissed in both cases whenever an activity exists.
            if (activity !is PageFilter || !activity.isCollapsed()) {
                activity.startActivity(Intent(activity, ServiceLocator.getPageIntentFactory().settingsActivityClass()))
            }
            dismiss()
        }
    }

    fun setButtonIcon(button: MaterialButton, iconRes: Int) {
        button.setIconResource(iconRes)
    }

    fun setButtonBackground(view: View?, rightSide: Boolean) {
        // rightSide picks the right-edge timeline background, otherwise the left-edge one.
        view?.setBackgroundResource(if (rightSide) R.drawable.timeline_bg_right else R.drawable.timeline_bg_left)
    }

    private val accessibilityListener = AccessibilityManager.AccessibilityStateChangeListener { updateLayout() }

    private val listener = object : AnalyticsTracker.TradeListener {
        override fun accept(conf: Confirmation) {
            // Events may arrive off the main thread, so each is posted there and dropped if the
            // fragment is no longer attached.
            BaseUIUtil.runOnMainThread { if (getAttachedActivity() != null) showConfirmation(conf) }
        }

        override fun onFyiItem(type: FyiItem) {
            BaseUIUtil.runOnMainThread { if (getAttachedActivity() != null) showFyi(type) }
        }
    }

    override fun openContractDetails(data: Record) {
        (getSubscription() as TradeSubscription?)?.openContractDetails(data) {
            super.openContractDetails(data)
        }
    }

    private fun showConfirmation(confirmation: Confirmation) {
        statusText?.apply {
            visibility = View.VISIBLE
            // Several affected orders use the multi-item message, a single one the MiFID text;
            // both take the target's name as their argument.
            text = ResourceStrings.getString(if (confirmation.isMultiple()) R.string.NTNA_CONFIRMATION_FYI_MESSAGE else R.string.MIFID2_1091_CONFIRMATION, confirmation.getTarget().getName())
            setOnClickListener { openFyiSettings() }
        }
    }

    private fun showFyi(fyi: FyiItem) {
        statusText?.apply {
            visibility = View.VISIBLE
            text = fyi.getMessage()
            setOnClickListener { openFyiSettings() }
        }
    }

    private fun openFyiSettings() {
        // The "TP" screen name matches the key used when registering the analytics listener in
        // onPageShown.
        ImpactFyiSettingsActivity.launch(getActivityStarter(), requireContext(), ScreenNames.of("TP"))
        dismiss()
    }

    fun launchTradeScreen() {
        startActivity(IntentUtils.createTradingScreenIntent(requireActivity()))
        dismiss()
    }

    fun showSummaryPlaceholder() {
        // Replaces both summary blocks with one placeholder view; nothing here shows the
        // containers again.
        rootView.findViewById<View>(R.id.orders_summary_container)?.visibility = View.GONE
        rootView.findViewById<View>(R.id.trades_summary_container)?.visibility = View.GONE
        rootView.findViewById<View>(R.id.summary_placeholder)?.visibility = View.VISIBLE
    }

    fun updateLayout() {
        // Treated as the wide layout when accessibility is on or the app type is hsbc; this drives
        // both arrow visibility and list margins.
        val isTablet = AccessibilityUtil.isAccessibilityEnabled(context) || AppType.hsbc()
        // Under right-to-left the arrows reverse, so in a layout 800 px wide, "left" scrolls -400
        // px in LTR and +400 px in RTL.
        val direction = if (BaseUIUtil.isRtl()) -1 else 1
        // Each tap scrolls half the list's current width, looking the list up again on every
        // click.
        rootView.findViewById<View>(R.id.scroll_left)?.setOnClickListener {
            rootView.findViewById<RecyclerView>(R.id.recent_trades_rv)!!.smoothScrollBy(-direction * (rootView.findViewById<RecyclerView>(R.id.recent_trades_rv)!!.width / 2), 0)
        }
        rootView.findViewById<View>(R.id.scroll_right)?.setOnClickListener {
            rootView.findViewById<RecyclerView>(R.id.recent_trades_rv)!!.smoothScrollBy(direction * (rootView.findViewById<RecyclerView>(R.id.recent_trades_rv)!!.width / 2), 0)
        }
        // Visibility and margin changes are posted to the main thread because
        // accessibilityListener may call updateLayout from elsewhere.
        BaseUIUtil.runOnMainThread {
            rootView.findViewById<View>(R.id.scroll_left_container)?.visibility = if (isTablet) View.VISIBLE else View.GONE
            rootView.findViewById<View>(R.id.scroll_right_container)?.visibility = if (isTablet) View.VISIBLE else View.GONE
            rootView.findViewById<RecyclerView>(R.id.recent_trades_rv)?.apply {
                val params = layoutParams as ConstraintLayout.LayoutParams
                // Side margins make room for the arrow containers; top and bottom margins are kept
                // as they were.
                val margin = if (isTablet) resources.getDimensionPixelSize(R.dimen.trade_launchpad_recent_trades_margin) else 0
                params.setMargins(margin, params.topMargin, margin, params.bottomMargin)
                layoutParams = params
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Logos are requested again on every resume so records that changed while paused get
        // theirs.
        loadRecentList()
    }

    fun loadRecentList() {
        val subscription = getSubscription()!!
        val list = subscription.getRecords()
        loadRecentLogos(list)
    }

    /**
     * Each record with a logo id is requested here whether or not loadedLogos already holds it;
     * the map only stops repeat requests from onRecordBound.
     */
    private fun loadRecentLogos(list: List<Record>) {
        // Deferred until startup is ready, and skipped entirely when getInstance returns null.
        StartupManager.getInstance()?.runWhenReady {
            for (record in list) {
                if (StringUtils.isNotEmpty(record.getLogoId())) {
                    CompanyLogoManager.getInstance().requestLogo(record, LOGO_TYPE)
                    loadedLogos[record.getKey()] = true
                }
            }
        }
    }

    override fun onPageShown() {
        // The trade listener is registered under "TP" only when FYI is enabled and a tracker
        // exists.
        val client = if (FeaturesHelper.getInstance().isFyiEnabled()) BaseClient.getInstance().getAnalyticsTracker() else null
        if (client != null) {
            client.registerListener("TP", listener)
        }
    }

    override fun onPageReset() {
        // A count of zero hides the counter and shows the placeholder; any other count, e.g. 3,
        // shows "3" and hides the placeholder.
        val count = RecurringInvestmentManager.getInstance().getCount()
        rootView.findViewById<TextView>(R.id.recurring_investment_counter)?.apply {
            visibility = if (count != 0) View.VISIBLE else View.GONE
            text = count.toString()
        }
        rootView.findViewById<View>(R.id.recurring_investment_placeholder)?.visibility = if (count != 0) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        CompanyLogoManager.getInstance().removeListener(logoListener)
    }

    override fun onDestroyView() {
        // Removed before super.onDestroyView so the context is still available.
        AccessibilityUtil.removeStateChangeListener(requireContext(), accessibilityListener)
        super.onDestroyView()
    }

    override fun createAdapter(recentList: List<*>, context: Context, subs: PortfolioBaseSubscription): RecentTradesAdapter {
        // recentList is not used; the adapter reads its rows from the subscription.
        return RecentTradesAdapter(subs, context)
    }

    override fun onRecordBound(record: Record) {
        // Request each record's company logo only once
        if (StringUtils.isNotEmpty(record.getLogoId()) && !Logger.getOrDefault<Boolean>(loadedLogos[record.getKey()], false)) {
            CompanyLogoManager.getInstance().requestLogo(record, LOGO_TYPE)
            loadedLogos[record.getKey()] = true
        }
        // The logo request happens before the base binding logic runs.
        super.onRecordBound(record)
    }

    companion object {
        @JvmStatic
        fun createInstance(): ImpactBriviNexBottomSheet = ImpactBriviNexBottomSheet()
    }
}

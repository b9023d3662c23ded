/*
 * Shows a portfolio screen made of a record list with company logos, a two-value summary, a grid
 * of toolbox shortcuts that start other screens, and a notice line for trade confirmations and FYI
 * items. The subscription is created before the layout is inflated, so the adapter built in
 * setupViews can read its records. onRecordUpdated and refreshView feed the adapter. onRestoreHook
 * adds the logo and recurring-investment listeners and picks the list layout, and onPostCreate
 * removes those listeners. loadedLogos is shared by the update path and the bulk logo loader, so a
 * logo is requested once per record key.
 */
package atws.activity.brivinex

import formatting.StringUtils
import resources.ResourceStrings
import app.navigation.ServiceLocator
import app.notifications.AnalyticsTracker
import app.contract.SecurityType
import optionintents.IntentFactory
import help.HelpLauncher
import bot.BotLauncher
import account.UpdateListener
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragment
import atws.activity.calendar.CalendarActivity
import atws.activity.config.SettingsActivity
import atws.activity.contractdetails4.config.ContractDetails4TabDescriptor
import atws.activity.main.RootContainerActivity
import atws.activity.mta.MtaActivity
import atws.activity.portfolio.BaseBriviNexFragment
import atws.activity.portfolio.PortfolioBaseSubscription
import atws.activity.portfolio.PortfolioScreen
import atws.activity.trades.TradingSettingsActivity
import atws.shared.activity.base.ActivityResultHandler
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.config.SettingScreen
import atws.shared.app.BaseClient
import atws.shared.app.BaseTwsPlatform
import atws.shared.app.StartupManager
import atws.shared.logos.CompanyLogoManager
import atws.shared.options.OptionsUtils
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.selectcontract.RedirectTarget
import atws.shared.util.BaseUIUtil
import atws.shared.util.ColumnSpec
import atws.shared.util.IntentUtils
import atws.shared.util.ScreenMetrics
import atws.shared.util.ScreenNames
import atws.ui.scanner.AScannerType
import contract.OptionsWizardMode
import control.Record
import feature.fyi.lib.model.FyiItem
import app.contract.Contract
import contractdetails.ContractDetailsData
import confirmations.Confirmation
import portfolio.Partition
import remotefileloader.BaseRemoteFileDownloader
import ssoserver.SsoServer
import utils.Logger
import utils.FeaturesHelper

class TwsBriviNexFragment : BaseFragment<BriviNexSubscription>(), PortfolioScreen, RootContainerActivity.RootFragmentCallbacks {

    /**
     * Summary text views, filled only by updateSummary through the setSummaryValue extension.
     */
    private var primaryValueView: TextView? = null
    private var secondaryValueView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: BriviNexAdapter? = null
    private var progressView: View? = null
    private var emptyTextView: TextView? = null
    private var gridLayout: GridLayout? = null
    private var noticeView: TextView? = null

    /**
     * Keys of records whose logo has already been requested. onRecordUpdated checks it before
     * requesting, while loadLogos requests without checking and then marks the key.
     */
    private val loadedLogos = hashMapOf<String, Boolean>()
    /**
     * extraData is ignored, so a subscription depends only on its key.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BriviNexSubscription {
        return BriviNexSubscription(key)
    }

    /**
     * Redraws the changed row first, then requests a logo only for security types that support one
     * and only the first time its key is seen.
     */
    override fun onRecordUpdated(record: Record) {
        adapter?.refreshRecord(record)
        // A key missing from the map counts as false, so the first update for each key triggers
        // the request.
        if (StringUtils.supportsCompanyLogo(record.getSecType()) && !Logger.valueOr(loadedLogos[record.getKey()], false)) {
            CompanyLogoManager.getInstance().requestLogo(record, BaseBriviNexFragment.LOGO_TYPE)
            loadedLogos[record.getKey()] = true
        }
    }

    override fun getTitle(): String? = ""

    /**
     * FYI and trade callbacks are registered under the "TP" key only when FYI is enabled and a
     * registration object exists; otherwise showing the page registers nothing.
     */
    override fun onPageShown() {
        if (FeaturesHelper.instance().isFyiEnabled()) {
            BaseClient.getInstance().getFyiRegistration()?.register("TP", rootContainerListener)
        }
    }

    override fun onPageReset() {
    }

    override fun onCreateGuarded(bundle: Bundle?) {
    }

    /**
     * The subscription must exist before setupViews, because setupViews casts it to
     * PortfolioBaseSubscription for the adapter.
     */
    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        getOrCreateSubscription()
        val view = inflater.inflate(2131625559, container, false)
        setupViews(view)
        return view
    }

    override fun getColumnsConfig(): PortfolioBaseSubscription.SelectionListener? = null

    override fun isSearchEnabled(): Boolean = false

    /**
     * Listeners are detached before the base class runs, so no logo or recurring-investment
     * callback reaches this fragment after that point.
     */
    override fun onPostCreate() {
        CompanyLogoManager.getInstance().removeListener(logoListener)
        RecurringInvestmentManager.instance().removeListener(refreshRunnable)
        super.onPostCreate()
    }

    /**
     * Listeners are attached after the base restore, and then a layout manager is installed if the
     * list has none.
     */
    override fun onRestoreHook() {
        super.onRestoreHook()
        CompanyLogoManager.getInstance().addListener(logoListener)
        RecurringInvestmentManager.instance().addListener(refreshRunnable)
        updateLayoutManager()
    }

    /**
     * The adapter is detached from the RecyclerView before the view reference is dropped, so the
     * list stops pointing at the old adapter.
     */
    override fun clearRootView() {
        super.clearRootView()
        adapter = null
        recyclerView?.adapter = null
        recyclerView = null
        progressView = null
        emptyTextView = null
        gridLayout = null
        noticeView = null
    }

    /**
     * Any finished logo download redraws the whole list, because the callback does not say which
     * row changed.
     */
    private val logoListener = BaseRemoteFileDownloader.LogoDownloadListener { _, _ -> adapter?.notifyDataSetChanged() }

    /**
     * Recurring-investment updates can come from any thread. The rebuild is posted to the UI
     * thread and skipped once the fragment has no host activity.
     */
    private val refreshRunnable = UpdateListener { BaseTwsPlatform.runOnUiThread { if (hostActivity != null) populateToolbox() } }

    /**
     * Copies the list so the background task works on a snapshot that later changes to the
     * caller's list cannot touch. If StartupManager has no instance, no logos are requested.
     */
    private fun loadLogos(records: List<Record>) {
        val recordsCopy = arrayListOf<Record>()
        recordsCopy.addAll(records)
        StartupManager.getInstance()?.execute {
            recordsCopy.filter { StringUtils.supportsCompanyLogo(it.getSecType()) }.forEach {
                CompanyLogoManager.getInstance().requestLogo(it, BaseBriviNexFragment.LOGO_TYPE)
                loadedLogos[it.getKey()] = true
            }
        }
    }

    /**
     * Both callbacks hop to the main thread and drop the event if the fragment is no longer
     * attached, because the notice view belongs to the UI.
     */
    private val rootContainerListener = object : AnalyticsTracker.TradeListener {
        override fun accept(conf: Confirmation) {
            BaseUIUtil.runOnMainThread {
                if (hostActivity != null)
                    showConfirmation(conf)
            }
        }

        override fun onFyiItem(type: FyiItem) {
            BaseUIUtil.runOnMainThread {
                if (hostActivity != null)
                    showMessage(type)
            }
        }
    }

    /**
     * Without an activity this logs and returns early, so every view field stays null and later
     * calls that use ?. do nothing.
     */
    private fun setupViews(view: View) {
        val activity = activity ?: run { logger().err("FragmentActivity was null inside ${this.fragmentName()}"); return }

        view.findViewById<View>(2131431197).setOnClickListener {
            startActivity(IntentUtils.settingsIntent(activity))
        }

        recyclerView = view.findViewById(2131430961)

        val isTablet = BaseUIUtil.isTablet()
        val isPortraitMode = ScreenMetrics.isPortrait(activity)

        progressView = view.findViewById(2131430960)
        emptyTextView = view.findViewById(2131430959)
        // No item animator, so notifyDataSetChanged redraws rows without animation.
        recyclerView?.setHasFixedSize(true)
        recyclerView?.itemAnimator = null

        // Tapping a row opens contract details for that record.
        adapter = BriviNexAdapter(getOrCreateSubscription() as PortfolioBaseSubscription, requireContext()).also { adapter ->
            adapter.setOnRecordClickListener { _, rec, _ -> openContractDetails(rec as Record) }
        }

        recyclerView?.adapter = adapter

        // Two columns for a landscape tablet or a portrait phone, four otherwise. For example, a
        // portrait tablet or a landscape phone gets 4.
        gridLayout = view.findViewById<GridLayout>(2131431774)?.apply {
            columnCount = if ((isTablet && !isPortraitMode) || (!isTablet && isPortraitMode)) 2 else 4
        }

        // Must run after gridLayout is assigned, since populateToolbox adds its tiles to that
        // field.
        populateToolbox()

        primaryValueView = view.findViewById(2131428684)
        secondaryValueView = view.findViewById(2131428686)

        noticeView = view.findViewById(2131431816)

    }

    /**
     * Runs only while the list exists and has no layout manager yet, so a later call does not
     * replace one that is already set.
     */
    private fun updateLayoutManager() {
        if (recyclerView != null && recyclerView?.layoutManager == null) {
            val isTablet = BaseUIUtil.isTablet()
            val isPortraitMode = ScreenMetrics.isPortrait(activity)
            recyclerView?.also {
                // On a landscape tablet the column count comes from the parent's measured width.
                // With colWidth 100, colGap 10 and width 1080, 1080 / 120 = 9 columns and
                // maxItemCount 18, which gives two rows. Integer division drops any remainder.
                val listlayoutManager = if (isTablet && !isPortraitMode) {
                    val colWidth = resources.getDimensionPixelSize(2131166974)
                    val colGap = resources.getDimensionPixelSize(2131166973)

                    // If the parent is not a ViewGroup, the whole method returns without a layout
                    // manager, and the next call tries again.
                    val parent = recyclerView?.parent as? ViewGroup ?: return

                    val columnsCount = parent.measuredWidth / (colWidth + 2 * colGap)

                    adapter?.maxItemCount = columnsCount * 2
                    adapter?.notifyDataSetChanged()

                    GridLayoutManager(activity, columnsCount)
                } else {
                    // Every other device gets a single horizontal row with no item cap.
                    adapter?.maxItemCount = null
                    adapter?.notifyDataSetChanged()
                    LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                }
                it.layoutManager = listlayoutManager
            }
        }
    }

    /**
     * Clears the grid and rebuilds every tile, so repeated calls do not duplicate tiles. It is
     * called during setup and on each recurring-investment update.
     */
    fun populateToolbox() {
        gridLayout?.removeAllViews()

        ToolboxToolType.tools().forEach { toolType ->
            val quickLinkView = layoutInflater.inflate(when (toolType) {
                ToolboxToolType.BUY -> 2131625563
                ToolboxToolType.SELL -> 2131625564
                else -> 2131625565
            }, gridLayout, false)

            quickLinkView.findViewById<TextView>(2131431637)?.also { view ->
                if (toolType.getString() != null) {
                    view.text = toolType.getString()
                }
                view.maxLines = toolType.maxLines()
            }

            // The icon is set only when the tool supplies one.
            toolType.getIconRes()?.let { icon ->
                quickLinkView.findViewById<ImageView>(2131429582)?.setImageResource(icon)
            }

            // The "new" badge is hidden with GONE, so it takes no space when absent.
            quickLinkView.findViewById<View>(2131430351)?.also { view ->
                view.visibility = if (toolType.showNewLabel()) View.VISIBLE else View.GONE
            }

            quickLinkView.setOnClickListener { view ->
                val context = view.context
                launchToolboxTool(context, toolType)
            }
            gridLayout?.addView(quickLinkView)
        }
    }

    /**
     * The when covers every tool and gives back each branch's value. EVENT_TRADER ends in Unit so
     * its result type matches the others.
     */
    private fun launchToolboxTool(context: Context, toolType: ToolboxToolType) = when (toolType) {
        ToolboxToolType.BUY -> openTradeTicket('B')
        ToolboxToolType.SELL -> openTradeTicket('S')
        ToolboxToolType.OPTION_CHAIN -> {
            // The option chain opens without adding to the wizard (DO_NOT_ADD), while the wizard
            // below opens with REPLACE_OPTION_CHAIN.
            IntentFactory.optionChainIntent(requireActivity()).apply {
                putExtra("no_collapse", "true")
                putExtra("atws.intent.option.wizard.mode", OptionsWizardMode.DO_NOT_ADD.id)
            }.also {
                startActivity(it)
            }
        }
        ToolboxToolType.OPTION_WIZARD -> {
            IntentFactory.optionWizardIntent(requireActivity(), ResourceStrings.getString(2132085742)).apply {
                putExtra("no_collapse", "true")
                putExtra("atws.intent.option.wizard.mode", OptionsWizardMode.REPLACE_OPTION_CHAIN.id)
            }.also {
                startActivity(it)
            }
        }
        ToolboxToolType.STOCK_SCANNER -> {
            startActivity(AScannerType.STOCK_SCANNER.intentToOpenScreen(requireContext(), null))
        }
        ToolboxToolType.ADVANCED_SCANNER -> {
            startActivity(AScannerType.CCP_SCANNER.intentToOpenScreen(requireContext(), null))
        }
        ToolboxToolType.ADVANCED_SCREENER -> {
            startActivity(AScannerType.SCREENER.intentToOpenScreen(requireContext(), null))
        }
        ToolboxToolType.EVENT_CALENDAR -> {
            CalendarActivity.start(requireContext())
        }
        ToolboxToolType.BOOK_TRADER -> {
            // The book trader search offers these six security types as choices, while validTypes,
            // built from the default types, limits what can be picked.
            val intentArray = arrayOf(SecurityType.STOCK.toString(),
                    SecurityType.OPTION.toString(),
                    SecurityType.FUTURE.toString(),
                    SecurityType.FUTURE_OPTION.toString(),
                    SecurityType.WARRANT.toString(),
                    SecurityType.FOREX.toString())

            val validTypes = SecurityType.joinTypeCodes(SecurityType.getDefaultTypes())

            IntentUtils.searchIntent(requireActivity(), intentArray, validTypes, RedirectTarget.BOOK_TRADER, OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION).apply {
                putExtra("no_collapse", "true")
            }.also {
                startActivity(it)
            }
        }

        ToolboxToolType.RECURRING_INVESTMENT -> HelpLauncher.openWebApp(context, RecurringInvestmentManager.webAppUrl())

        ToolboxToolType.EVENT_TRADER -> {
            // The combo intent takes priority. If neither event-trader flag is set, the tile does
            // nothing.
            if (FeaturesHelper.instance().eventTraderInCombo()) {
                ServiceLocator.getComboIntentFactory().createIntent(context).also {
                    startActivity(it)
                }
            } else if (FeaturesHelper.instance().eventTraderInBrowser()) {
                HelpLauncher.openWebApp(context, SsoServer.eventTraderUrl())
            }
            Unit
        }

        ToolboxToolType.TAX_OPTIMIZER -> launchTaxOptimizer()

        ToolboxToolType.CRYPTO_PLUS -> HelpLauncher.openWebApp(context, SsoServer.CRYPTO_PLUS)

        ToolboxToolType.CONNECTIONS -> openRelatedContracts()

        ToolboxToolType.IPO_SUBSCRIPTIONS -> HelpLauncher.openWebApp(context, SsoServer.IPO_SUBSCRIPTIONS)

        ToolboxToolType.ASK_IBOT -> BotLauncher.launch(context)

        ToolboxToolType.TRADING_ASSISTANT -> {
            startActivity(Intent(context, MtaActivity::class.java))
        }

        ToolboxToolType.TRADING_SETTINGS -> TradingSettingsActivity.start(requireActivity() as BaseActivity, ResourceStrings.getString(2132086138))

        // Shows the "mobile_trade" dialog. This cast fails if the fragment is detached, since
        // activity is then null.
        ToolboxToolType.IA_PORTFOLIOS -> ServiceLocator.getFragmentHelper().showFragmentDialog(activity as FragmentActivity, "mobile_trade")
    }

    /**
     * Goes through ActivityResultHandler.runWithContext with a ColumnSpec callback, and does
     * nothing when the fragment has no activity.
     */
    private fun launchTaxOptimizer() {
        activity?.let { ActivityResultHandler.runWithContext(it, ColumnSpec { context: Context -> launchTaxOptimizerApp(context) }) }
    }

    private fun launchTaxOptimizerApp(context: Context) {
        // The search offers stock, option and bond, while the selectable types come from the stock
        // type list.
        val intentArray = arrayOf(SecurityType.STOCK.toString(), SecurityType.OPTION.toString(), SecurityType.BOND.toString())
        val validTypes = SecurityType.joinTypeCodes(SecurityType.getStockTypes())
        context.startActivity(IntentUtils.searchIntent(context, intentArray, validTypes, RedirectTarget.TAX_OPTIMIZER, OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION))
    }

    /**
     * Opens a contract search that leads to the related tab of contract details, with no contract
     * preselected.
     */
    private fun openRelatedContracts() {
        val context = requireContext()

        context.startActivity(IntentUtils.searchIntentForContractDetailsWithTab(
                context,
                null,
                false,
                ContractDetails4TabDescriptor.related.code(),
                OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION))
    }

    /**
     * side is 'B' for buy or 'S' for sell. The order ticket opens through the same runWithContext
     * path as the tax optimizer.
     */
    private fun openTradeTicket(side: Char) {
        activity?.let { ActivityResultHandler.runWithContext(it, ColumnSpec { context: Context -> launchTradeTicket(side, context) }) }
    }

    private fun launchTradeTicket(side: Char, context: Context) {
        context.startActivity(IntentUtils.orderEntryIntent(context, side, null, false, OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION))
    }

    /**
     * Pulls the current records from the subscription, updates the progress view, queues logo
     * requests, and redraws the list.
     */
    fun refreshView() {
        val list = getOrCreateSubscription2().getRecords()
        setEmptyVisibility(list.size)
        loadLogos(list)
        adapter?.notifyDataSetChanged()
    }

    /**
     * progressView is shown when count is non-zero and hidden when the list is empty.
     */
    private fun setEmptyVisibility(count: Int) {
        BaseUIUtil.setVisible(progressView, count != 0)
    }

    /**
     * If the partition or its summary is null, the views keep their previous values.
     */
    fun updateSummary(partition: Partition?) {
        val summary = partition?.getSummary()
        if (summary != null) {
            primaryValueView.setSummaryValue(summary.getPrimaryValue())
            secondaryValueView.setSummaryValue(summary.getSecondaryValue())
        }
    }

    /**
     * Text and color both come from the same raw value, and a null view is skipped.
     */
    private fun TextView?.setSummaryValue(value: String?) {
        this?.text = StringUtils.formatValue(value)
        this?.setTextColor(BaseUIUtil.getValueColor(value, this@TwsBriviNexFragment.context))
    }

    /**
     * The list is refreshed only once a subscription exists; otherwise only the text changes.
     */
    fun showEmptyMessage() {
        emptyTextView?.text = ResourceStrings.getString(2132084981)

        if (getSubscription() != null) {
            refreshView()
        }
    }

    fun showErrorMessage() {
        emptyTextView?.text = ResourceStrings.getString(2132085550)

        if (getSubscription() != null) {
            refreshView()
        }
    }

    /**
     * Uses the plural format when the confirmation covers several items, with the target's name as
     * the argument. If noticeView is null it returns Unit and shows nothing.
     */
    private fun showConfirmation(conf: Confirmation) = noticeView?.run {
        visibility = View.VISIBLE
        text = ResourceStrings.format(if (conf.isMultiple()) 2132083862 else 2132083861, conf.getTarget().getName())
        setOnClickListener {
            openNotificationSettings()
        }
    } ?: Unit

    /**
     * Shows the FYI text in the same notice view, which replaces any confirmation shown there.
     */
    private fun showMessage(type: FyiItem) = noticeView?.run {
        visibility = View.VISIBLE
        text = type.getText()
        setOnClickListener {
            openNotificationSettings()
        }
    } ?: Unit

    /**
     * Uses the "TP" screen name, the same key that onPageShown registers with.
     */
    fun openNotificationSettings() {
        SettingsActivity.openSettingsScreen(requireActivity(), SettingScreen.NOTIFICATION, ScreenNames.forScreen("TP"))
    }

    /**
     * Builds a Contract from the record's id, symbol and security type, with source "BriviNex",
     * and passes it to the contract details activity under the extra key.
     */
    private fun openContractDetails(rec: Record) {
        val activity = requireActivity()
        val contract = Contract(rec.getContractId())
        contract.setSymbol(rec.getSymbol())
        contract.setSecType(rec.getSecType())
        contract.setSource("BriviNex")
        val intent = Intent(activity, ServiceLocator.getActivityProvider().getContractDetailsActivity())
        val data = ContractDetailsData(contract)
        intent.putExtra("atws.contractdetails.data", data)
        activity.startActivity(intent)
    }

    companion object
}

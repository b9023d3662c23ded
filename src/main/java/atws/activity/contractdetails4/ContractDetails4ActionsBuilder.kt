/*
 * Builds the ordered list of page-configuration menu entries for the contract details screen, and
 * holds the handlers those entries run, plus public entry points for price alerts and section
 * editing. buildPageConfigs reads the fragment's record, its optional second-leg record, the main
 * contract model and the current tab. It adds action entries gated by feature and contract checks,
 * separators, and switches bound to PersistentSettings. Each entry's Runnable captures the
 * activity and records at build time and calls a private helper that starts an activity, flips a
 * setting or sends a local broadcast. The three price-alert methods all end in startPriceAlert.
 */
package atws.activity.contractdetails4

import atws.app.R
import alerts.AlertTriggerMethod
import alerts.ConditionType
import android.app.Activity
import android.content.Intent
import android.view.Gravity
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.activity.sydalio.WebAppColumnsChooserActivity
import atws.activity.contractdetails.ActivityNavigator
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.contractdetails4.config.ContractDetails4TabDescriptor
import atws.app.TwsApp
import atws.shared.activity.alerts.AlertConditionWrapper
import atws.shared.activity.alerts.AlertDataParcel
import atws.shared.activity.alerts.AlertTitles
import atws.shared.activity.configmenu.PageConfigContext
import atws.shared.activity.configmenu.PageConfigContext.PageConfigType
import atws.shared.activity.orders.OrderUtils
import atws.shared.chart.ChartUtils
import atws.shared.control.AEventSide
import atws.shared.persistent.PersistentSettings
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.recurringinvestment.RecurringInvestmentRow
import atws.shared.transactionhistory.TransactionHistoryIntentBuilder
import atws.shared.transactionhistory.TransactionHistoryMode
import atws.shared.transactionhistory.TransactionHistoryPageType
import atws.shared.ui.table.BaseLayoutManager
import atws.shared.util.RecordUtils
import atws.shared.util.RequestCodes
import atws.util.AppUiUtil
import column.WebAppColumnsDescriptorWrapper
import alerts.AccountProvider
import contractdetails.ContractDetailsData
import control.ControlRegistry
import control.EventContractData
import control.Record
import app.navigation.ServiceLocator
import portfolio.PositionUtils
import resources.ResourceStrings
import app.contract.SecurityType
import telemetry.AlertsTelemetryManager
import utils.FeaturesHelper

object ContractDetails4ActionsBuilder {

    /**
     * Returns an empty list when the fragment has no activity or no record. Otherwise entries keep
     * a fixed order: position actions, a padded separator, layout and customization actions, the
     * buy/sell switch, a separator, an optional quick-order switch with its own separator, and an
     * optional legacy link at the end.
     */
    @JvmStatic
    fun buildPageConfigs(fragment: ContractDetailsFragment4): List<PageConfigContext> {
        val activity = fragment.activity ?: return emptyList()
        val record = fragment.record ?: return emptyList()
        val secType = record.secTypeObj()
        val mainCdData = fragment.mainContract()

        val result = mutableListOf<PageConfigContext>()

        // The main record goes first, so its close-position entry comes before the second leg's. A
        // record that fails the tax-optimizer check gets no entry, so this block can add zero, one
        // or two entries.
        val configsRecords = mutableListOf(record)
        fragment.leg2Record?.apply {
            configsRecords.add(this)
        }
        configsRecords.forEach {
            if (OrderUtils.isTaxOptimizerAvailable(it)) {
                // The entry is enabled for unrestricted records; a restricted record is enabled
                // only when the close-restricted-position feature allows it.
                result.add(
                    PageConfigContext(
                        buildAlertDescription(activity, it, AEventSide.side(EventContractData.Side.fromKey(it.sideCode()))),
                        PageConfigType.ACTION,
                        Runnable { openRecordDetails(it, fragment, activity, mainCdData) },
                        null,
                        !it.isRestricted() || FeaturesHelper.instance().isCloseRestrictedPositionAllowed(),
                        "ClosePosition",
                        R.drawable.vd_close_position,
                        false
                    ).apply {
                        setTextColorAttr(R.attr.blueForeground)
                    }
                )
            }
        }

        // Both the underlying check and the record check must pass before the exit strategy entry
        // is added.
        if (PositionUtils.isUnderlyingSupported(record.underlying()) && PositionUtils.supportsLorreVik(record)) {
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.EXIT_STRATEGY),
                    PageConfigType.ACTION,
                    Runnable { openLorreVik(fragment, record, mainCdData) },
                    null,
                    "LorreVik",
                    R.drawable.vd_exit_strategy
                )
            )
        }
        if (PositionUtils.canExerciseOrLapse(record)) {
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.EXERCISE_LAPSE),
                    PageConfigType.ACTION,
                    Runnable { openExercise(fragment, record) },
                    null,
                    "ExerciseLapse",
                    R.drawable.vd_exercise_lapse
                )
            )
        }
        // Transaction history is the only position action added without any condition.
        result.add(
            PageConfigContext(
                ResourceStrings.getString(R.string.TRANSACTION_HISTORY),
                PageConfigType.ACTION,
                Runnable { launchTransactionHistory(mainCdData, record, activity) },
                null,
                "TransactionHistory",
                R.drawable.vd_transaction_history
            )
        )
        if (RecurringInvestmentManager.instance().isEnabled() && record.isRecurringInvestmentAllowed()) {
            // A found row changes four things: the title, the active flag, the subtitle, and
            // whether the handler opens the existing plan or a new one. The lookup runs once here,
            // so a plan created later is not reflected until the list is rebuilt.
            val dca = RecurringInvestmentManager.instance().findRow(record.contractInfo().conid())
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(if (dca != null) R.string.RECURRING_INVESTMENT else R.string.SET_UP_RECURRING_INVESTMENT),
                    PageConfigType.ACTION,
                    Runnable { openRecurringInvestment(dca, activity, record) },
                    null,
                    "RecurringInvestment",
                    R.drawable.vd_recurring_inv
                ).apply {
                    if (dca != null) {
                        setActive(true)
                        setSubtitle(RecurringInvestmentManager.describe(dca))
                    }
                }
            )
        }
        result.add(
            PageConfigContext(PageConfigType.SEPARATOR).apply {
                setFullWidth(true)
                setPadded(true)
            }
        )

        val currDescriptor = fragment.currentTab()

        // The chart settings entry appears only if the chart is supported for the main record and
        // the tab shown when the list is built contains the CHART section.
        if (this.canShowChart(mainCdData, currDescriptor)) {
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.CHART_SETTINGS),
                    PageConfigType.ACTION,
                    Runnable { showChartSettingsDialog(activity) },
                    null,
                    "ChartSettings",
                    R.drawable.vd_chart_settings
                )
            )
        }

        result.add(
            PageConfigContext(
                ResourceStrings.getString(R.string.PAGE_CFG_SECTIONS),
                PageConfigType.ACTION,
                Runnable { openTabEditor(activity) },
                null,
                "Sections",
                R.drawable.vd_sections
            )
        )

        // This check always uses the quote tab, whatever tab is currently shown.
        if (ContractDetails4SectionDescriptor.FUNDAMENTALS_MAIN.sectionAllowed(mainCdData.record(), ContractDetails4TabDescriptor.quote)) {
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.CUSTOMIZE_QUOTES),
                    PageConfigType.ACTION,
                    Runnable { openFundamentalsCustomizer(activity) },
                    null,
                    "CustomizeQuotes",
                    R.drawable.vd_customize_quotes
                )
            )
        }

        if (ContractDetails4TabDescriptor.company.canShowTab(mainCdData)) {
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.CUSTOMIZE_COMPANY),
                    PageConfigType.ACTION,
                    Runnable { openCompanyCustomizer(activity) },
                    null,
                    "CustomizeCompany",
                    R.drawable.vd_customize_company
                )
            )
        }

        if (WebAppColumnsDescriptorWrapper.isSupported(secType)) {
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.SECTIONS),
                    PageConfigType.ACTION,
                    Runnable { openColumnsCustomizer(activity, secType) },
                    null,
                    "Sections",
                    R.drawable.vd_customize_columns
                )
            )
        }

        if (!record.isRestricted()) {
            // The switch's state is read once when the list is built; the handler flips the stored
            // value rather than setting it from this snapshot.
            val enabled = PersistentSettings.instance.isTradeButtonSellBuy
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.CD_BUTTONS_ORDER_BUY_SELL),
                    PageConfigType.SWITCH,
                    Runnable { toggleBuySellButtons() },
                    enabled,
                    null
                )
            )
        }

        result.add(
            PageConfigContext(PageConfigType.SEPARATOR).apply {
                setFullWidth(true)
            }
        )

        // Shown only when the record has a symbol match and either legacy-chain setting is on. The
        // switch itself reflects only isShowLegacyOptionChains, so it can appear off while the
        // entry is still listed.
        if (RecordUtils.hasSymbolMatch(record)
            && (PersistentSettings.instance.isShowLegacyOptionChains
                    || PersistentSettings.instance.isSwitchToLegacyOptionsChainEnabled())) {
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.QUICK_ORDER),
                    PageConfigType.SWITCH,
                    Runnable { toggleQuickOrder() },
                    PersistentSettings.instance.isShowLegacyOptionChains,
                    null
                )
            )
            result.add(PageConfigContext(PageConfigType.SEPARATOR))
        }

        // The legacy link is offered when the main model is inactive or the new contract details
        // feature is off, and it is aligned to the end.
        if (!mainCdData.isActive || !FeaturesHelper.instance().isNewContractDetailsEnabled()) {
            result.add(
                PageConfigContext(
                    ResourceStrings.getString(R.string.CD_CONTACT_LEGACY_SUPPORT),
                    PageConfigType.ACTION,
                    Runnable { revertToLegacy(activity) },
                    null,
                    "RevertToLegacy",
                    true,
                    false
                ).apply {
                    setGravity(Gravity.END)
                }
            )
        }

        return result
    }

    /**
     * Returns false without consulting the tab when the chart is unsupported; otherwise it checks
     * whether the tab's sections for this model include CHART.
     */
    private fun canShowChart(
        mainCdData: ContractDetailsModel,
        currDescriptor: ContractDetails4TabDescriptor
    ): Boolean {
        return if (ChartUtils.isChartSupported(mainCdData.record())){
            val sections = currDescriptor.getSections(mainCdData)
            sections.contains(ContractDetails4SectionDescriptor.CHART)
        } else false
    }

    /**
     * Produces the close-entry label: the CLOSE_BUTTON text, a space, then a ticket description.
     * With a side and the new contract details feature on, the description is TICKET_TITLE with
     * the underlying and the side's display name. Otherwise it is the closing-option or
     * option-position string with the underlying.
     */
    private fun buildAlertDescription(
        activity: Activity,
        record: Record,
        side: AEventSide?
    ): String {
        val underlying =
            AppUiUtil.maskIfPrivate(activity, record.underlying())
        val event =
            if (side != null && FeaturesHelper.instance().isNewContractDetailsEnabled()) {
                ResourceStrings.getFormattedString(
                    R.string.TICKET_TITLE,
                    underlying,
                    ResourceStrings.getString(side.displayName)
                )
            } else {
                ResourceStrings.getFormattedString(
                    if (PositionUtils.isClosingOption(record)) R.string.TICKET_FOR_CLOSING_OPTION_POSITION
                    else R.string.TICKET_FOR_OPTION_POSITION,
                    AppUiUtil.maskIfPrivate(activity, underlying)
                )
            }
        return ResourceStrings.getString(R.string.CLOSE_BUTTON) + " " + event
    }

    private fun revertToLegacy(activity: FragmentActivity) {
        switchToLegacyUi(activity)
    }

    /**
     * Inverts the stored flag; the quick-order switch built above shows this same flag.
     */
    private fun toggleQuickOrder() {
        PersistentSettings.instance.isShowLegacyOptionChains =
            !PersistentSettings.instance.isShowLegacyOptionChains
    }

    /**
     * Saves the inverted setting first, then sends the local broadcast, so receivers that re-read
     * the setting see the new value.
     */
    private fun toggleBuySellButtons() {
        PersistentSettings.instance.setTradeButtonSellBuy(!PersistentSettings.instance.isTradeButtonSellBuy)
        LocalBroadcastManager.getInstance(TwsApp.instance().applicationContext).sendBroadcast(Intent("BUYSELL_BUTTONS_ORDER_CHANGES"))
    }

    private fun openColumnsCustomizer(activity: FragmentActivity, secType: SecurityType) {
        showColumnsChooser(activity, secType.code())
    }

    private fun openCompanyCustomizer(activity: FragmentActivity) {
        openSectionEditor(activity, R.string.CUSTOMIZE_COMPANY, ContractDetails4SectionDescriptor.FUNDAMENTALS_COMPANY)
    }

    private fun openFundamentalsCustomizer(activity: FragmentActivity) {
        openSectionEditor(activity, R.string.CUSTOMIZE_QUOTES, ContractDetails4SectionDescriptor.FUNDAMENTALS_MAIN)
    }

    /**
     * Opens the columns chooser with the market data panel layout for the security type code,
     * titled with the SECTIONS string.
     */
    private fun showColumnsChooser(activity: Activity, secType: String) {
        WebAppColumnsChooserActivity.startWithSecTypeAndTitle(
            activity,
            BaseLayoutManager.marketDataPanelLayout(secType),
            secType,
            ResourceStrings.getString(R.string.SECTIONS)
        )
    }

    private fun showChartSettingsDialog(activity: FragmentActivity) {
        activity.showDialog(40)
    }

    /**
     * With an existing row, it opens that plan by its id and conid; with null, it starts a new
     * plan for the record's conid.
     */
    private fun openRecurringInvestment(
        dca: RecurringInvestmentRow?,
        activity: FragmentActivity,
        record: Record
    ) {
        if (dca != null) {
            RecurringInvestmentManager.openExisting(activity, dca.id(), dca.conid())
        } else {
            RecurringInvestmentManager.openNew(activity, record.contractInfo().conid())
        }
    }

    private fun launchTransactionHistory(
        mainCdData: ContractDetailsModel,
        record: Record,
        activity: FragmentActivity
    ) {
        openTransactionHistory(mainCdData, record, activity)
    }

    /**
     * The activity is re-read when the entry is tapped, and nothing happens if the fragment has
     * been detached since the list was built.
     */
    private fun openExercise(fragment: ContractDetailsFragment4, record: Record) {
        fragment.activity?.let { activity ->
            ServiceLocator.engine().exerciseOption(activity, record.exerciseInfo())
        }
    }

    private fun openLorreVik(
        fragment: ContractDetailsFragment4,
        record: Record,
        mainCdData: ContractDetailsModel
    ) {
        // The request comes from the main contract model even when the record is a second leg.
        val request = mainCdData.request
        // The exit-strategy screen reads no exit strategy of the position (nothing reads
        // ActivityNavigator.EXTRA_EXIT_STRATEGY), so none is passed.
        ActivityNavigator.startLorreVik(fragment, record, request, null)
    }

    /**
     * Stores the legacy preference and marks the execution filter for reload before relaunching.
     * The activity must be a ContractDetailsActivity4, or the cast throws.
     */
    private fun switchToLegacyUi(activity: Activity) {
        PersistentSettings.instance.setShowLegacyContractDetails(true)
        ControlRegistry.getInstance().getOrCreateExecutionFilter().setReloadRequired(true)
        (activity as ContractDetailsActivity4).apply {
            launchStandaloneActivity()
        }
    }

    /**
     * The checks run in order: event-contract trading first, then the order-unavailable screen
     * when the order feature is disabled, and order entry only when neither applies.
     */
    private fun openRecordDetails(
        it: Record,
        fragment: ContractDetailsFragment4,
        activity: FragmentActivity,
        d1: ContractDetailsModel
    ) {
        if (OrderUtils.isEventContractEnabled(it)) {
            ActivityNavigator.startEventTrading(
                fragment,
                it,
                ContractDetailsData.fromRecord(it),
                true
            )
        } else if (OrderUtils.isFeatureDisabledForOrder(it)) {
            ActivityNavigator.showOrderUnavailable(
                activity,
                it.contractInfo().conid(),
                true
            )
        } else {
            ActivityNavigator.startOrderEntry(
                fragment,
                it,
                null,
                d1.request,
                'B',
                true
            )
        }
    }


    /**
     * The alert title comes from the model's title, not from the record's description as in
     * startPriceAlertFromRecord.
     */
    @JvmStatic
    fun startPriceAlertFromData(activity: Activity, cdData: ContractDetailsModel, source: String?) {
        val contractTitle = AlertTitles.build(
            cdData.title, cdData.record().subDescription(), cdData.record().extraDescription()
        )
        val record = cdData.record()
        startPriceAlert(activity, contractTitle, record, source)
    }

    @JvmStatic
    fun startPriceAlertFromRecord(activity: Activity, record: Record, source: String?) {
        val title = AlertTitles.build(
            record.description(), record.subDescription(), record.extraDescription())
        startPriceAlert(activity, title, record, source)
    }

    /**
     * Creates one active price condition using "<=" on the record's conid and exchange. OPTION and
     * FUTURE_OPTION records trigger on bid/ask; every other type triggers on last price. The
     * resulting intent is marked transparent and started from the given activity.
     */
    @JvmStatic
    fun startPriceAlert(activity: Activity, title: String?, record: Record, source: String?) {
        val alertCondition = AccountProvider.AlertConditionItem().apply {
            conditionType(ConditionType.CONDITION_PRICE.key())
            conidEx(record.conidExchangeString())
            contractDescription(title)
            comparison("<=")
            val secType = record.secTypeObj()
            // bid/ask trigger for options, last price for everything else
            val trigger = if (secType != SecurityType.OPTION && secType != SecurityType.FUTURE_OPTION) AlertTriggerMethod.LAST else AlertTriggerMethod.BID_ASK
            triggerMethod(trigger.key())
        }
        val conditions = ArrayList<AlertConditionWrapper>().apply {
            add(AlertConditionWrapper(alertCondition))
        }

        ServiceLocator.getAlertIntentFactory()
            .createAlertIntent(
                activity,
                AlertDataParcel.AlertModelBuilder()
                    .conditions(conditions)
                    .conidEx(record.conidExchangeString())
                    .active(true)
                    .source(source)
                    .actionType(AlertsTelemetryManager.ActionType.Create.apiKey)
                    .build()
            )
            .apply {
                putExtra("atws.activity.transparent", true)
                activity.startActivity(this)
            }
    }


    /**
     * The editor receives the title as a string resource id and the section by its
     * iServerCodeName, not by the descriptor itself.
     */
    fun openSectionEditor(activity: Activity, @StringRes titleId: Int, sectionDescriptor: ContractDetails4SectionDescriptor) {
        activity.startActivity(
            Intent(activity, ContractDetails4WebSectionEditActivity::class.java).apply {
                putExtra("atws.activity.title", titleId)
                putExtra("atws.contractdetails4.tabId", sectionDescriptor.iServerCodeName())
            }
        )
    }

    private fun openTabEditor(activity: FragmentActivity) {
        // The result comes back to the activity's onActivityResult under REQUEST_EDIT_TABS, not to
        // the fragment.
        activity.startActivityForResult(Intent(activity, ContractDetails4TabEditActivity::class.java), RequestCodes.REQUEST_EDIT_TABS)
    }

    /**
     * Opens the trades page in order-management mode, embedded, with filtering off, scoped to the
     * model's request and the record's conid and exchange.
     */
    private fun openTransactionHistory(cdModel: ContractDetailsModel, record: Record, activity: Activity) {
        TransactionHistoryIntentBuilder(TransactionHistoryPageType.TRADES)
            .mode(TransactionHistoryMode.ORDER_MANAGEMENT)
            .contract(cdModel.request)
            .conidEx(record.conidExchangeString())
            .title(cdModel.title)
            .filterEnabled(false)
            .embedded(true)
            .build(activity)
            .apply {
                activity.startActivity(this)
            }
    }
}

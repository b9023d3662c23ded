/*
 * Runs a focused order-edit page that edits one field of an order ticket against the ticket held
 * by the fragment's ImpactOrderSubscription. The fragment's editor type chooses that field. The
 * constructor observes the subscription's rules, ticket and, for a new ticket, status live data,
 * plus the shared OrderEntryViewModel. It builds all field editors into one container and binds an
 * EditorController whose host is EditorCallbacks. Incoming data is applied to every editor, user
 * edits reach handleEditorChange through changeListener, and onEditFinished copies the ticket,
 * writes the edited field and sets it back. OrderEditorDelegate and OrderEditorDataSource let the
 * editors read order state back from this controller.
 */
package atws.impact.orders

import atws.app.R
import app.contract.SecurityType
import account.Account
import android.os.Bundle
import android.view.View
import android.widget.EditText
import atws.shared.activity.orders.BaseOrderEntryDataHolder.ControlType
import atws.shared.activity.orders.CryptoDisplayRule
import atws.shared.activity.orders.MarketHoursFilter
import atws.shared.activity.orders.OrderDataParcelable
import atws.shared.activity.orders.OrderEntryContext
import atws.shared.activity.orders.OrderEntryFieldBase2
import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.OrderEntryViewModel
import atws.shared.activity.orders.OrderLiveData
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.activity.orders.OrderRulesHelper
import atws.shared.activity.orders.OrderUtils
import atws.shared.activity.orders.TouchCallback
import atws.shared.activity.orders.oe2.EditorController
import atws.shared.activity.orders.oe2.EditorSheet
import atws.shared.activity.orders.oe2.MarketHours
import atws.shared.activity.orders.oe2.Oe2EditorType
import atws.shared.orders.preview.OrderPreviewFacade
import atws.shared.ui.component.OrderSliderWidget
import control.LastPriceInfo
import control.OrderSide
import control.Record
import orderbase.OrderEntryDataHost
import editor.EditorIntentData
import editor.EditorRequest
import editor.EditorValueSource
import orderbase.OrderDataHolder
import java.util.function.Predicate
import messages.InvalidDataException
import orders.AbstractOrderData
import orders.OrderAvailability
import orders.OrderParamValue
import orders.OrderDestination
import orders.OrderRequest
import orders.OrderRulesResponse
import orders.OrderTypeToken
import utils.AppUtils
import utils.NumberUtils
import utils.TaggedLogger
import app.orderentry.impact.ImpactOrderSubscription
import app.orderentry.impact.OrderHelper
import app.order.editor.AccountField
import app.order.editor.AdjustedLimitPriceEditor
import app.order.editor.AmountParamItem
import app.order.editor.ImpactOrderParamQty
import app.order.editor.ImpactOrderTypeField
import app.order.editor.ImpactTimeInForceEditor
import app.order.editor.LimitPriceField
import app.order.editor.QuantityAmountSync
import app.order.editor.QuantityParamItem

/**
 * Also serves as the EditorController's dismiss listener; dismiss only logs.
 */
class ImpactFocusedOrderController(
    val fragment: ImpactFocusedOrderEditFragment,
    val rootView: View,
    editorInitData: EditorRequest,
    val intentData: EditorIntentData
) : EditorController.DismissListener {

    companion object {
        /**
         * Template rules that EditorCallbacks.getRulesResponse hands out while the subscription
         * has no rules yet, so that host method never returns null.
         */
        val emptyOrderRules: OrderRulesResponse = OrderRulesResponse.createTemplate()

        /**
         * Drops a destination only when its time in force reports isSupported() as false; a null
         * destination or one without a time in force passes, because the chain then yields null,
         * which is not false.
         */
        val tifFilter: Predicate<OrderDestination?> = Predicate { destination ->
            destination?.getTimeInForce()?.isSupported() != false
        }

        /**
         * Only LIMIT and MARKET pass; null and every other token are rejected, which limits
         * EditorCallbacks.getOrderTypeOptions to those two types.
         */
        val orderTypeFilter: Predicate<OrderTypeToken?> = Predicate { orderType ->
            orderType == OrderTypeToken.LIMIT || orderType == OrderTypeToken.MARKET
        }
    }

    val logger = TaggedLogger("ImpactFocusedOrderController")

    /**
     * Cash-quantity mode, the last modified control and the saved local order id live in this view
     * model obtained for the hosting activity, not in the controller.
     */
    val orderEntryDataHolder: OrderEntryViewModel = OrderEntryViewModel.getInstance(fragment.requireActivity())

    /**
     * Holds every editor built in init, in the order in which they receive rules, values,
     * refreshes and focus clearing; the secondary editor's slot holds null when the security isn't
     * crypto, so each loop uses ?. calls.
     */
    private val editors: ArrayList<OrderDataHolder?> = ArrayList()
    val editorController: EditorController = EditorController(this)

    /**
     * Used by getMarketHoursOptions; it reports hours as disabled and reads the rules and order
     * type live from the subscription and the order type editor on each call.
     */
    val marketHoursFilter: MarketHoursFilter = object : MarketHoursFilter() {
        override fun isHoursEnabled(): Boolean {
            return false
        }

        override fun getRulesResponse(): OrderRulesResponse? {
            return getOrderRules()
        }

        override fun getMarketHoursRules(): OrderAvailability? {
            return getOrderTypeFilter()
        }
    }
    /**
     * Cleared by onOrderRulesLoaded when the rules list unsupported presets; while false, editor
     * changes are dropped with a warning and onEditFinished does nothing.
     */
    private var enabled = true
    /**
     * The single host instance; postLoadingCompleteDataCheck also reads its order type options.
     */
    private val callbacks = EditorCallbacks()
    /**
     * Passed to every editor as its data host.
     */
    val editorDelegate = OrderEditorDelegate()

    /**
     * Handed only to the AdjustedLimitPriceEditor built for crypto records.
     */
    private val dataSource = OrderEditorDataSource()

    /**
     * Set from each incoming ticket and by EditorCallbacks.setMarketHours; onEditFinished writes
     * it as outsideRth when the TIF field is finished.
     */
    private var marketHours = MarketHours.REGULAR

    /**
     * Disabled while a ticket is being applied and after release; otherwise each editor change is
     * checked against enabled before it reaches handleEditorChange.
     */
    private val changeListener: OrderEntryFieldBase2.FlaggedValueListener = (object :
        OrderEntryFieldBase2.FlaggedValueListener() {
        override fun onValueChanged(
            source: Any?,
            value: Any?
        ) {
            if (isEnabled().not()) {
                AppUtils.warn("Change ignored $source|value$value", true)
            } else
                handleEditorChange(source, value)
        }
    })

    /**
     * Quantity editors and the limit price editor report their touches to the ticket's telemetry
     * listener (onUserTouched).
     */
    private val touchedByUserHandler: TouchCallback = (TouchCallback { touchedBy ->
        getSubscription()?.getOrderEditorState()?.onUserTouched(touchedBy)
    })

    /**
     * Given to the limit price editor in setupLimitEditor and forwards to the same onUserTouched
     * call; with no subscription or editor state the touch is dropped.
     */
    private val touchedByPresetHandler: TouchCallback = (TouchCallback { touchedBy ->
        getSubscription()?.getOrderEditorState()?.onUserTouched(touchedBy)
    })

    /**
     * The quantity editor, created and enabled for every security type.
     */
    val mainEditor: QuantityParamItem

    /**
     * The amount editor, created only for a crypto security type and kept in step with the
     * quantity editor through cryptoHandler.
     */
    val secondaryEditor: AmountParamItem?

    var currentEditor: LimitPriceField? = null
        private set

    val accountEditor: AccountField

    val orderTypeEditor: ImpactOrderTypeField

    val tifEditor: ImpactTimeInForceEditor

    /**
     * Makes postLoadingCompleteDataCheck run its order type correction only once per controller.
     */
    private var postLoadingDone = false

    /**
     * Holds the amount (cash-quantity) mode flag: seeded from the ticket's amountMode or the view
     * model, then updated by onExtendedHoursChanged and read by isExtendedHours.
     */
    private var extendedHoursEnabled = false

    /**
     * Built only for crypto, and only after the observers are registered, so every caller reaches
     * it through ?. and it stays null otherwise.
     */
    private var cryptoHandler: QuantityAmountSync? = null

    init {
        // Null without a subscription or order state; in that case none of the observers below are
        // registered.
        val liveData = (fragment.getSubscription() as ImpactOrderSubscription?)?.getOrderState()
        val lifecycleOwner = fragment.viewLifecycleOwner
        // LiveData delivers rules that were already loaded once the lifecycle is active, so rules
        // arriving before or after construction both reach onOrderRulesLoaded.
        liveData?.getRulesData()?.observe(lifecycleOwner) { rulesResponse ->
            onOrderRulesLoaded(editorInitData, rulesResponse)
        }
        val orderTicketLiveData = liveData?.getOrderData()
        // Status responses are followed only when no ticket exists at construction; a page opened
        // on an existing ticket takes its values from the ticket observer alone.
        if (orderTicketLiveData?.value == null && liveData != null)
            liveData.getResponseData()?.observe(lifecycleOwner) { order ->
                onOrderStatusChanged(order?.let { AbstractOrderData.StatusRecordOrderData(it) })
            }

        orderTicketLiveData?.observe(lifecycleOwner) { orderTicket ->
            onOrderTicketChanged(orderTicket)
        }

        // all editors share the same container view
        val quantityView = rootView.findViewById<View>(R.id.order_quantity_group)
        val activity = fragment.activity
        // Each editor finds its own layout, title and hint ids inside the shared container;
        // expansion is off and the order-entry padding is not applied.
        mainEditor = QuantityParamItem(
            editorDelegate, OrderEntryViewBuilder().expandable(false).container(quantityView)
                .listener(changeListener).activity(fragment.activity).withLayout(R.id.order_quantity_layout_impact)
                .withTitle(R.id.order_quantity_header_text).withHint(R.id.smart_pricing_info_button)
                .useOePadding(false)
        )
        mainEditor.setFieldEnabled(true)
        mainEditor.setTouchListener(touchedByUserHandler)

        // Decided once here: the amount editor, the second control-type observer and cryptoHandler
        // all depend on it, so a later change of security type does not add them.
        val isCrypto = isCryptoSecType()
        secondaryEditor = if (isCrypto)
            AmountParamItem(
                editorDelegate, OrderEntryViewBuilder().expandable(false).container(quantityView)
                    .listener(changeListener).activity(fragment.activity).withLayout(R.id.amount_panel_layout_impact)
                    .withTitle(R.id.order_quantity_header_text).withHint(R.id.smart_pricing_info_button)
                    .useOePadding(false)
            ) else null
        secondaryEditor?.setFieldEnabled(true)
        secondaryEditor?.setTouchListener(touchedByUserHandler)

        // The !! requires the quantity group in rootView; currentEditor is still null here, so
        // setupLimitEditor always builds a new editor and assigns it before the list below is
        // filled.
        setupLimitEditor(quantityView!!)

        accountEditor =
            AccountField(
                editorDelegate,
                OrderEntryViewBuilder().expandable(false)
                    .container(quantityView)
                    .listener(changeListener).activity(activity)
                    .withLayout(R.id.order_account_layout_impact).withInput(R.id.order_account_spinner)
                    .withLabel(R.id.order_account_header_text).useOePadding(false)
            )

        orderTypeEditor = OrderTypeFieldControl(
            editorDelegate,
            OrderEntryViewBuilder().expandable(false)
                .container(quantityView).listener(changeListener)
                .withLayout(R.id.order_type_layout_impact).withLabel(R.id.order_type_header_text).useOePadding(false)
                .activity(activity)
        )

        tifEditor = ImpactTimeInForceEditor(
            editorDelegate,
            OrderEntryViewBuilder().container(quantityView).listener(changeListener).activity(activity).useOePadding(false)
        )

        editors.addAll(
            listOf<OrderDataHolder?>(
                mainEditor,
                secondaryEditor,
                currentEditor,
                accountEditor,
                orderTypeEditor,
                tifEditor
            )
        )
        // EditorCallbacks is the host the controller queries for inputs, option lists and values;
        // it is set before init and bindView run.
        editorController.setHost(callbacks)
        editorController.init(editorInitData)
        editorController.bindView(rootView)

        // Prefers the ticket's own amountMode; with no ticket, or no amountMode in it, the view
        // model's cash-quantity mode is used.
        extendedHoursEnabled = getOrderData()?.amountMode() ?: orderEntryDataHolder.isCashQuantityMode()

        orderEntryDataHolder.getCashQuantityModeLiveData().observe(lifecycleOwner) { value ->
            onExtendedHoursChanged(value)
        }
        orderEntryDataHolder.getLastModifiedControlLiveData().observe(lifecycleOwner) { controlType ->
            onControlTypeChanged(controlType)
        }
        // Defaults the last modified control to QUANTITY when nothing is set, so getActiveEditor
        // starts on the quantity editor.
        if (orderEntryDataHolder.getLastModifiedControlLiveData().value == null) {
            orderEntryDataHolder.setLastModifiedControl(ControlType.QUANTITY)
        }
        // Adds a second observer on the same live data, so for crypto every control change runs
        // both onControlTypeChanged and onAmountControlTypeChanged.
        if (isCrypto) {
            orderEntryDataHolder.getLastModifiedControlLiveData().observe(lifecycleOwner) { controlType ->
                onAmountControlTypeChanged(controlType)
            }
            // The !! holds because secondaryEditor is built whenever isCrypto is true.
            cryptoHandler = QuantityAmountSync(mainEditor, secondaryEditor!!, orderTypeEditor, editorDelegate)
        }
    }

    /**
     * Either blocks the page or hands the rules to every editor and opens the requested field.
     */
    private fun onOrderRulesLoaded(
        editorInitData: EditorRequest,
        orderRulesResponse: OrderRulesResponse?
    ) {
        val unsupportedPresets = orderRulesResponse?.rules()?.unsupportedPresets()
        // Blocks only a new order: unsupported presets count when the intent doesn't allow presets
        // and the subscription has no ticket yet; with a ticket the rules are applied normally.
        if (!unsupportedPresets.isNullOrEmpty() && !intentData.isPresetAllowed() && getOrderData() == null) {
            // Turns off change handling and onEditFinished for the rest of this controller's life;
            // no code sets it back to true.
            enabled = false
            logger.log("OrderRules:: unsupported presets $unsupportedPresets")
            fragment.showUnsupportedOrderDialog()
        } else {
            editors.forEach {
                it?.onRulesLoaded(orderRulesResponse)
            }
            // Selects the field type the page was opened for, now that the editors know the rules.
            editorController.select(
                editorInitData.editorType,
                "SPINNER_SELECTION_CHANGED"
            )
            clearEditorFocus()
            logger.log("OrderRules=$orderRulesResponse")
        }
    }

    /**
     * Applies a status response; only a StatusRecordOrderData yields an order, and any other data
     * applies null to the editors.
     */
    private fun onOrderStatusChanged(order: AbstractOrderData?) {
        // The response's amount mode, when present, is copied to the view model, whose cash-mode
        // observer then reacts.
        order?.amountMode()?.let { orderEntryDataHolder.setCashQuantityMode(it) }
        // Unlike onOrderTicketChanged, the change listener stays enabled while these values are
        // applied.
        editors.forEach {
            it?.applyValue((order as? AbstractOrderData.StatusRecordOrderData)?.order())
            it?.getEditor()?.applyState()
        }
        // Corrects the order type once, then refreshes the editors and the crypto sync.
        postLoadingCompleteDataCheck()
        syncOrderFromEditors()
        logger.log("OrderStatus=$order")
    }

    /**
     * Applies a ticket to every editor with the change listener off, so values coming from the
     * ticket are not handled as user edits; a null ticket applies null.
     */
    private fun onOrderTicketChanged(orderTicket: OrderDataParcelable?) {
        changeListener.disable()
        editors.forEach {
            it?.applyValue(orderTicket?.toOrder())
            it?.getEditor()?.applyState()
        }
        postLoadingCompleteDataCheck()
        // Re-enabled before the sync so that later edits are handled again.
        changeListener.enable()
        syncOrderFromEditors()
        // EXTENDED only when outsideRth parses as true and the selected order type allows extended
        // hours. toBoolean ignores case, so "TRUE" counts and "yes" does not. For example,
        // outsideRth "true" with an order type that disallows extended hours stays REGULAR.
        marketHours = if (orderTicket?.outsideRth()?.toBoolean() == true
            && getOrderTypeFilter()?.allowsExtendedHours() == true
        ) {
            MarketHours.EXTENDED
        } else {
            MarketHours.REGULAR
        }
        if (logger.extLogEnabled()) {
            logger.log("orderTicket=$orderTicket")
        }
    }

    /**
     * Reacts to the view model's cash-quantity mode for non-crypto securities only; for crypto,
     * mode changes go through cryptoHandler instead.
     */
    private fun onExtendedHoursChanged(value: Boolean?) {
        if (extendedHoursEnabled != value && isCryptoSecType().not()) {
            extendedHoursEnabled = value!!
            // The quantity editor is switched to amount mode and reselected only once its input
            // view exists; before that only the flag changes.
            if (mainEditor.getEditor()?.getEditText() != null) {
                mainEditor.setAmountMode(value)
                requestQuantityRefresh()
            }
        }
    }

    /**
     * Any change of the last modified control reselects the quantity field; the control value
     * itself is not used.
     */
    private fun onControlTypeChanged(controlType: ControlType?) {
        requestQuantityRefresh()
    }

    /**
     * Syncs quantity and amount for the new control, then redraws both editors, amount first.
     */
    private fun onAmountControlTypeChanged(controlType: ControlType?) {
        cryptoHandler?.syncFromControlType(true)
        secondaryEditor?.refresh()
        mainEditor.refresh()
    }

    /**
     * Builds or replaces the limit price editor: crypto records get an AdjustedLimitPriceEditor
     * fed by dataSource, all others a LimitPriceField.
     */
    fun setupLimitEditor(quantityView: View) {
        val isCrypto = isCryptoRecord()
        // Once an editor exists it is replaced only when the record is crypto and the editor isn't
        // already adjusted; an adjusted editor is kept for a non-crypto record.
        val needsRecreate = currentEditor == null ||
            (isCrypto && currentEditor !is AdjustedLimitPriceEditor)
        if (!needsRecreate) return

        val builder = OrderEntryViewBuilder().expandable(false).container(quantityView)
            .activity(fragment.activity)
            .withLayout(R.id.order_limit_price_layout_impact)
            .listener(changeListener).withLabel(R.id.order_price_header_text)
            .withTitle(R.id.order_price_layout)
            .withHint(R.id.order_amp_panel_info_button).useOePadding(false)

        val newEditor: LimitPriceField = if (isCrypto) {
            AdjustedLimitPriceEditor(editorDelegate, builder, dataSource)
        } else {
            LimitPriceField(editorDelegate, builder)
        }
        newEditor.setFieldEnabled(true)
        newEditor.setTouchListener(touchedByPresetHandler)

        // On the first call currentEditor is null and init fills the list afterwards; on later
        // calls the old editor is swapped out of the list for the new one.
        currentEditor?.let {
            editors -= it
            editors += newEditor
        }
        currentEditor = newEditor
    }

    /**
     * Refreshes each editor's own state, then asks the fragment to redraw.
     */
    private fun refreshEditors() {
        editors.forEach {
            it?.refreshState()
        }
        fragment.updateView()
    }

    fun isQuantityEditable(): Boolean {
        return mainEditor.isEditable()
    }

    /**
     * Only the quantity and amount editors change visibility with the mode.
     */
    fun refreshEditorLayouts() {
        mainEditor.updateVisibility()
        secondaryEditor?.updateVisibility()
    }

    /**
     * Only crypto records keep the limit editor in step with the order display; for others this
     * does nothing.
     */
    fun refreshCurrentEditor() {
        if (isCryptoRecord()) {
            currentEditor?.updateFromOrderDisplay()
        }
    }

    /**
     * Null when the account editor has no holder or value; the cast expects an Account.
     */
    fun getAccount(): Account? {
        return (accountEditor.getHolder() as OrderParamValueHolder?)?.getValue() as Account?
    }

    /**
     * Passes null as the reason, where other selections in this class pass
     * "SPINNER_SELECTION_CHANGED".
     */
    fun requestQuantityRefresh() {
        editorController.select(Oe2EditorType.QUANTITY, null)
    }

    fun clearEditorFocus() {
        editors.forEach {
            it?.getEditor()?.setActiveState(false)
        }
    }

    fun refreshTifEditor() {
        tifEditor.refreshState()
    }

    /**
     * Uses the record's symbol; a null record passes a null symbol to buildOrder.
     */
    fun createOrderFromRecord(record: Record?): OrderRequest? {
        return buildOrder(record?.symbol())
    }

    /**
     * Combines the symbol with the selected order type, the limit editor's price info and the
     * intent's side; invalid data is logged and yields null instead of an exception.
     */
    fun buildOrder(symbol: String?): OrderRequest? {
        return try {
            OrderHelper.buildOrder(
                symbol,
                availability = getOrderTypeFilter(),
                limitPriceInfo = (currentEditor?.getHolder() as OrderParamValueHolder?)?.getValue() as LastPriceInfo?,
                orderSide = intentData.side()
            )
        } catch (e: InvalidDataException) {
            logger.err(e.message, e); null
        }
    }

    /**
     * The selected order type, or null while the order type editor holds no value; many delegate
     * and callback methods read it live.
     */
    fun getOrderTypeFilter(): OrderAvailability? =
        (orderTypeEditor.getHolder() as OrderParamValueHolder?)?.getValue() as OrderAvailability?

    fun getSecType(): SecurityType {
        // Taken from the intent's record, not from the subscription's.
        return SecurityType.get(getOrderRecord().secType())
    }

    /**
     * Wraps the intent's side character as an OrderSide; onEditFinished writes its code as the
     * ticket's side.
     */
    fun getTelemetry(): OrderSide {
        return OrderSide.get(intentData.side())
    }

    /** The session the ticket's order works in: its market hours. */
    fun tradingSession(): MarketHours = marketHours

    fun getTifValue(): OrderDestination? {
        return (tifEditor.getHolder() as OrderParamValueHolder?)?.getValue() as OrderDestination?
    }

    fun clearEditorValues() {
        editors.forEach {
            it?.clearAllEditors()
        }
    }

    /**
     * Returns the amount editor for crypto when the last modified control is AMOUNT, and the
     * quantity editor in every other case, including a null control.
     */
    fun getActiveEditor(): ImpactOrderParamQty {
        if (isCryptoSecType() && secondaryEditor != null) {
            return if (orderEntryDataHolder.getLastModifiedControlLiveData().value == ControlType.AMOUNT) secondaryEditor else mainEditor
        }
        return mainEditor
    }

    override fun dismiss() {
        logger.log("dismiss")
    }

    fun isExtendedHours() = extendedHoursEnabled

    /**
     * Tests the security type only, while isCryptoRecord below asks OrderUtils about the whole
     * record; the class uses the two checks for different decisions.
     */
    fun isCryptoSecType() = SecurityType.isCrypto(getSecType())

    fun isCryptoRecord() = OrderUtils.isCryptoRecord(getOrderRecord())

    /**
     * Routes a change by its source: quantity, limit price, time in force and order type each
     * trigger their own fragment update, and any other source triggers none.
     */
    private fun handleEditorChange(source: Any?, value: Any?) {
        val mainEditorChanged = source == mainEditor
        val currentEditorChanged = source == currentEditor
        val orderTypeEditorChanged = source == orderTypeEditor

        if (mainEditorChanged) {
            fragment.onQuantityChanged()
            refreshCurrentEditor()
        } else if (currentEditorChanged) {
            fragment.onPriceChanged()
        } else if (source == tifEditor) {
            fragment.refreshOrderForm()
        } else if (orderTypeEditorChanged) {
            // Applies the crypto display rule before the form, layouts and time in force editor
            // are refreshed, so they see the updated modes.
            applyCryptoDisplayRule()
            fragment.refreshOrderForm()
            refreshEditorLayouts()
            refreshTifEditor()
        }

        // For crypto, changes from the quantity, amount, price and order type editors are also
        // passed to cryptoHandler for syncing; account and TIF changes are not.
        if (isCryptoSecType()) {
            if ((orderTypeEditorChanged || mainEditorChanged || source === secondaryEditor || currentEditorChanged) && source != null) {
                cryptoHandler?.onItemChanged(source)
            }
        }
    }

    /**
     * Runs in this order: editor states, crypto sync, quantity and amount layouts, then the limit
     * editor's display.
     */
    fun syncOrderFromEditors() {
        refreshEditors()
        cryptoHandler?.syncFromControlType(true)
        refreshEditorLayouts()
        refreshCurrentEditor()
    }

    fun saveState(bundle: Bundle) {
        orderEntryDataHolder.saveState(bundle)
    }

    /** Reads back what saveState kept (the local order id); a page made without saved state keeps the ticket's. */
    fun restoreState(bundle: Bundle?) {
        if (bundle != null) {
            orderEntryDataHolder.restoreLocalOrderId(bundle)
        }
    }

    /** The page goes: edits arriving later are dropped and its editors leave the ticket. */
    fun release() {
        // The listener goes first, so changes raised while editors detach are ignored.
        changeListener.disable()
        editors.forEach { it?.onDetach() }
    }

    /**
     * The !! means this needs the fragment's subscription; getOrderRules and getOrderData fail
     * without one.
     */
    fun getOrderSubscription(): OrderLiveData {
        return getSubscription()?.getOrderState()!!
    }

    /**
     * Reads the price from the limit editor's LastPriceInfo, passed through AppUtils.doubleOr with
     * 0.0 as fallback; no editor, holder or info gives 0.0.
     */
    fun getCurrentQuantity(): Double {
        val lastPrice = (currentEditor?.getHolder() as OrderParamValueHolder?)?.getValue() as LastPriceInfo?
        return if (lastPrice != null) AppUtils.doubleOr(lastPrice.price(), 0.0) else 0.0
    }

    fun getOrderRules(): OrderRulesResponse? {
        return getOrderSubscription().getRulesData().value
    }

    /**
     * Reads the active editor's value as a Double, so for crypto under AMOUNT control this is the
     * amount editor's value; a missing value gives 0.0.
     */
    fun getCurrentLimitPrice(): Double {
        val value = (getActiveEditor().getHolder() as OrderParamValueHolder?)?.getValue() as Double?
        return if (value != null) AppUtils.doubleOr(value, 0.0) else 0.0
    }

    fun getSubscription(): ImpactOrderSubscription? {
        return fragment.getSubscription() as ImpactOrderSubscription?
    }

    fun getOrderData(): OrderDataParcelable? {
        return getOrderSubscription().getOrderData().value
    }

    private fun getOrderRecord(): Record = intentData.record()

    /**
     * Does its check once; later calls return at once even after the order type changes.
     */
    fun postLoadingCompleteDataCheck() {
        if (postLoadingDone) {
            return
        }
        val orderType = getOrderTypeFilter()
        // callbacks.getOrderTypeOptions() holds only LIMIT and MARKET, so any other type, or none, is
        // replaced. The replacement is the first of those offered options.
        if (!callbacks.getOrderTypeOptions().contains(orderType)) {
            val first = callbacks.getOrderTypeOptions().firstOrNull() as OrderAvailability?
            if (first != null) {
                logger.log("postLoadingCompleteDataCheck::OrderType $orderType is out of range, setting first from range $first")
                orderTypeEditor.setValue(OrderParamValueHolder(first))
            }
        }
        // Set even when no option was offered, so the check is not retried.
        postLoadingDone = true
    }

    /**
     * Applies to crypto only; with no rule, which happens when no order type is selected, nothing
     * changes.
     */
    fun applyCryptoDisplayRule() {
        if (!isCryptoSecType()) {
            return
        }
        val rule = editorDelegate.getCryptoDisplayRule()
        if (rule != null) {
            // The rule decides the cash-quantity mode, which the cash-mode observer then sees.
            orderEntryDataHolder.setCashQuantityMode(rule.isAmountMode)
            val currentControl = orderEntryDataHolder.getLastModifiedControlLiveData().value
            // If the amount field is the last modified control but the new rule hides it, control
            // falls back to QUANTITY so the hidden field is not the active one.
            if (currentControl == ControlType.AMOUNT && CryptoDisplayRule.isHidden(rule.amountState)) {
                val newControl = ControlType.QUANTITY
                orderEntryDataHolder.setLastModifiedControl(newControl)
                logger.log("Order Type changed, crypto-rule $rule conflicts with $currentControl, reset to $newControl")
            }
        }
    }

    /**
     * Writes the page's field into the ticket; does nothing when the page was blocked by
     * unsupported presets.
     */
    fun onEditFinished() {
        if (!enabled) {
            return
        }
        var orderData = getOrderData()
        // With no ticket yet, a fresh one is built from the subscription's record, the intent's
        // contract, side, cash flag and origin, and the current account.
        if (orderData == null) {
            orderData = OrderDataParcelable.fromOrderData(
                AbstractOrderData.OrderInit(
                    getSubscription()?.getOrderRecord(),
                    intentData.contractId(),
                    intentData.side(),
                    intentData.isCash(),
                    getAccount(),
                    null,
                    intentData.origin(),
                    false
                )
            )
        }
        // Edits a copy, so the subscription's ticket changes only through setOrderData below.
        val parcelable = OrderDataParcelable.copyOf(orderData)

        // the ticket is pushed only when the edited field produced a result
        val result: Any? = when (fragment.getEditorType()) {
            // The quantity field writes the order basics: account, security type, side, order
            // type, quantity, amount when crypto, amount mode, and TIF when one is set.
            Oe2EditorType.QUANTITY -> {
                parcelable.setAccount(getAccount()?.accountId())
                parcelable.setSecType(getOrderRecord().secTypeObj().key())
                parcelable.setSide(getTelemetry().code().toString())
                parcelable.setOrderType(getOrderTypeFilter()?.token()?.key())
                parcelable.setQuantity(mainEditor.getDisplayValue())
                secondaryEditor?.let { parcelable.setAmount(it.getDisplayValue()) }
                parcelable.setAmountMode(orderEntryDataHolder.isCashQuantityMode())
                ((tifEditor.getHolder() as OrderParamValueHolder).getValue() as OrderDestination?)
                    ?.getTimeInForce()?.getCode()?.let { parcelable.setTif(it) }
                // Unit makes this branch's result non-null, so a finished quantity edit always
                // sets the ticket.
                Unit
            }

            // The limit price field writes only the limit price; the branch result is whatever
            // setLimitPrice returns.
            Oe2EditorType.LIMIT_PRICE -> {
                val limitValue = currentEditor?.getDisplayValue()
                parcelable.setLimitPrice(limitValue)
            }

            // The TIF field writes the TIF code, plus outsideRth "true" exactly when marketHours
            // is EXTENDED and "false" otherwise.
            Oe2EditorType.TIF -> {
                parcelable.setTif(
                    ((tifEditor.getHolder() as OrderParamValueHolder).getValue() as OrderDestination?)?.getTimeInForce()?.getCode()
                )
                parcelable.setOutsideRth(if (marketHours == MarketHours.EXTENDED) "true" else "false")
            }

            else -> {
                // Any other field leaves the ticket untouched.
                return
            }
        }
        if (result != null) {
            getOrderSubscription().setOrderData(parcelable)
        }
    }

    /**
     * Invalid quantities are ignored. For crypto, control moves to QUANTITY; otherwise cash mode
     * is turned off, so the value counts as a quantity, not an amount.
     */
    fun setQuantityValue(quantity: Double?) {
        if (AppUtils.isInvalid(quantity)) {
            return
        }
        if (isCryptoSecType()) {
            orderEntryDataHolder.setLastModifiedControl(ControlType.QUANTITY)
        } else {
            orderEntryDataHolder.setCashQuantityMode(false)
        }
        mainEditor.setValue(OrderParamValueHolder(quantity))
    }

    /**
     * Parses the order definition's value and sets its absolute value as the quantity; for
     * example, "-5" becomes 5.0.
     */
    fun applyPriceFromQuote() {
        getSubscription()?.getOrderDefinition()?.getValue()?.let { last ->
            val lastVal = NumberUtils.toDouble(last)
            setQuantityValue(lastVal?.let { Math.abs(it) })
        }
    }

    /**
     * Host for EditorController: it answers queries from this controller's state, and several of
     * its hooks only log.
     */
    inner class EditorCallbacks : EditorSheet.Host {

        override fun isEditorEnabled(): Boolean = false

        override fun getAmountSource(): EditorValueSource? =
            this@ImpactFocusedOrderController.getActiveEditor().getEditor()?.getValueSource()

        override fun getLimitPriceSource(): EditorValueSource? =
            this@ImpactFocusedOrderController.currentEditor?.getEditor()?.getValueSource()

        override fun getHeaderText(): String = OrderPreviewFacade.getOrderTitle(getRecordForEditor())

        override fun getQuantitySlider(): OrderSliderWidget =
            this@ImpactFocusedOrderController.mainEditor.getSliderWidget()

        override fun isSupportsZero(): Boolean = this@ImpactFocusedOrderController.mainEditor.isSupportsZero()

        override fun clearFocusAndRefresh() {
            logger.log("onPreviewPressed")
        }

        override fun getOrderSide(): OrderSide = this@ImpactFocusedOrderController.getTelemetry()

        override fun openEditor(editorType: Oe2EditorType) {
            logger.log("onEditorTypeChanged $editorType")
        }

        /**
         * TIF choices from the editor, minus destinations whose time in force is unsupported
         * according to tifFilter.
         */
        override fun getAvailableTifs(): List<Any?> =
            this@ImpactFocusedOrderController.tifEditor.getValues().filter { tifFilter.test(it as OrderDestination?) }

        /**
         * The cast fails when there is no limit editor or input view.
         */
        override fun getPriceInput(): EditText =
            this@ImpactFocusedOrderController.currentEditor?.getEditor()?.getEditText() as EditText

        /**
         * Falls back to emptyOrderRules until rules load.
         */
        override fun getRulesResponse(): OrderRulesResponse =
            this@ImpactFocusedOrderController.getOrderRules() ?: emptyOrderRules

        override fun getPriceValue(): Double = this@ImpactFocusedOrderController.getCurrentLimitPrice()

        override fun getQuantityString(): String? =
            this@ImpactFocusedOrderController.getSubscription()?.getOrderDefinition()?.getValue()

        override fun getSecurityType(): SecurityType = this@ImpactFocusedOrderController.getOrderRecord().secTypeObj()

        override fun getRecordForEditor(): Record = this@ImpactFocusedOrderController.getOrderRecord()

        override fun getOrderTypeValue(): OrderAvailability? = this@ImpactFocusedOrderController.getOrderTypeFilter()

        override fun getOrderSummaryText(): String? = null

        override fun getTifValue(): OrderDestination? = this@ImpactFocusedOrderController.getTifValue()

        override fun isOvernightSupported() = true

        override fun getStopPriceInput(): EditText? = null

        override fun getMarketHoursValue(): MarketHours = this@ImpactFocusedOrderController.marketHours

        override fun getQuantityInput(): EditText =
            this@ImpactFocusedOrderController.getActiveEditor().getEditor()?.getEditText() as EditText

        /**
         * The ticket's limit price; a missing or unparsable one gives the max sentinel (no price).
         */
        override fun getLimitPriceNumeric(): Double =
            this@ImpactFocusedOrderController.getOrderData()?.limitPrice()?.let { NumberUtils.toDouble(it) }
                ?: Double.MAX_VALUE

        override fun setOrderTypeValue(selectedOrderType: OrderAvailability) {
        }

        override fun getMarketHoursOptions(): List<MarketHours> =
            MarketHours.entries.toList().filter { this@ImpactFocusedOrderController.marketHoursFilter.test(it) }

        /**
         * Lists only the field this page was opened for, or nothing when the fragment has no
         * editor type.
         */
        override fun getVisibleEditorTypes(): List<Oe2EditorType> =
            this@ImpactFocusedOrderController.fragment.getEditorType()?.let { mutableListOf(it) } ?: mutableListOf()

        /**
         * Narrows the editor's order types to LIMIT and MARKET; each value must be an
         * OrderAvailability for the cast.
         */
        override fun getOrderTypeOptions(): List<Any?> =
            this@ImpactFocusedOrderController.orderTypeEditor.getValues()
                .filter { orderTypeFilter.test((it as OrderAvailability).token()) }

        /**
         * The limit editor's LastPriceInfo price, or Double.MAX_VALUE when any part is missing.
         */
        override fun getLimitPrice(): Double =
            ((this@ImpactFocusedOrderController.currentEditor?.getHolder() as OrderParamValueHolder?)
                ?.getValue() as LastPriceInfo?)?.price() ?: Double.MAX_VALUE

        /**
         * Reports the view model's cash-quantity mode.
         */
        override fun isDirty(): Boolean = this@ImpactFocusedOrderController.orderEntryDataHolder.isCashQuantityMode()

        override fun setTifValue(selectedTifType: OrderDestination) {
            this@ImpactFocusedOrderController.tifEditor.setValue(OrderParamValueHolder(selectedTifType))
            logger.log("onTifModified $selectedTifType")
        }

        override fun getQuantityLabel(): String? =
            this@ImpactFocusedOrderController.getSubscription()?.getOrderDefinition()?.getText()

        override fun isQuantityEnabled(): Boolean = this@ImpactFocusedOrderController.isQuantityEditable()

        override fun getAmountInput(): EditText =
            this@ImpactFocusedOrderController.secondaryEditor?.getEditor()?.getEditText() as EditText

        override fun onQuantityFocusChanged(isFocus: Boolean) {
            logger.log("onQuantityModeChanged")
        }

        override fun isSimpleMode(): Boolean = false

        /**
         * Changes marketHours only; the ticket's outsideRth follows when the TIF field is finished
         * in onEditFinished.
         */
        override fun setMarketHours(selectedMarketHours: MarketHours) {
            this@ImpactFocusedOrderController.marketHours = selectedMarketHours
            logger.log("onTifModified $selectedMarketHours")
        }

        override fun resetFocus() {
            logger.log("onDonePressed")
        }
    }

    /**
     * Context for the AdjustedLimitPriceEditor that setupLimitEditor builds for crypto records;
     * every value is read live from the controller.
     */
    inner class OrderEditorDataSource : OrderEntryContext {
        override val orderModel: OrderParamValue? get() = this@ImpactFocusedOrderController.getSubscription()?.getOrderDefinition()

        /**
         * Takes the active editor's Double value, or 0.0 when absent, and converts it with the
         * ticket's convertQuantity when a ticket exists and gives a result; otherwise the raw
         * value is returned.
         */
        override val cashValue: Double? get() {
            val holder = this@ImpactFocusedOrderController.getActiveEditor().getHolder() as OrderParamValueHolder?
            var cashQuantity = (holder?.getValue() as Double?) ?: 0.0
            val orderData =
                this@ImpactFocusedOrderController.getOrderSubscription().getOrderData().value as AbstractOrderData?
            orderData?.convertQuantity(cashQuantity)?.let {
                cashQuantity = it
            }

            return cashQuantity
        }

        override val record: Record get() = this@ImpactFocusedOrderController.getOrderRecord()
        override val mode: Char get() = this@ImpactFocusedOrderController.intentData.side()
        override val view: View get() = this@ImpactFocusedOrderController.rootView
        override fun findViewById(id: Int): View = this@ImpactFocusedOrderController.rootView.findViewById(id)
        override val orderPreset: OrderAvailability? get() = this@ImpactFocusedOrderController.getOrderTypeFilter()
        /**
         * Follows the intent's cash flag.
         */
        override val isReadOnly: Boolean get() = this@ImpactFocusedOrderController.intentData.isCash()
        override val orderRecord: Record? get() = this@ImpactFocusedOrderController.intentData.underlyingRecord()

        /**
         * Null or empty text gives Double.MAX_VALUE; other text is looked up in the quantity
         * editor, and its value must be a non-null Number.
         */
        override fun getNumber(string: String?): Double {
            return if (string.isNullOrEmpty().not()) {
                val value = this@ImpactFocusedOrderController.mainEditor.findByString(string).getValue()
                (value!! as Number).toDouble()
            } else Double.MAX_VALUE
        }
    }

    /**
     * Data host for every editor: stop price, locks, modifying and the disclaimer get fixed
     * answers here, while order type, account, record, side and rules come from the controller.
     */
    inner class OrderEditorDelegate : OrderEntryDataHost {
        // The focused page edits one field: the others' visibility, locks and the disclaimer stay the main ticket's.
        override fun setFieldVisible(visible: Boolean, type: Oe2EditorType) {}
        override fun isAccountLocked(): Boolean = false
        /**
         * A limit price is required only for a LIMIT order type; a null order type gives false.
         */
        override fun isLimitPriceMandatory(): Boolean = this.orderType()?.token() == OrderTypeToken.LIMIT
        override fun hasStopPrice(): Boolean = false
        override fun notifyRows() {}
        override fun isOrderLocked(): Boolean = false
        override fun isDisclaimerAccepted(): Boolean = true
        override fun setDisclaimerAccepted(accepted: Boolean) {}

        fun orderId(): String? = this@ImpactFocusedOrderController.intentData.orderId()

        fun orderTypeToken(): OrderTypeToken {
            // The !! means the order type editor must hold a value.
            return this@ImpactFocusedOrderController.getOrderTypeFilter()?.token()!!
        }

        fun onEditorSelected(editorType: Oe2EditorType) {
            this@ImpactFocusedOrderController.editorController.select(editorType, "SPINNER_SELECTION_CHANGED")
        }

        fun orderRecord(): Record = this@ImpactFocusedOrderController.intentData.orderRecord()!!

        override fun isModifying(): Boolean = false

        fun reset() {}

        /**
         * A rule exists only for a crypto security type with a selected order type; it is picked
         * by the order type token and the side.
         */
        override fun getCryptoDisplayRule(): CryptoDisplayRule? {
            val orderType = this.orderType()
            if (SecurityType.isCrypto(this.getSecurityType()) && orderType != null) {
                return CryptoDisplayRule.getByOrderTypeAndSide(orderType.token(), this.getSide())
            }
            return null
        }

        fun showQuantity() = true

        fun isCombo(): Boolean = false

        fun createOrder(symbol: String?): OrderRequest? =
            this@ImpactFocusedOrderController.buildOrder(symbol)

        override fun isReadOnly() = false

        /**
         * The adjusted price applies to crypto records opened in cash mode.
         */
        fun isAdjustedPrice(): Boolean =
            this@ImpactFocusedOrderController.isCryptoRecord() && this@ImpactFocusedOrderController.intentData.isCash()

        fun onAmountModeChanged(cashQuantityMode: Boolean) {
            this@ImpactFocusedOrderController.orderEntryDataHolder.setCashQuantityMode(cashQuantityMode)
        }

        fun isCloseOrder(): Boolean = false

        fun isTradable(): Boolean = this.getRecord().contract().isTradable()

        /**
         * True when OrderUtils allows cash quantity for the current order type, rules, account and
         * security type, and cash-quantity mode is not already on.
         */
        fun allowsCashQuantity(): Boolean = OrderUtils.isCashQuantityModeAllowed(
            this.orderType(),
            this.getRulesResponse(),
            this.account(),
            this.getSecurityType(),
            false,
            false
        ) && !this@ImpactFocusedOrderController.orderEntryDataHolder.isCashQuantityMode()

        override fun getSecurityType(): SecurityType = this@ImpactFocusedOrderController.getSecType()

        override fun getRecord(): Record = this@ImpactFocusedOrderController.getOrderRecord()

        override fun getSide(): Char = this@ImpactFocusedOrderController.intentData.side()

        /**
         * Unlike onAmountModeChanged, this also refreshes the quantity and amount layouts.
         */
        fun switchAmountMode(cashQuantityMode: Boolean) {
            this@ImpactFocusedOrderController.orderEntryDataHolder.setCashQuantityMode(cashQuantityMode)
            this@ImpactFocusedOrderController.refreshEditorLayouts()
        }

        fun selectEditor(type: Oe2EditorType?) {
            if (type != null)
                this@ImpactFocusedOrderController.editorController.select(type, "SPINNER_SELECTION_CHANGED")
        }

        fun account(): Account? =
            (this@ImpactFocusedOrderController.accountEditor.getHolder() as OrderParamValueHolder).getValue() as Account?

        fun clearSelection() {}

        override fun isCompact(): Boolean = true

        fun orderType(): OrderAvailability? = this@ImpactFocusedOrderController.getOrderTypeFilter()

        override fun refreshDisplay() {
            // Passes false, where syncOrderFromEditors and control changes pass true.
            this@ImpactFocusedOrderController.cryptoHandler?.syncFromControlType(false)
        }

        override fun entryData(): OrderEntryViewModel = this@ImpactFocusedOrderController.orderEntryDataHolder

        override fun getRulesResponse(): OrderRulesResponse? = this@ImpactFocusedOrderController.getOrderRules()

        fun isTransmit() = this@ImpactFocusedOrderController.intentData.isTransmit()

        fun isCash(): Boolean = this@ImpactFocusedOrderController.intentData.isCash()

        override fun isDirty(): Boolean = this@ImpactFocusedOrderController.orderEntryDataHolder.isCashQuantityMode()

        /**
         * The !! expects OrderRulesHelper to return a quantity for the intent's order record and
         * an order built from it.
         */
        fun defaultQuantity(): Double {
            val record = this@ImpactFocusedOrderController.intentData.orderRecord()
            return OrderRulesHelper.defaultQuantity(
                record,
                this@ImpactFocusedOrderController.createOrderFromRecord(record),
                this.getRulesResponse()
            )!!
        }

        /**
         * False when there is no subscription or no flags value.
         */
        fun isEntryFlagSet(): Boolean {
            val subscription = this@ImpactFocusedOrderController.fragment.getSubscription() as ImpactOrderSubscription?
            return AppUtils.booleanOr(subscription?.entryFlags()?.value, false)
        }

        fun isBracket(): Boolean = false

        /**
         * The cast fails when there is no subscription or the last order data isn't status record
         * data.
         */
        fun statusOrderData(): AbstractOrderData.StatusRecordOrderData =
            this@ImpactFocusedOrderController.getSubscription()?.lastOrderData() as AbstractOrderData.StatusRecordOrderData

        fun isTrailing(): Boolean = false

        fun isAttached(): Boolean = false

        fun onFocusChanged(isFocus: Boolean, type: Oe2EditorType) {

        }

        override fun isLimitPriceShown(): Boolean = true
    }
}

/*
 * Base class for each step of the focused order ticket: it reads the step's inputs from the
 * arguments bundle into EditorIntentData, attaches to the ticket's shared ImpactOrderSubscription
 * that holds the order data across steps, and builds an ImpactFocusedOrderController only when a
 * subclass names an editor type. onViewCreatedGuarded must run first, because it sets intentData,
 * the title model and the controller that most other members read. From there, proceedToNextStep
 * syncs the editors into the order and moves the navigation graph from the edit form through the
 * choose form or the preview to the result, while openComplexView leaves for the advanced ticket.
 * Order requests are built on demand from the subscription's order data in getLastOrder. The
 * controller, account sheet and clarification logic are released both when the root view is
 * cleared and before destruction.
 */
package atws.impact.orders

import account.Account
import account.AccountEvent
import atws.shared.app.AppAccountManager.AccountData
import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragment
import atws.activity.base.SharedBaseFragment
import atws.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionSection
import atws.app.R
import atws.impact.options.details.ImpactOptionDetailBottomSheetFragment
import atws.shared.account.AccountSelectionCallback
import atws.shared.account.ExpandableAllocationDisplayMode
import atws.shared.account.oe2.AccountToolbarBinding
import atws.shared.account.oe2.Oe2AccountBottomSheetDialogFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.orders.OrderDataParcelable
import atws.shared.activity.orders.OrderEntryData
import atws.shared.activity.orders.OrderEntryView
import atws.shared.activity.orders.OrderBuildContext
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.activity.orders.OrderUtils
import atws.shared.activity.orders.OrderPreviewState
import atws.shared.activity.orders.OrderValueKey
import atws.shared.activity.orders.oe2.Oe2EditorType
import atws.shared.app.AppAccountManager
import atws.shared.crypto.ContractClarificationUILogic
import atws.shared.orders.preview.OrderPreviewFacade
import atws.shared.persistent.UserPersistentStorage
import atws.shared.ui.AlertDialogFragment
import atws.shared.ui.component.LinkTextView
import atws.shared.util.BaseUIUtil
import atws.shared.util.RecordUtils
import atws.shared.util.UserSettings
import atws.shared.web.WebSession
import oca.OcaView
import control.AppType
import control.Features
import control.OrderSide
import control.Record
import crypto.ContractClarificationOrigin
import editor.EditorIntentData
import editor.EditorRequest
import service.ServiceResponse
import orders.OrderDestination
import orders.OrderRequest
import atws.shared.activity.orders.OrderDataProvider
import orders.OrderRulesResponse
import orders.OrderRulesType
import orders.OrderAvailability
import orders.OrderTypeToken
import orders.OrderParamValue
import orders.TimeInForce
import org.json.JSONException
import app.orderentry.impact.ImpactOrderSubscription
import app.orderentry.impact.OptionOrderFieldsBuilder
import app.orderentry.impact.OrderEditViews
import app.orderentry.impact.OrderHelper
import app.orderentry.impact.OrderInfoViews
import app.orderentry.impact.TitleInsetsHelper
import resources.ResourceStrings
import app.contract.SecurityType
import utils.OptionalValue
import utils.PrivacyModeSnackbar

abstract class ImpactFocusedOrderEditFragment : BaseFragment<ImpactOrderSubscription>(), OrderEntryView {

    companion object {
        /**
         * Key under which onSaveState stores the fragment's arguments, so onViewCreatedGuarded can
         * rebuild intentData from the saved state when the arguments are gone.
         */
        const val argumentsKey = "FRAGMENT_ARGUMENTS"

        @JvmStatic
        fun navigateToEdit(fragment: Fragment, arguments: Bundle?) {
            // The pop is inclusive, so the advanced ticket (open_order_advanced) is removed from
            // the back stack and Back from the edit form does not return to it.
            val navController = NavHostFragment.findNavController(fragment)
            navController.navigate(
                R.id.impactOrderEditForm,
                arguments,
                NavOptions.Builder()
                    .setPopUpTo(R.id.open_order_advanced, true)
                    .build()
            )
        }

        @JvmStatic
        fun isOrderTypeSupported(orderType: OrderDataParcelable?): Boolean {
            // A missing order counts as supported, since there is nothing to reject.
            if (orderType == null) {
                return true
            }

            val vararg = OrderTypeToken.getByKey(orderType.orderTypeKey())
            // The order type is checked first; a type the controller's filter rejects returns
            // false without the time-in-force check.
            if (!ImpactFocusedOrderController.orderTypeFilter.test(vararg)) {
                return false
            }

            // With no time-in-force key, duration is null and the time-in-force filter is tested
            // with null (the market-hours filter needs a controller's rules).
            val duration = orderType.timeInForceKey()?.let { OrderDestination(it, 0, false) }

            return ImpactFocusedOrderController.tifFilter.test(duration)
        }
    }

    /**
     * Assigned in onViewCreatedGuarded; the many getters below read it, so calling them before the
     * view is created throws UninitializedPropertyAccessException.
     */
    lateinit var intentData: EditorIntentData

    internal lateinit var accountDataLogic: AccountRelatedDataUpdateLogic

    /**
     * Null whenever getEditorType returns null (the base class's default), which is why every use
     * is null-safe.
     */
    var editLogic: ImpactFocusedOrderController? = null
        private set

    var hintView: TextView? = null

    /**
     * Set in onViewCreatedGuarded; setOrderParams relies on it being initialised.
     */
    private lateinit var positionLogic: OrderInfoViews
    private var presetLogic: OrderEditViews? = null
    private var contractClarificationLogic: ContractClarificationUILogic? = null
    private var quoteInfoPermission: QuoteInfoPermissionSection? = null
    private lateinit var titleViewModel: TitleViewModel
    private var bottomSheet: AccountToolbarBinding? = null
    /**
     * Built with this fragment at construction time; getAttachedView exposes its OcaView, and
     * applyRecord and the restore hooks keep it in snapshot mode.
     */
    private val bannerManager = OptionOrderFieldsBuilder(this)
    private val accountSelector = AccountSelectionListener()
    private var loadingView: TitleInsetsHelper? = null
    private var warningView: TextView? = null

    private inner class AccountSelectionListener : AccountSelectionCallback {
        override fun onCancel() {}

        /**
         * With no controller the selection is dropped. Allocation accounts only update the account
         * editor; a single account is also pushed to the subscription. Either way the form is
         * redrawn afterwards.
         */
        override fun onAccountSelected(account: Account) {
            editLogic?.let { controller ->
                controller.accountEditor.setValue(OrderParamValueHolder(account))
                if (!account.isAllocation()) {
                    (subscription as ImpactOrderSubscription?)?.onAccountUpdated(account)
                }
                refreshOrderForm()
            }
        }

        override fun getAccountList(): List<String?> {
            // The account ids come from the controller's order rules, so the list depends on rules
            // having arrived.
            return OrderUtils.getAccountIds(editLogic?.getOrderRules()) as List<String?>
        }
    }

    private inner class ImpactAccountBottomSheet(
        accountParam: Oe2AccountBottomSheetDialogFragment.DialogArgs,
        host: FragmentActivity,
        containerView: View,
        listener: AccountSelectionListener
    ) : AccountToolbarBinding(host, containerView, accountParam, listener) {
        override fun getAccount(): Account {
            // Without a controller the toolbar shows Account.EMPTY instead of null.
            return editLogic?.getAccount() ?: Account.EMPTY
        }
    }

    private val unsupportedOrderListener: AlertDialogFragment.Listener = object : AlertDialogFragment.Listener {
        override fun onCancel(which: Int, dialog: DialogInterface?) = Unit

        // The only button of the unsupported-preset dialog: it dismisses the dialog by its tag,
        // allowing state loss, then opens the advanced ticket with false, so the stored "open
        // focused entry by default" setting is left as it is.
        override fun onClick(which: Int, dialog: DialogInterface?, dialogCallContext: Int) {
            (childFragmentManager.findFragmentByTag("UNSUPPORTED_ORDER_PRESET") as? AlertDialogFragment)
                ?.dismissAllowingStateLoss()
            openComplexView(false)
        }

        override fun onDismiss(which: Int, dialog: DialogInterface?) = Unit
    }

    override fun getAttachedView(): OcaView? = bannerManager.getOcaView()
    override fun getWebSession(): WebSession? = null
    override fun getPlaceholderText(): String? = null
    fun getContractId(): String? = intentData.contractRecord().contractId()
    override fun getDescription(): String? = intentData.description()
    override fun isSimpleMode(): Boolean = intentData.isSimpleMode()
    override fun getOrderSide(): Char = intentData.orderSide()
    override fun getRecord(): Record? = intentData.record()
    fun getContractRecord(): Record? = intentData.contractRecord()
    override fun getRecordSnapshot(): Record? = intentData.recordSnapshot()
    override fun getOrderAvailability(): OrderAvailability? = editLogic?.getOrderTypeFilter()
    override fun getWarningText(): String? = intentData.warningText()
    override fun getAccountName(): String? = intentData.accountName()
    override fun isLoading(): Boolean = intentData.isLoading()
    override fun isActive(): Boolean = intentData.isActive()
    fun isWarned(): Boolean = intentData.isWarned()
    fun isExistingOrder(): Boolean = intentData.isExistingOrder()

    fun getSecType(): SecurityType = intentData.contractRecord().secTypeObj()

    // the preview's request (OrderEntryManager's PreviewState) asks the view for its order: the subscription's order data
    override fun createOrderRequest(provider: OrderDataProvider?): OrderRequest? = getLastOrder()

    override fun getLastOrder(): OrderRequest? {
        // Returns null when there is no subscription yet or it holds no order data.
        val value = (subscription as ImpactOrderSubscription?)?.orderState?.orderData?.value as OrderDataParcelable?
            ?: return null
        // The cash-quantity adjustment below is made on the result of copyOf, not on the value the
        // subscription holds.
        val data = OrderDataParcelable.copyOf(value)

        // isFinancialRecord is true only for crypto contracts; for those, an order sized by cash
        // quantity sends that cash amount as its order value.
        if (isFinancialRecord() && data.usesCashQuantity()) {
            data.setOrderValue(data.cashQuantity())
        }

        return OrderPreviewFacade.createOrder(
            data,
            getContractRecord()?.conidExch(),
            intentData.orderSide(),
            intentData.isWarned()
        ).apply {
            // The account is taken from the intent's account name, not from the controller's
            // selected account.
            account = intentData.accountName()
        }
    }

    override fun isAccountReady(): Boolean = false

    override fun getAccount(): Account? = editLogic?.getAccount()

    override fun getLastError(): String? =
        editLogic?.orderEntryDataHolder?.getLocalOrderIdLiveData()?.value as String?

    override fun getOvernightMessage(): String? =
        (getOrCreateSubscription2() as ImpactOrderSubscription).selectedOption?.label

    fun requestClarification(): Boolean {
        logger.warning("requestClarification Not yet implemented")
        return false
    }

    /**
     * The layout ID for this fragment's view.
     */
    abstract override fun getLayoutId(): Int

    override fun isOrderEditable(): Boolean {
        // Editability follows only the contract's tradable flag.
        return intentData.contractRecord().contract().isTradable()
    }

    override fun isFormValid(): Boolean {
        return !intentData.validationText().isNullOrEmpty()
    }

    override fun getHostFragment(): SharedBaseFragment<*> = this
    override fun getSubscription(): ImpactOrderSubscription? = super<BaseFragment>.getSubscription()
    override fun findSubscription(): BaseSubscription? = super<BaseFragment>.findSubscription()

    /**
     * Inside a BaseActivity the key comes from the activity, so steps hosted there resolve to that
     * activity's key; only other hosts fall back to the default key.
     */
    override fun createSubscriptionKey2(className: String?, parentKey: BaseSubscription.SubscriptionKey?, position: Int): BaseSubscription.SubscriptionKey {
        val activity = getActivity()
        return if (activity is BaseActivity) {
            activity.createSubscriptionKey()
        } else {
            super.createSubscriptionKey2(className, parentKey, position)
        }
    }

    /**
     * Every argument is read from intentData, so this must only run after onViewCreatedGuarded has
     * assigned it.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any): ImpactOrderSubscription {
        return ImpactOrderSubscription(
            this,
            getContractRecord(),
            getOrderSide(),
            isWarned(),
            intentData.activeOrder(),
            intentData.orderDescription(),
            intentData.orderTitle(),
            OrderPreviewFacade.getOrderOrigin(intentData),
            isFormValid(),
            getRulesData()
        ).apply {
            // A price of 0.0 means the intent carried no price, so the subscription keeps its own;
            // any other value is applied.
            if (intentData.price() != 0.0) {
                setPriceValue(intentData.price())
            }
            if (isConidOverride()) {
                applyConid(intentData.conid(), false)
            }
        }
    }

    /**
     * Re-saves the arguments bundle so the restore path in onViewCreatedGuarded has it, then
     * writes the current editor values into the order.
     */
    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)

        arguments?.let {
            outState.putBundle(argumentsKey, it)
        }

        editLogic?.syncOrderFromEditors()
    }

    /**
     * Re-enables the banner and snapshot mode, and tells the host activity when a different
     * fragment is current, before handing the shared subscription back to this step.
     */
    override fun onRestoreHook() {
        bannerManager.setEnabled(true)
        bannerManager.ensureSnapshotMode()

        val activity = activity as ImpactOrderEditActivity?
        if (activity != null && activity.getCurrentFragment() != this) {
            activity.onFragmentChanged()
        }
        // the ticket's subscription stays shown across the steps: its view becomes this step's, and its rules come to it again
        subscription?.onFragmentResumed(this)
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        // Falls back from the fragment arguments to the bundle saved under argumentsKey, then to
        // an empty Bundle, so EditorIntentData always receives a non-null bundle.
        val arguments = arguments ?: (savedInstanceState?.getBundle(argumentsKey) ?: Bundle())

        intentData = EditorIntentData(arguments)

        // Must follow the intentData assignment, because createSubscription reads intentData.
        val currentSubscription = getOrCreateSubscription2() as ImpactOrderSubscription
        // the step shows the ticket's subscription: its requests bound to an active screen (the preview's) run
        currentSubscription.setActive(true)

        // Every layout must contain title_container; the !! throws otherwise.
        val titleContainer = view.findViewById<View>(R.id.title_container)!!
        loadingView = TitleInsetsHelper(titleContainer)

        val baseTitleContext = getTitleContext()

        titleViewModel = TitleViewModel(titleContainer, baseTitleContext)
        titleViewModel.setCloseListener { handleBackClick(it) }
        titleViewModel.setToggleListener { handleCloseClick(it) }

        updateTitle()

        if (shouldShowQuoteInfo()) {
            // Requires a non-null record (getRecord()!!); steps that have none must override
            // shouldShowQuoteInfo to return false.
            quoteInfoPermission = QuoteInfoPermissionSection(
                titleContainer,
                getRecord()!!,
                isSimpleMode(),
                true
            )
        } else {
            titleViewModel.hideDivider()
        }

        val editorType = getEditorType()
        // Only steps with an editor type get a controller, and it restores its own state from the
        // saved bundle.
        editLogic = if (editorType == null) {
            null
        } else {
            ImpactFocusedOrderController(this, view, EditorRequest(editorType), intentData).also {
                it.restoreState(savedInstanceState)
            }
        }

        accountDataLogic = AccountRelatedDataUpdateLogic(view, this, AccountRelatedDataUpdateLogic.DisplayType.Both)
        positionLogic = OrderInfoViews(view)

        // These views are optional per layout; a layout without one simply gets no listener.
        view.findViewById<View?>(R.id.complex_trader_place_order)?.setOnClickListener { handleSubmitClick(it) }
        view.findViewById<View?>(R.id.open_order_advanced)?.setOnClickListener { handleComplexViewClick(it) }
        view.findViewById<View?>(R.id.account_selector_standard)?.let { accountSelectorContainer ->
            setupAccountSelector(accountSelectorContainer)
        }

        bannerManager.setEnabled(true)
        warningView = view.findViewById(R.id.explicit_warning_text)
        if (warningView != null) {
            RecordUtils.setDisclosureLink(warningView!!)
        }
        showDisclaimer(currentSubscription.previewData)
        // True by default, so the order editor is reset each time the view is created unless a
        // step overrides it.
        if (shouldShowDefaultBanner()) {
            currentSubscription.resetOrderEditor()
        }

        BaseUIUtil.setHsbcText(view.findViewById<TextView>(R.id.order_overnight_text_info), null)

        val clarificationViewIds = listOf(R.id.order_price_container, R.id.order_info_block)

        // Contract clarification is only shown when the layout has one of its anchor views
        if (clarificationViewIds.any { view.findViewById<View?>(it) != null }) {
            val clarificationType = getEditorType()
            // Example: a step with no editor type clarifies for Preview, QUANTITY maps to
            // OrderType, TIF to TimeInForce and any other type to Default.
            val scope = when (clarificationType) {
                null -> ContractClarificationUILogic.ClarificationScope.Preview
                Oe2EditorType.QUANTITY -> ContractClarificationUILogic.ClarificationScope.OrderType
                Oe2EditorType.TIF -> ContractClarificationUILogic.ClarificationScope.TimeInForce
                else -> ContractClarificationUILogic.ClarificationScope.Default
            }
            contractClarificationLogic = ContractClarificationUILogic(
                view,
                R.id.order_price_container,
                scope = scope
            )
        }

        val buyClarificationView = view.findViewById<LinkTextView>(R.id.clarification_required)
        if (buyClarificationView != null) {
            buyClarificationView.text = Html.fromHtml(
                ResourceStrings.getString(R.string.CRYPTO_OPT_OUT_DIALOG_MESSAGE_LINK),
                Html.FROM_HTML_MODE_LEGACY
            )
            // The crypto link is visible only for crypto contracts; tapping it shows the
            // crypto_buy_limit_info hint.
            buyClarificationView.visibility =
                if (SecurityType.isCrypto(getContractRecord()?.secTypeObj())) View.VISIBLE else View.GONE
            buyClarificationView.setLinkClickListener({ showCryptoBuyLimitInfo() }, true)
        }

        presetLogic = OrderEditViews(view)

        (childFragmentManager.findFragmentByTag("UNSUPPORTED_ORDER_PRESET") as? AlertDialogFragment)
            ?.setListener(unsupportedOrderListener)

        (getOrCreateSubscription2() as ImpactOrderSubscription).orderEditorState.run {
            onPriceChanged(getSecType(), !isConidOverride(), this@ImpactFocusedOrderEditFragment.intentData.isWarned())
            onDismissed()
            onMessage("focused_order_ticket")
        }

        val activity = requireActivity()

        // Tied to the view's lifecycle. It hands the current record to the editor state, then
        // disables itself before re-dispatching Back, so the dispatcher reaches the next callback
        // or the default action instead of calling this one again.
        activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (getOrCreateSubscription2() as ImpactOrderSubscription).record?.let {
                    (getOrCreateSubscription2() as ImpactOrderSubscription).orderEditorState.onRecordChanged(it)
                }

                isEnabled = false
                activity.onBackPressedDispatcher.onBackPressed()
            }
        })

        // Only layouts with the coordinator host the privacy snackbar.
        view.findViewById<CoordinatorLayout>(R.id.impact_focused_order_entry)?.let {
            PrivacyModeSnackbar().showInActivity(activity, it)
        }

        hintView = view.findViewById(R.id.price_hint)
    }

    /**
     * Reads titleViewModel, so it only works after onViewCreatedGuarded; applyRecord calls it on
     * every record update.
     */
    fun updateTitle() {
        titleViewModel.update(
            getRecord(),
            getOrderSide(),
            ImpactOrderEditFragment.underlying(getContractRecord(), intentData.contractInfo().symbol()),
            false,
            isWarned(),
            false,
            null,
            (getOrCreateSubscription2() as ImpactOrderSubscription).selectedOption
        )
    }

    fun onRestoreListenersGuarded() {
        bannerManager.ensureSnapshotMode()
    }

    override fun onAdvanced() {
        loadingView?.applyTopInset()
    }

    /**
     * With the default true, the persisted "open focused entry by default" flag is cleared for
     * this contract; false or null leaves it alone.
     */
    fun openComplexView(resetAdvancedOrderFlag: Boolean? = true) {
        if (resetAdvancedOrderFlag == true) {
            UserPersistentStorage.getStorageApi()?.setOpenFocusedOrderEntryByDefault(getContractId(), false)
        }

        (subscription as ImpactOrderSubscription?)?.resetOrderEditor()
        // The editor values are synced and state saved before navigating, so the advanced ticket
        // starts from the current order. The inclusive pop removes this edit form from the back
        // stack.
        editLogic?.syncOrderFromEditors()
        saveInstanceGuarded(Bundle())
        NavHostFragment.findNavController(getFragment()).navigate(
            R.id.open_order_advanced,
            arguments,
            NavOptions.Builder()
                .setPopUpTo(R.id.impactOrderEditForm, true)
                .build()
        )
    }

    override fun buildOrder(context: OrderBuildContext?): OrderRequest? {
        return null
    }

    override fun onCreateGuarded2(bundle: Bundle?) {}

    override fun onPostCreate() {
        super.onPostCreate()

        // Saves state once creation completes, using an empty bundle.
        saveInstanceGuarded(Bundle())
    }

    // OrderEntryView members a focused step has no use for: its title is the title view's, it
    // saves nothing, and it submits through proceedToNextStep.
    override fun getTitle(): String? = getDescription()
    override fun getCustomTitle(): String? = null
    override fun hasChanges(): Boolean = false
    override fun isDirty(): Boolean = false
    override fun setActionEnabled(enabled: Boolean) {}
    override fun getPresetRecord(): Record? = getRecord()
    override fun loadAccount(accountId: String?, accountEvent: AccountEvent?) {}
    override fun onSettingsChanged() {}
    override fun onPriceTouched() {}
    override fun isCancelable(): Boolean = true
    override fun isExpanded(): Boolean = false
    // the submit's answer (the manager's openEditor) opens the status page: the first commit's onOrderSubmitted
    override fun openOrderDialog(activity: Activity?, initialId: Long?, orderIntentInitialTime: String?) = onOrderSubmitted(activity, initialId, orderIntentInitialTime)
    override fun getActiveData(): OrderEntryData = OrderEntryData()
    /**
     * Closing the order finishes the host activity through closeEditor.
     */
    override fun closeOrder() = closeEditor()
    override fun onPageSelected() {}
    override fun isPreviewAvailable(): Boolean = false
    override fun onBack() {}
    /**
     * Both map onto members the subclasses define or that drive the step flow.
     */
    override fun refreshView() = refreshOrderForm()
    override fun submitOrder() = proceedToNextStep()

    override fun clearForm() {
        onCancelHook()
    }

    open fun onCancelHook() {}

    override fun clearRootView() {
        super.clearRootView()
        // releaseLogics runs from here and from onBeforeDestroy; each of its calls is null-safe.
        releaseLogics()
    }

    override fun onBeforeDestroy() {
        super.onBeforeDestroy()
        releaseLogics()
    }

    private fun releaseLogics() {
        // Releases the account sheet, the controller and any clarification popup.
        bottomSheet?.destroy()
        editLogic?.release()
        contractClarificationLogic?.dismiss()
    }

    fun refreshNicknames() {}

    fun showProgress() {}

    fun hideProgress() {}

    override fun setBusy(busy: Boolean) {}

    override fun onPauseGuarded() {}

    override fun dismiss() {}

    override fun onReset() {}

    fun onAccountDataChanged(accountId: String?, data: AccountData?) {}

    fun showOvernightBannerIfNeeded() {
        logger.warning("showOvernightBannerIfNeeded Not yet implemented")
    }

    fun inflateEstimateTotalProfitLossIfNeeded() {
        logger.warning("inflateEstimateTotalProfitLossIfNeeded Not yet implemented")
    }

    override fun refreshQuote() {
        // Sends the subscription controller's order key through OrderHelper.submitOrder.
        OrderHelper.submitOrder(this, (getOrCreateSubscription2() as ImpactOrderSubscription).orderController.m_orderKey)
    }

    fun onOrderSubmitted(activity: Activity?, orderId: Long?, message: String?) {
        // Both activity and orderId must be non-null; the !! throws otherwise.
        OrderHelper.openOrderInActivity(
            activity!!,
            this,
            orderId!!,
            getOrderSide(),
            getContractRecord()?.getConidEx()
        )
        logger.log("onOrderSubmitted $orderId")
    }

    override fun setPrice(price: Double) {
        (subscription as ImpactOrderSubscription?)?.setPriceValue(price)
    }

    override fun applyRules(
        orderRulesResponse: OrderRulesResponse?,
        requestId: Char
    ) {
        // the rules came (again, as the page resumes): their progress ends, as the ticket's applyRules ends it
        subscription?.controller?.initialRulesGuard?.finish()
        // Redraws the clarification request with the newly applied rules.
        updateView()
    }

    override fun setOrderParams(effectiveParams: OrderParamValue?) {
        // Binds the effective parameters into the order-info views created in
        // onViewCreatedGuarded.
        positionLogic.bindOrderInfo(effectiveParams)
    }

    override fun setRulesType(type: OrderRulesType, showQuote: Boolean) {
        logger.log("requestSecondaryRules Not yet implemented")
    }

    override fun setQuantity(quantity: Double?) {
        // The quantity value itself is not used; the preset views are redrawn from the
        // controller's current state.
        editLogic?.let { controller ->
            updatePreviewLogic(controller)
        }
    }

    override fun setValidator(instance: OrderPreviewState) {
        // The preview state is handed to the account-related data views.
        accountDataLogic.postUpdate(instance)
    }

    fun resetSliders() {
        logger.warning("resetSliders Not yet implemented")
    }

    fun refreshLocalOrder() {
        editLogic?.orderEntryDataHolder?.generateLocalOrderId()
    }

    override fun onRecordUpdated(record: Record) {
        // applyRecord touches views, so the update is posted to the UI thread.
        runOnUi {
            applyRecord(record)
        }
    }

    override fun getSavedFlag(): Boolean? {
        return (getOrCreateSubscription2() as ImpactOrderSubscription).selectedOption?.booleanValue
    }

    open fun isConidOverride(): Boolean {
        return false
    }

    fun showDisclaimer(notice: ServiceResponse?) {
        // Shown only for the HSBC app type and non-empty notice text, and only if the layout has
        // order_disclaimer.
        if (notice != null) {
            val text = notice.text
            if (!text.isNullOrEmpty() && AppType.hsbc()) {
                view?.findViewById<TextView>(R.id.order_disclaimer)?.let { textView ->
                    textView.text = Html.fromHtml(notice.text)
                    textView.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun updateView() {
        // Needs a record (the !! throws without one) and stops early when the record carries no
        // clarification key.
        val record = getRecord()!!
        val clarificationKey = record.clarificationKey() ?: return
        val orderData =
            (subscription as ImpactOrderSubscription?)?.orderState?.orderData?.value as OrderDataParcelable?
        contractClarificationLogic?.let { logic ->
            val side = OrderSide.get(getOrderSide())
            // Prefers the controller's order-type filter and otherwise builds an availability from
            // the order data's key; both are null when neither exists.
            val orderType = getOrderAvailability() ?: orderData?.let { OrderAvailability(it.orderTypeKey()) }
            val contractDetails = getContractRecord()!!.contractKey
            // Likewise the controller's time-in-force destination wins over parsing the order
            // data's key.
            val timeInForce = editLogic?.getTifValue()?.destination
                ?: TimeInForce.parse(orderData?.timeInForceKey(), false)
            logic.requestWithContext(
                clarificationKey,
                ContractClarificationOrigin.ORDER,
                side,
                orderType,
                contractDetails,
                timeInForce
            )
        }
    }

    fun updatePreviewLogic(controller: ImpactFocusedOrderController?) {
        // Preset views are only updated for option contracts and only when a controller exists.
        if (SecurityType.isOption(getSecType()) && controller != null) {
            presetLogic?.update(controller, intentData, getOrderSide())
        }
    }

    /** The step's preview (the preset views) is shown again; a step adds what it shows with it. */
    open fun reloadPreview() = updatePreviewLogic(editLogic)

    open fun shouldShowDefaultBanner(): Boolean {
        return true
    }

    fun setupAccountSelector(container: View) {
        val accountManager = AppAccountManager.instance()
        val dialogParamsBuilder = Oe2AccountBottomSheetDialogFragment.DialogArgs()
            .setPrimaryAccounts(OptionalValue.ofNullable(getAccount()))
            .setShowBanner(true)
            .setDisplayMode(ExpandableAllocationDisplayMode.PRIMARY_CHOOSER_FOR_ORDER_PLACE_CONTEXT)
            .setShowHeader(true)

        // Secondary accounts and cancelability come from the manager's default account data for
        // the controller's rules; without a manager or rules the sheet offers only the primary
        // account.
        if (accountManager.isPresent()) {
            val manager = accountManager.get() as AppAccountManager
            editLogic?.getOrderRules()?.let { orderRules ->
                val defaultAccountData = manager.getDefaultAccountData(OptionalValue.of(orderRules))
                dialogParamsBuilder.setSecondaryAccounts(
                    OptionalValue.ofNullable(defaultAccountData.accounts())
                )
                dialogParamsBuilder.setCancelable(defaultAccountData.isCancelable())
            }
        }

        // The container is itself account_selector_standard, so findViewById on it returns the
        // container.
        bottomSheet = ImpactAccountBottomSheet(
            dialogParamsBuilder,
            requireActivity(),
            container.findViewById<View>(R.id.account_selector_standard),
            accountSelector
        )

        // The nickname view is shown only when account aliases are enabled.
        if (Features.showAccountAlias()) {
            view?.findViewById<TextView>(R.id.account_nick_intraday)?.let { textView ->
                textView.visibility = View.VISIBLE
                AccountToolbarBinding.bindNickname(null, textView, getAccount())
            }
        }
    }

    open fun openComplexViewDefault() {
        openComplexView()
    }

    fun showUnsupportedOrderDialog() {
        // Not cancelable, so the user must press OK, which triggers unsupportedOrderListener and
        // opens the advanced ticket.
        val dialog = AlertDialogFragment.newInstance(
            AlertDialogFragment.Builder()
                .setTitle(ResourceStrings.getString(R.string.ATTENTION))
                .setMessage(ResourceStrings.getString(R.string.ADV_DEFAULT_DROPED))
                .setPositiveButton(ResourceStrings.getString(R.string.OK))
        ).apply {
            setListener(unsupportedOrderListener)
            isCancelable = false
        }
        // The tag check stops a second copy from being stacked on one already showing.
        if (childFragmentManager.findFragmentByTag("UNSUPPORTED_ORDER_PRESET") == null) {
            dialog.show(childFragmentManager, "UNSUPPORTED_ORDER_PRESET")
        }
    }

    fun showOptionDetails() {
        val logic = editLogic
        // getCurrentLimitPrice reads the active quantity editor: the contracts, truncated (12.75
        // becomes 12), are the sheet's performance size. A missing controller or value gives 0.
        val price = logic?.getCurrentLimitPrice()?.toInt() ?: 0
        // The sheet is opened with its action buttons hidden, so it only shows details for the
        // contract, side and account.
        ImpactOptionDetailBottomSheetFragment.newSpec(
            intentData.contractInfo().conidExch(),
            OrderSide.get(intentData.orderSide()),
            intentData.accountName().orEmpty()
        )
            .setWebDrivenExtras((getOrCreateSubscription2() as ImpactOrderSubscription).selectedOption)
            .setHideActionButtons(true)
            .setPerfDetailsSize(price)
            .build()
            .show(
                childFragmentManager,
                "ImpactOptionDetailBottomSheetFragment"
            )
    }

    private fun handleBackClick(view: View) {
        // Goes through the activity's Back handling, which reaches the callback registered in
        // onViewCreatedGuarded.
        val hostActivity = activity
        if (hostActivity != null) {
            hostActivity.onBackPressed()
        }
    }

    private fun handleCloseClick(view: View) {
        // Uses the overridable default, so a step can change where the close toggle leads.
        openComplexViewDefault()
    }

    private fun handleSubmitClick(view: View?) {
        proceedToNextStep()
    }

    private fun handleComplexViewClick(view: View?) {
        openComplexView()
    }

    private fun showCryptoBuyLimitInfo() {
        UserSettings.showHint("crypto_buy_limit_info", 0)
    }

    /**
     * A non-editable step only redraws its form. Example: on the edit form a MARKET order skips
     * the choose form and goes to the preview; any other type goes to the choose form. Choose form
     * leads to preview, preview to result.
     */
    fun proceedToNextStep() {
        if (isEditable()) {
            val navController = NavHostFragment.findNavController(this)
            // Each step of the focused ticket leads to the next destination of the flow
            val nextDestination = when (navController.currentDestination?.id) {
                R.id.impactOrderEditForm -> {
                    val orderType = editLogic?.getOrderTypeFilter()?.token()
                    if (orderType == OrderTypeToken.MARKET) {
                        R.id.cryptoOrderPreview
                    } else {
                        R.id.impactOrderChooseForm
                    }
                }
                R.id.impactOrderChooseForm -> R.id.cryptoOrderPreview
                R.id.cryptoOrderPreview -> R.id.impactOrderResult
                else -> null
            }

            // Editors are synced before navigating so the next step reads the current values; on
            // any other destination the sync still happens but no navigation follows.
            editLogic?.syncOrderFromEditors()

            if (nextDestination != null) {
                navController.navigate(nextDestination, arguments)
            }
        } else {
            refreshOrderForm()
        }
    }

    open fun closeEditor() {
        (subscription as ImpactOrderSubscription?)?.setOrderClosed(true)
        val activity: Activity? = activity
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    open fun onPriceFocused() {}

    override fun onPriceChanged() {
        updateView()
    }

    open fun onQuantityFocused() {}

    override fun onQuantityChanged() {
        updateView()
    }

    /**
     * The base returns null, so no controller is built unless a step overrides this.
     */
    open fun getEditorType(): Oe2EditorType? {
        return null
    }

    fun isFinancialRecord(): Boolean {
        // True only for crypto contracts.
        return SecurityType.isCrypto(getContractRecord()?.secTypeObj())
    }

    fun isPresetEligible(): Boolean {
        return OrderUtils.isEventContractEnabled(getContractRecord())
    }

    open fun getRulesData(): OrderValueKey? {
        return intentData.rulesData()
    }

    open fun applyRecord(target: Record) {
        (getOrCreateSubscription2() as ImpactOrderSubscription).orderEditorState.run {
            onRecordLoaded(target)
            onRecordSelected(target)
        }

        bannerManager.ensureSnapshotMode()
        updateTitle()
        quoteInfoPermission?.updateRecord(target)

        // The warning is shown only when the record has a non-empty disclosure.
        warningView?.visibility = if (!target.disclosure.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    open fun shouldShowQuoteInfo(): Boolean {
        return true
    }

    open fun getTitleContext(): TitleViewModel.TitleContext {
        return TitleViewModel.TitleContext.FOCUSED
    }

    /** The step edits the limit price (the price step says so). */
    open fun isPriceEditor(): Boolean = false

    /** A step that shows the contract's snapshot shows it again (the price step's ladder). */
    open fun refreshSnapshot() {}

    /** The ticket's rules are asked again; a step redraws what follows from them. */
    open fun reloadRules() {
        // Does nothing when no subscription or order controller exists yet.
        subscription?.getOrderController()?.reloadOrderRules()
    }

    /** The title's forced summary, which the focused steps never force (see updateTitle). */
    open val isSummaryMode: Boolean
        get() = false

    /**
     * Each step redraws its own form; account selection, the non-editable branch of
     * proceedToNextStep and refreshView all call it.
     */
    abstract fun refreshOrderForm()

    /**
     * Decides whether proceedToNextStep moves forward or only redraws the form.
     */
    abstract fun isEditable(): Boolean
}

/*
 * Shows an editable list of order conditions backed by an OrderConditionsSubscription and hands
 * the finished set back to the calling activity. While the view is started it collects the
 * subscription's state flow. Each state sets the visibility of the list, bottom panel and progress
 * bar, triggers one-shot events (snackbars, confirmation dialogs, date and time pickers, a
 * price-method bottom sheet, a contract search launch) and then submits the items to the adapter.
 * Answers come back through child-fragment result listeners keyed by dialog tag and through an
 * activity result launcher, and each answer is forwarded to a subscription method. Back presses
 * and the done button pass through optional confirmation dialogs before the activity finishes, and
 * subclasses adjust texts, dialogs, visibility and submit behaviour through the open members.
 */
package atws.activity.orders.orderconditions

import atws.app.R
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.configmenu.ConfigMenuListener
import atws.shared.activity.configmenu.PageConfigContext
import atws.shared.options.OptionsUtils
import atws.shared.ui.TwsToolbar
import atws.shared.util.BaseUIUtil
import atws.shared.util.IntentUtils
import atws.shared.util.RequestCodes
import atws.shared.util.UserSettings
import com.google.gson.GsonBuilder
import app.contract.SecurityType
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone
import kotlinx.coroutines.launch
import resources.ResourceStrings
import utils.DatePickerDialogFragment
import utils.DatePickerDialogParams
import utils.DatePickerResult
import utils.DismissibleSnackbar
import utils.TextFormatter
import utils.TimePickerDialogFragment
import utils.TimePickerDialogFragmentParams
import utils.TimePickerDialogFragmentResult
import utils.dialog.DialogFactory
import utils.dialog.TwsDialogFragment

/**
 * Generic in its subscription type, but createSubscription always builds a plain
 * OrderConditionsSubscription and casts it to T unchecked, and subscription() casts it back.
 */
open class OrderConditionsFragment<T : OrderConditionsSubscription?> : BaseFragment<T>(), ConfigMenuListener {
    private lateinit var rvList: RecyclerView
    private lateinit var bottomPanel: View
    private lateinit var separator: View
    private lateinit var btnDone: Button
    private lateinit var progressBar: ProgressBar
    /**
     * Every snackbar is anchored to the done button; they are shown from renderState or from the
     * contract search result.
     */
    private lateinit var maxConditionsReachedSnackbar: DismissibleSnackbar
    private lateinit var notAllFieldsFilledSnackbar: DismissibleSnackbar
    private lateinit var failedToAddConditionSnackbar: DismissibleSnackbar
    private lateinit var standaloneLteTimeConditionErrorSnackbar: DismissibleSnackbar
    private lateinit var timeInThePastWasPickedSnackbar: DismissibleSnackbar
    private lateinit var adapter: ConditionsAdapter

    /**
     * Dismisses any open keyboard each time the screen resumes, so a keyboard left from an edited
     * cell does not cover the list.
     */
    override fun onResumeState() {
        super.onResumeState()
        TextFormatter.hideKeyboard(activity)
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(2131624400, container, false)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        // Without a context nothing below runs: no result listeners, view lookups, adapter or
        // state collection are set up.
        val context = context ?: return

        // Result code 1 is the confirming button. The condition id comes back inside the EXTRA
        // bundle attached when renderState showed the dialog, and it is looked up again because
        // the list may have changed meanwhile; a missing id or an unknown item is ignored.
        childFragmentManager.setFragmentResultListener("DISCARD_ORDER_CONDITION_DIALOG_FRAGMENT_TAG", this) { _: String, res: Bundle ->
            if (res.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == 1) {
                val conditionId = res.getBundle("EXTRA")?.getString("EXTRA") ?: return@setFragmentResultListener
                (subscription().findConditionItem(conditionId))?.let {
                    subscription().deleteCondition(it.cellRefId, false)
                }
            }
        }

        // Confirming the modification disclaimer is the only path from that dialog to onSubmit.
        childFragmentManager.setFragmentResultListener("MODIFICATION_DISCLAIMER_DIALOG_FRAGMENT_TAG", this) { _: String, res: Bundle ->
            if (res.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == 1) {
                onSubmit()
            }
        }

        childFragmentManager.setFragmentResultListener("CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG", this) { _: String, res: Bundle ->
            if (res.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == 1) {
                // The callback must be disabled before re-dispatching; otherwise the dispatcher
                // would route the press to this same callback and show the changes-lost dialog
                // again.
                backPressedCallback.isEnabled = false
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }

        childFragmentManager.setFragmentResultListener("PriceMethodSelectorBottomSheetDialogFragment", this) { _: String, res: Bundle ->
            val itemId = res.getString("ITEM_ID")
            val priceMethodId = res.getString("SELECTED_PRICE_METHOD_ID")
            // Both the item id and the chosen method id are required; a result missing either one
            // is dropped.
            if (itemId != null && priceMethodId != null) {
                subscription().setPriceMethod(itemId, priceMethodId)
            }
        }

        childFragmentManager.setFragmentResultListener("DatePickerDialogFragment", this) { _: String, res: Bundle ->
            val result = res.getParcelable<Parcelable>("RESULT_KEY") as? DatePickerResult ?: return@setFragmentResultListener
            val cellRefId = res.getBundle("EXTRA")?.getString("CELL_REF_ID_EXTRA_KEY") ?: return@setFragmentResultListener
            // LocalDate.of expects a 1–12 month, the same scale showDatePicker passes in as
            // monthIndex.
            subscription().setDateCondition(cellRefId, LocalDate.of(result.year, result.month, result.dayOfMonth))
        }

        childFragmentManager.setFragmentResultListener("TimePickerDialogFragment", this) { _: String, res: Bundle ->
            val result = res.getParcelable<Parcelable>("RESULT_KEY") as? TimePickerDialogFragmentResult ?: return@setFragmentResultListener
            val cellRefId = res.getBundle("EXTRA")?.getString("CELL_REF_ID_EXTRA_KEY") ?: return@setFragmentResultListener
            subscription().setTimeCondition(cellRefId, LocalTime.of(result.hourOfDay, result.minute))
        }

        rvList = view.findViewById(R.id.rvList)
        bottomPanel = view.findViewById(R.id.bottom_panel)
        separator = view.findViewById(R.id.separator)
        btnDone = view.findViewById(R.id.btnDone)
        progressBar = view.findViewById(R.id.progress_bar)
        maxConditionsReachedSnackbar = DismissibleSnackbar("max_conditions_reached_snackbar", this, btnDone, ResourceStrings.getString(2132084912))
        notAllFieldsFilledSnackbar = DismissibleSnackbar("not_all_fields_filled_snackbar", this, btnDone, notAllFieldsFilledText)
        standaloneLteTimeConditionErrorSnackbar = DismissibleSnackbar("standalone_lte_time_condition_error_snackbar", this, btnDone, ResourceStrings.getString(2132085899))
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)
        failedToAddConditionSnackbar = DismissibleSnackbar("failed_to_add_condition_snackbar", this, btnDone, ResourceStrings.getString(2132083702))
        timeInThePastWasPickedSnackbar = DismissibleSnackbar("time_in_the_past_was_picked_snackbar", this, btnDone, Html.fromHtml(ResourceStrings.getString(2132085760), Html.FROM_HTML_MODE_LEGACY), 6000, 0)
        if (subscription().stateValue.useListAnimations) {
            // Change animations are off so an item rebound in place updates without a cross-fade,
            // while inserts and removals still animate.
            rvList.itemAnimator = DefaultItemAnimator().apply { supportsChangeAnimations = false }
        } else {
            rvList.itemAnimator = null
        }
        // Goes through the open createAdapter so subclasses can provide their own adapter.
        adapter = createAdapter(context)
        // A null text or title from the open hooks keeps the layout's button text and the
        // activity's own title.
        submitButtonText()?.let { btnDone.text = it }
        title()?.let { activity?.title = it }

        btnDone.setOnClickListener {
            TextFormatter.hideKeyboard(activity)
            // Only when the subscription accepts the conditions does the click go on to the
            // optional disclaimer and then onSubmit.
            if (subscription().validateConditions()) {
                confirmModificationDisclaimer()
            }
        }
        rvList.adapter = adapter
        view.setOnClickListener {
            TextFormatter.hideKeyboard(activity)
        }
        activity?.findViewById<TwsToolbar>(R.id.toolbar)?.setOnClickListener {
            TextFormatter.hideKeyboard(activity)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled below STARTED and restarted on each return to STARTED, so
            // the view is rendered again after the screen comes back.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                subscription().getStateFlow().collect { renderState(it) }
            }
        }
    }

    /**
     * Created in a property initializer, so it is registered during construction, as the Activity
     * Result API requires. It receives the contract search started from renderState; the item id
     * and type key travel out and back in the same extras bundle.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        logger.log("resultLauncher $result.")
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent = result.data ?: return@registerForActivityResult

            val extras = data.getBundleExtra("atws.activity.intent.query_contract_extra_bundle")
            val itemId: String = extras?.getString("AVAILABLE_CONDITION_ITEM_ID") ?: return@registerForActivityResult
            val itemTypeKey: String = data.getBundleExtra("atws.activity.intent.query_contract_extra_bundle")?.getString("AVAILABLE_CONDITION_ITEM_TYPE_KEY") ?: return@registerForActivityResult
            val conIdEx = data.getStringExtra("atws.activity.conidExchange")
            val secType = data.getStringExtra("atws.activity.secType")
            val symbol = data.getStringExtra("atws.activity.shortSymbol")
            // Without a contract id the pick cannot be applied, so the user sees the failed-to-add
            // snackbar.
            if (conIdEx.isNullOrEmpty()) {
                logger.warning("resultLauncher no conIdEx present")
                failedToAddConditionSnackbar.show()
            } else {
                // Only the instruments-traded type also needs a security type and a symbol; other
                // types accept either one missing.
                if (itemTypeKey == OrderConditionType.INSTRUMENTS_TRADED.key() && (secType.isNullOrEmpty() || symbol.isNullOrEmpty())) {
                    logger.warning("resultLauncher instrument traded cell not enough info; conIdEx: $conIdEx; secType: $secType; symbol: $symbol")
                    failedToAddConditionSnackbar.show()
                } else {
                    logger.log("resultLauncher tool search result arrived with conIdEx: $conIdEx; secType: $secType; symbol: $symbol")
                    // Empty strings become null, so secType "" and symbol "AAPL" give
                    // ContractSearchResult(conIdEx, null, "AAPL").
                    val result = ContractSearchResult(conIdEx, secType.takeIf { !it.isNullOrEmpty() }, symbol.takeIf { !it.isNullOrEmpty() })
                    // If the available condition is no longer found by its id, the result is
                    // dropped without feedback.
                    subscription().findAvailableCondition(itemId)?.let {
                        subscription().selectAvailableCondition(it, result)
                    }
                }
            }
        }
    }

    /** The screen's subscription, made on first use. */
    fun subscription(): OrderConditionsSubscription = getOrCreateSubscription() as OrderConditionsSubscription

    open fun createAdapter(context: Context): ConditionsAdapter {
        return ConditionsAdapter(context, subscription())
    }

    /**
     * Builds a single config-menu action that opens the conditional help page with helpText().
     */
    override fun getPages(): List<PageConfigContext> {
        val pages: MutableList<PageConfigContext> = java.util.ArrayList<PageConfigContext>()
        pages.add(
            PageConfigContext(
                2132082689,
                PageConfigContext.PageConfigType.ACTION,
                { UserSettings.showHelpPage("conditional_mobile", helpText(), false) },
                null,
                "AboutOrderConditions",
                2131231503
            )
        )
        return pages
    }

    override fun getLogTag(): String {
        return "OrderConditionsFragment"
    }

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, vararg extraParams: Any?): T {
        // The parameters arrive as JSON under ORDER_CONDITIONS_PARAMS. Without arguments or that
        // key the subscription cannot be built, and an IllegalArgumentException is thrown.
        val params = arguments?.getString("ORDER_CONDITIONS_PARAMS")?.let {
            GsonBuilder().create().fromJson(it, OrderConditionsFragmentParams::class.java)
        } ?: throw IllegalArgumentException("OrderConditionsFragmentParams must be provided")
        @Suppress("UNCHECKED_CAST")
        return OrderConditionsSubscription(subscriptionKey, params) as T
    }

    /**
     * Enabled from the start. Once the screen is ready and there are unsaved changes, it shows the
     * changes-lost dialog, worded for a new or a modified set. The press is consumed while that
     * dialog is up, and the dialog's listener finishes the back navigation. When showIfAbsent
     * returns false, or when there is nothing unsaved, the press goes straight to
     * closeAfterBackPressed.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (subscription().stateValue.isScreenReadyToDisplay && subscription().hasUnsavedChanges() == true) {
                val isNew = !subscription().stateValue.isModifyMode
                if (TwsDialogFragment.showIfAbsent(
                        childFragmentManager,
                        DialogFactory(
                            getChangesLostMessageCode(isNew).toString(),
                            true,
                            ResourceStrings.getString(2132082918),
                            ResourceStrings.getString(if (isNew) 2132086384 else 2132086375),
                            dialogButtonText,
                            iconRes = dialogIconRes
                        ),
                        "CHANGES_WILL_BE_LOST_DIALOG_FRAGMENT_TAG"
                    )
                ) {
                    return
                }
            }
            closeAfterBackPressed(this)
        }
    }

    /**
     * After this the callback stays disabled for the rest of the view's life, so later presses
     * skip the unsaved-changes check.
     */
    open fun closeAfterBackPressed(callback: OnBackPressedCallback) {
        /* Hand back event to back press coordinator */
        callback.isEnabled = false
        (activity as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * Visibility is set first, and the early return below makes every event wait until the screen
     * is ready. Each event field present in the state is acted on and then followed by a clear
     * call on the subscription. The item list is submitted last.
     */
    private fun renderState(state: OrderConditionsViewState) {
        val isBottomPanelVisible = isBottomPanelVisible(state)
        rvList.visibility = if (state.isScreenReadyToDisplay) View.VISIBLE else View.GONE
        bottomPanel.visibility = if (state.isScreenReadyToDisplay && isBottomPanelVisible) View.VISIBLE else View.GONE
        separator.visibility = if (state.isScreenReadyToDisplay && isBottomPanelVisible) View.VISIBLE else View.GONE
        btnDone.visibility = if (state.isScreenReadyToDisplay && isBottomPanelVisible) View.VISIBLE else View.GONE
        // Enabled state is set even while the button is hidden, so it is already correct when the
        // panel appears.
        btnDone.isEnabled = canSubmit(state)
        progressBar.visibility = if (!state.isScreenReadyToDisplay) View.VISIBLE else View.GONE
        if (!state.isScreenReadyToDisplay) return
        val context = context ?: return
        if (state.pastDateTimeState != null) {
            timeInThePastWasPickedSnackbar.show()
            subscription().clearInputState()
        }
        if (state.loadingErrorState != null) {
            TextFormatter.hideKeyboard(activity)
            subscription().clearTimePickerState()
        }
        if (state.inputErrorState != null) {
            notAllFieldsFilledSnackbar.show()
            subscription().clearAndOrState()
        }
        if (state.invalidDateConditionsState != null) {
            standaloneLteTimeConditionErrorSnackbar.show()
            subscription().clearErrorState()
        }
        state.removeConditionState?.let {
            // When showIfAbsent returns false, no confirmation is awaited and the condition is
            // deleted at once. Otherwise deletion waits for the discard listener, which reads the
            // id sent here under EXTRA.
            if (!TwsDialogFragment.showIfAbsent(
                    childFragmentManager,
                    DialogFactory(
                        dialogHelpId,
                        true,
                        discardMessage,
                        ResourceStrings.getString(2132083511),
                        dialogButtonText,
                        iconRes = dialogIconRes
                    ),
                    "DISCARD_ORDER_CONDITION_DIALOG_FRAGMENT_TAG",
                    bundleOf("EXTRA" to it.conditionItem.id)
                )
            ) {
                subscription().deleteCondition(it.conditionItem.cellRefId, false)
            }
            subscription().clearSelectorState()
        }
        state.timePickerState?.let {
            showTimePicker(it.cellRefId, it.time, it.timeZone)
            subscription().clearAlertState()
        }
        state.datePickerState?.let {
            showDatePicker(it.cellRefId, it.date, it.timeZone)
            subscription().clearListPickerState()
        }
        state.infoState?.let {
            // The tag check stops a second sheet from stacking when the same state is rendered
            // again.
            if (childFragmentManager.findFragmentByTag("PriceMethodSelectorBottomSheetDialogFragment") == null) {
                PriceMethodSelectorBottomSheetDialogFragment.newInstance(
                    it.itemId,
                    it.selectedPriceMethodId,
                    it.priceMethods
                ).show(childFragmentManager, "PriceMethodSelectorBottomSheetDialogFragment")
            }
            subscription().clearDialogState()
        }
        state.toolSearchState?.let {
            logger.log("showContractSearchEvent")
            // Starts a transparent, single-selection contract search. It passes the current
            // contract's id, an optional list of allowed security types and the bundle that
            // resultLauncher reads back.
            resultLauncher.launch(IntentUtils.contractSearchIntent(requireActivity()).apply {
                putExtra("atws.form.selectcontract.returnToParent", true)
                putExtra("atws.activity.intent.query_contract_extra_bundle", bundleOf(
                    "AVAILABLE_CONDITION_ITEM_ID" to it.itemId,
                    "AVAILABLE_CONDITION_ITEM_TYPE_KEY" to it.typeKey
                ))
                putExtra("atws.activity.transparent", true)
                it.secTypes?.let { types ->
                    putExtra("atws.form.selectcontract.companySearchSecTypes", SecurityType.joinCodes(types.toTypedArray()))
                }
                putExtra("atws.form.selectcontract.secTypeFilter", arrayOf(SecurityType.SEARCH_FILTER.key()))
                putExtra("atws.selectcontract.title", ResourceStrings.getString(2132085737))
                putExtra("atws.activity.conidExchange", state.contractConidEx)
                OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION.putIntoIntent(this)

            })
            subscription().clearListPickerState()
        }
        if (state.showConditionsStubB != null) {
            maxConditionsReachedSnackbar.show()
            subscription().clearDatePickerState()
        }

        // The background attribute depends on whether AND/OR groups exist; without groups it falls
        // back to the window background.
        view?.setBackgroundColor(
            BaseUIUtil.getAttrColor(
                context,
                if (state.hasAndOrGroups) 2130968739 else android.R.attr.windowBackground
            )
        )
        adapter.submitList(state.conditionsItems)
    }

    /**
     * The panel shows in modify mode or when groups exist, and never for a read-only subscription.
     */
    open fun isBottomPanelVisible(state: OrderConditionsViewState): Boolean {
        return (state.isModifyMode || state.hasAndOrGroups) && !subscription().isReadOnly()
    }

    open val notAllFieldsFilledText: String
        get() = ResourceStrings.getString(2132083308)

    private fun showTimePicker(id: String, timeAtLocation: LocalTime?, timeZone: String) {
        val hour: Int
        val minute: Int
        // A time already set on the condition is used as it is. Otherwise the picker starts at the
        // current time in the condition's zone: a device at 14:30 UTC with timeZone
        // "America/New_York" in winter opens at 09:30.
        if (timeAtLocation != null) {
            hour = timeAtLocation.hour
            minute = timeAtLocation.minute
        } else {
            // LocalDateTime.now() is the device's wall clock, so pairing it with the default zone
            // gives the current instant before conversion. ZoneId.of throws for an unknown zone
            // id.
            val zonedNow = ZonedDateTime.of(
                LocalDateTime.now(),
                ZoneId.of(TimeZone.getDefault().id)
            ).withZoneSameInstant(ZoneId.of(timeZone))

            hour = zonedNow.hour
            minute = zonedNow.minute
        }

        TimePickerDialogFragment.show(
            childFragmentManager, TimePickerDialogFragmentParams(hour, minute, false),
            bundleOf("CELL_REF_ID_EXTRA_KEY" to id)
        )
    }

    private fun showDatePicker(id: String, dateAtLocation: LocalDate?, timeZone: String) {
        // Today in the condition's zone drives both the default date and the earliest selectable
        // date.
        val zonedNow = ZonedDateTime.of(
            LocalDateTime.now(),
            ZoneId.of(TimeZone.getDefault().id)
        ).withZoneSameInstant(ZoneId.of(timeZone))

        // The target zone's wall clock is reread in the device zone, so the picker, which works in
        // device time, lets the target zone's today be chosen. A device in Tokyo at 08:00 on the
        // 10th with a New York condition gets 18:00 on the 9th, so the 9th stays selectable.
        val minDataTime = zonedNow.withZoneSameLocal(ZoneId.of(TimeZone.getDefault().id))
            .toEpochSecond() * 1000

        val year: Int
        val monthIndex: Int
        val dayOfMonth: Int
        if (dateAtLocation != null) {
            year = dateAtLocation.year
            // Despite the name, monthIndex holds monthValue, which runs 1–12.
            monthIndex = dateAtLocation.monthValue
            dayOfMonth = dateAtLocation.dayOfMonth
        } else {
            year = zonedNow.year
            monthIndex = zonedNow.monthValue
            dayOfMonth = zonedNow.dayOfMonth
        }
        DatePickerDialogFragment.show(
            childFragmentManager,
            DatePickerDialogParams(year, monthIndex, dayOfMonth, minDate = minDataTime),
            bundleOf("CELL_REF_ID_EXTRA_KEY" to id)
        )
    }

    open val dialogButtonText: String // confirmation dialogs button text
        get() = ResourceStrings.getString(2132083331)

    open val dialogIconRes: Int? // attribute passed to confirmation dialogs
        get() = 2130968946

    open val dialogHelpId: String // help id for confirmation dialogs
        get() = "211"

    open val discardMessage: String
        get() = ResourceStrings.getString(2132083517)

    /**
     * The disclaimer appears only in modify mode with unsaved changes, and its confirm listener
     * calls onSubmit. In other cases, or when showIfAbsent returns false, submission happens
     * directly.
     */
    open fun confirmModificationDisclaimer() {
        if (subscription().stateValue.isModifyMode && subscription().hasUnsavedChanges() == true) {
            if (TwsDialogFragment.showIfAbsent(
                    childFragmentManager,
                    DialogFactory(
                        "207",
                        true,
                        ResourceStrings.getString(2132083306),
                        ResourceStrings.getString(2132083303),
                        ResourceStrings.getString(2132084722)
                    ),
                    "MODIFICATION_DISCLAIMER_DIALOG_FRAGMENT_TAG"
                )
            ) {
                return
            }
        }
        onSubmit()
    }

    /** The done button's action once the conditions are valid: the default returns them to the caller. */
    open fun onSubmit() = finishWithResult()

    /**
     * With the default isEmptyListAllowed this is always true; a subclass returning false there
     * enables the button only when AND/OR groups exist.
     */
    open fun canSubmit(state: OrderConditionsViewState): Boolean = isEmptyListAllowed() || state.hasAndOrGroups

    /** Whether the done button may return a list without conditions. */
    open fun isEmptyListAllowed(): Boolean = true

    open fun submitButtonText(): String? = null

    /** The screen's title; null keeps the activity's own. */
    open fun title(): String? = null

    open fun subtitleResId(): Int? = null

    open fun pageCode(): String? = null

    open fun helpText(): String = ResourceStrings.getString(2132082689)

    open fun createConditions(): List<Any> = ArrayList()

    open fun requestCodeFor(modify: Boolean): Int = RequestCodes.ORDER_CONDITIONS

    /**
     * Without an activity only a warning is logged and no result is set.
     */
    private fun finishWithResult() {
        val activity = activity

        if (activity == null) {
            logger.warning("FragmentActivity was null inside $logTag")
        }

        if (activity != null) {
            // The result code passed to setResult is ORDER_CONDITIONS_RESULT rather than
            // Activity.RESULT_OK.
            val requestCode = RequestCodes.ORDER_CONDITIONS_RESULT
            val intent = Intent().also {
                val conditionsModel = subscription().buildOrderConditionsMessage()
                // The conditions JSON is attached only when at least one condition exists. For an
                // empty list the caller gets no JSON extra, only the modified flag.
                if (conditionsModel.details.conditions.isNotEmpty()) {
                    val gson = GsonBuilder().disableHtmlEscaping().create()
                    it.putExtra(
                        "atws.act.order.orderData.conditions.json",
                        gson.toJson(conditionsModel)
                    )
                }
                it.putExtra(
                    "atws.act.order.orderData.conditions.wasModified",
                    subscription().hasUnsavedChanges()
                )
            }
            activity.setResult(requestCode, intent)
            // The confirmation toast is shown only when an existing set was changed, not for new
            // conditions.
            if (subscription().hasUnsavedChanges() && subscription().stateValue.isModifyMode) {
                Toast.makeText(
                    activity,
                    ResourceStrings.getString(2132085250),
                    Toast.LENGTH_SHORT
                ).show()
            }
            activity.finish()
        }
    }

    /**
     * Chooses the help code for the changes-lost dialog, passed to DialogFactory as a string: 210
     * for a new set, 212 when modifying.
     */
    open fun getChangesLostMessageCode(isNew: Boolean): Int = if (isNew) 210 else 212

    open fun isBackButtonEnabled(): Boolean {
        return true
    }

    companion object {
        /**
         * The arguments must hold the ORDER_CONDITIONS_PARAMS JSON, or createSubscription throws
         * when the subscription is first requested.
         */
        fun newInstance(args: Bundle?): OrderConditionsFragment<OrderConditionsSubscription> {
            val fragment = OrderConditionsFragment<OrderConditionsSubscription>()
            fragment.arguments = args
            return fragment
        }
    }
}

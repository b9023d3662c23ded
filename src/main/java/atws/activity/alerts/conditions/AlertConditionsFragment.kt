/*
 * Lets the user build the conditions of a price alert by reusing the order-conditions screen with
 * an OrderConditionsFragment2 subscription. newInstance turns the incoming bundle into
 * OrderConditionsFragmentParams, stores them as JSON in the fragment arguments, and
 * createSubscription later parses them back. On submit the screen works in one of two ways. When
 * an activity started it for a result, it returns the built alert and a modified flag to that
 * activity. Otherwise it starts the alert editor with a new alert built from the conditions. Alert
 * telemetry is sent when the screen first opens and when it closes on back, and only if the
 * subscription reports that orders are not allowed.
 */
package atws.activity.alerts.conditions

import atws.app.R
import resources.ResourceStrings
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import app.contract.SecurityType
import app.navigation.ServiceLocator
import atws.activity.orders.orderconditions.AvailableCondition
import atws.activity.orders.orderconditions.AvailableConditionList
import atws.activity.orders.orderconditions.ConditionsAdapter
import atws.activity.orders.orderconditions.OrderConditionDetails
import atws.activity.orders.orderconditions.OrderConditionsFragment
import atws.activity.orders.orderconditions.OrderConditionsFragmentParams
import atws.activity.orders.orderconditions.OrderConditionsMessage
import atws.activity.orders.orderconditions.OrderConditionsViewState
import atws.shared.activity.alerts.AlertConditionConverter
import atws.shared.activity.alerts.AlertConditionType
import atws.shared.activity.alerts.AlertDataParcel
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.RequestCodes
import alertconditions.AlertConditionsAdapter
import alerts.ui.OrderConditionsFragment2
import com.google.gson.GsonBuilder
import control.ControlRegistry
import telemetry.AlertsTelemetryHolder
import telemetry.AlertsTelemetryManager
import utils.GsonFactory
import utils.PrivacyModeSnackbar

class AlertConditionsFragment : OrderConditionsFragment<OrderConditionsFragment2>() {

    /**
     * Decided by whether the hosting activity was started for a result, not by the isModifyMode
     * flag read from the bundle in buildFragmentParams.
     */
    val isModifyMode: Boolean get() = requireActivity().callingActivity != null

    override fun pageCode(): String = "232"

    override fun title(): String =
        ResourceStrings.getString(R.string.ALERT_CONDITIONS_PAGETITLE)

    override fun subtitleResId(): Int? = null

    /**
     * After the normal back handling, a "submit" telemetry event is sent with the subscription's
     * action type, or the Create key when it has none.
     */
    override fun closeAfterBackPressed(callback: OnBackPressedCallback) {
        super.closeAfterBackPressed(callback)

        val fragment2 = subscription
        if (fragment2 != null && !fragment2.isOrdersAllowed) {
            AlertsTelemetryManager.sendAlertEvent(
                "submit",
                fragment2.alertActionType ?: AlertsTelemetryManager.ActionType.Create.apiKey,
                null,
                fragment2.alertSource,
                true
            )
        }
    }

    override fun submitButtonText(): String = ResourceStrings.getString(R.string.CREATE_ALERT)

    override fun isEmptyListAllowed(): Boolean = false

    override fun onSubmit() {

        // Modify branch: the result is handed back to the calling activity, which is then
        // finished; a null activity is only logged.
        if (isModifyMode) {
            (activity ?: run {
                logger.err("FragmentActivity was null inside $logTag")
                null
            })?.let { activity ->
                val conditionsSubscription = getOrCreateSubscription() as OrderConditionsFragment2
                val message = conditionsSubscription.buildOrderConditionsMessage()
                activity.setResult(
                    RequestCodes.ALERT_DATA_RESULT,
                    Intent().apply {
                        // The alert extra is added only when at least one condition exists, but
                        // the wasModified flag is always included so the caller can tell whether
                        // anything changed.
                        if (message.details.conditions.isNotEmpty()) {
                            putExtra(
                                "atws.activity.alerts.AlertData",
                                AlertConditionConverter.createAlert(
                                    condition = message.details.conditions,
                                    priceRules = conditionsSubscription.getSourceItems(),
                                    alertSource = conditionsSubscription.alertSource,
                                    alertActionType = conditionsSubscription.alertActionType
                                )
                            )
                        }
                        putExtra(
                            "atws.act.order.orderData.conditions.wasModified",
                            conditionsSubscription.hasUnsavedChanges()
                        )
                    }
                )
                // The feedback toast appears only for real changes and only when the subscription
                // state is not showing its conditions stub.
                if (conditionsSubscription.hasUnsavedChanges() &&
                    !conditionsSubscription.stateValue.showConditionsStubA
                ) {
                    Toast.makeText(
                        activity,
                        ResourceStrings.getString(R.string.ALERT_MODIFIED_FEEDBACK_MSG),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                activity.finish()
            }
        } else {
            (activity ?: run {
                logger.err("FragmentActivity was null inside $logTag")
                null
            })?.let { activity ->
                val conditionsSubscription = getOrCreateSubscription() as OrderConditionsFragment2
                val message = conditionsSubscription.buildOrderConditionsMessage()
                if (message.details.conditions.isNotEmpty()) {
                    // Alert data passed in the arguments keeps its name, message, activation,
                    // account, repeat, outside-trading-hours and source values in the new alert;
                    // without it the alert is built from the conditions and price rules alone.
                    val alertData = arguments?.getParcelable<AlertDataParcel>("atws.activity.alerts.AlertData")
                    val alert = if (alertData != null) {
                        AlertConditionConverter.createAlert(
                            condition = message.details.conditions,
                            priceRules = conditionsSubscription.getSourceItems(),
                            name = alertData.name(),
                            message = alertData.message(),
                            activated = alertData.isActive(),
                            accountCode = alertData.accountCode(),
                            repeatable = alertData.isRepeatable(),
                            outsideRth = alertData.isOutsideTradingHours(),
                            alertSource = alertData.alertSource(),
                        )
                    } else {
                        AlertConditionConverter.createAlert(
                            condition = message.details.conditions,
                            priceRules = conditionsSubscription.getSourceItems(),
                        )
                    }
                    // The existing alert names and the account from the launching intent are
                    // passed on to the alert editor, and this screen is then closed.
                    activity.startActivity(
                        ServiceLocator.getAlertIntentFactory().createIntent(
                            activity,
                            alert,
                            activity.intent.getStringArrayListExtra("atws.activity.alerts.AlertNames"),
                            activity.intent.getStringExtra("atws.act.order.account")
                        )
                    )
                    activity.finish()
                }
            }
        }
    }

    /**
     * Both an and/or grouping and a market-data-error check compared with false are required, so
     * submit stays disabled while that check reports anything other than false.
     */
    override fun canSubmit(state: OrderConditionsViewState): Boolean {
        return state.hasAndOrGroups &&
                (getOrCreateSubscription() as OrderConditionsFragment2).hasMarketDataErrors() == false
    }

    /**
     * Fails with IllegalArgumentException when the arguments lack the params JSON that newInstance
     * always stores.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): OrderConditionsFragment2 {
        val jsonParams =
            arguments?.getString("ORDER_CONDITIONS_PARAMS") ?: throw IllegalArgumentException(
                "OrderConditionsFragmentParams must be provided"
            )
        val gson = GsonBuilder().create()
        val params = gson.fromJson(jsonParams, OrderConditionsFragmentParams::class.java)
        return OrderConditionsFragment2(key, params)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // The privacy-mode snackbar is shown only when creating, not when changing an existing
        // alert's conditions.
        if (!isModifyMode) {
            PrivacyModeSnackbar()
                .showInFragmentWithCallback(
                    fragment = this,
                    rootView = findViewById(R.id.parent),
                    callback = null
                )
        }
        // In modify mode the done button reads as an apply action; when creating, it reads as the
        // add-condition label.
        view.requireViewById<Button>(R.id.btnDone).text = if (isModifyMode) {
            ResourceStrings.getString(R.string.BOTTOM_APPLY_BUTTON)
        } else {
            ResourceStrings.getString(R.string.ADD_PRODUCT_CONDITION_LBL)
        }
        // Runs only on first creation, not on restore from saved state. Telemetry is reset before
        // "open_create" is sent, so each new session starts fresh.
        if (savedInstanceState == null) {
            val fragment2 = subscription
            if (fragment2 != null && !fragment2.isOrdersAllowed) {
                AlertsTelemetryManager.reset()
                AlertsTelemetryManager.sendAlertEvent(
                    AlertsTelemetryHolder(
                        "open_create",
                        fragment2.alertActionType,
                        fragment2.alertSource
                    )
                )
            }
        }
    }

    /**
     * Starts with an empty list; any initial conditions come instead from the
     * orderConditionsMessageJson built in buildFragmentParams.
     */
    override fun createConditions(): List<Any> = ArrayList()

    override fun createAdapter(context: Context): ConditionsAdapter =
        AlertConditionsAdapter(
            context,
            getOrCreateSubscription() as ConditionsAdapter.ConditionListener
        )

    override fun helpText(): String = ResourceStrings.getString(R.string.ALERT_CONDITIONS_ALERT_HELP)

    /**
     * Returns one request code for modifying and another for creating.
     */
    override fun requestCodeFor(modify: Boolean): Int =
        if (modify) 230 else 231

    companion object {

        /**
         * A null bundle is replaced by an empty one. Otherwise the caller's bundle gets the params
         * JSON added and becomes the fragment's arguments, with all of its original keys.
         */
        fun newInstance(args: Bundle?): AlertConditionsFragment =
            AlertConditionsFragment().apply {
                val requestParams = args ?: Bundle()
                val gson = GsonFactory.create()
                val params = buildFragmentParams(requestParams)
                val jsonParams = gson.toJson(params)
                requestParams.putString("ORDER_CONDITIONS_PARAMS", jsonParams)
                arguments = requestParams
            }

        /**
         * Conditions of an incoming alert are converted into an initial OrderConditionsMessage
         * with options and extended hours off. The account is taken from the bundle first, then
         * the current account code, then an empty string. Order-only features such as conditional
         * cancellation and outside-trading-hours are turned off.
         */
        fun buildFragmentParams(bundle: Bundle): OrderConditionsFragmentParams {
            val alertData = bundle.getParcelable<AlertDataParcel>("atws.activity.alerts.AlertData")
            val initialOrder = alertData?.let {
                OrderConditionsMessage(
                    details = (OrderConditionDetails(
                        isOptionSelected = false,
                        allowExtHours = false,
                        conditions = AlertConditionConverter.toOrderConditions(it.conditions())
                    ))
                )
            }
            return OrderConditionsFragmentParams(
                orderConditionsMessageJson = initialOrder?.let { GsonFactory.create().toJson(it) },
                availableConditionListJson = GsonFactory.create().toJson(
                    createAlertConditions(
                        SecurityType.supportedSearchableSecTypesNoEc().map { it.code() }),
                ),
                isConditionalCancellationAllowed = false,
                isOutsideTradingHoursAllowed = false,
                timeInForceTokenDisplayName = "",
                useListAnimations = false,
                isModifyMode = bundle.getBoolean("AlertConditionsFragment.isModifyMode"),
                selectedAccountOrAllocId = bundle.getString("atws.act.order.account") ?: ControlRegistry
                    .getInstance().currentAccount?.accountCode ?: "",
                contractConidEx = (alertData?.conidEx()) ?: "",
                alertSource = alertData?.alertSource(),
                cancelIfSupportedOrderTypeDisplayNames = emptyList(),
                alertActionType = alertData?.getApiKey()
            )
        }

        /**
         * Offers four condition kinds. Price and trade conditions are limited to the given
         * instrument codes, while margin and time conditions get null instead of an instrument
         * list.
         */
        fun createAlertConditions(supportedInstruments: List<String>?) =
            AvailableConditionList(
                listOf(
                    AvailableCondition(
                        AlertConditionType.CONDITION_PRICE.key(),
                        supportedInstruments
                    ),
                    AvailableCondition(
                        AlertConditionType.CONDITION_TRADE.key(),
                        supportedInstruments
                    ),
                    AvailableCondition(
                        AlertConditionType.CONDITION_MARGIN.key(),
                        null
                    ),
                    AvailableCondition(
                        AlertConditionType.CONDITION_TIME.key(),
                        null
                    )
                )
            )
    }
}

/*
 * Runs the focused quantity editor, which shows a quantity label, an amount line, amount or
 * quantity toggles, a currency warning and an account error. On view creation it binds these views
 * and observes three sources tied to the view lifecycle: the data holder's last-modified control,
 * its cash quantity mode, and the subscription's rules data. Each change re-renders the amount
 * text, the quantity label or warning, and toggle visibility. Rule reloads, record updates, order
 * params and pause all lead into refreshLayout, refreshOrderForm or updateInfoVisibility. These
 * read editLogic's active editor, order rules and account. The editor counts as editable only when
 * the active editor has no error text and the account is valid.
 */
package atws.impact.orders

import common.StringUtils
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import account.Account
import app.contract.SecurityType
import atws.shared.activity.orders.BaseOrderEntryDataHolder
import atws.shared.activity.orders.CryptoDisplayRule
import atws.shared.activity.orders.OrderParamValueHolder
import atws.shared.activity.orders.OrderRulesHelper
import atws.shared.activity.orders.OrderUtils
import atws.shared.activity.orders.oe2.Oe2EditorType
import control.Record
import resources.ResourceStrings
import orders.OrderParamValue
import orders.OrderRulesResponse
import utils.Logger
import utils.NumberUtils
import utils.dialog.DialogFactory
import utils.dialog.TwsDialogFragment
import app.orderentry.impact.ImpactOrderSubscription
import app.orderentry.impact.NoteView
import app.orderentry.impact.OrderHelper

/**
 * Focused editor for order quantity in impact order entry.
 */
class ImpactFocusedOrderSharesFragment : ImpactFocusedOrderEditFragment() {
    /**
     * Title above the quantity field. updateQuantityLabel sets it from a string resource, and
     * updateWarningText may replace it with the trading currency code.
     */
    var quantityText: TextView? = null
    var quantityFieldHelper: NoteView? = null
    var amountText: TextView? = null
    var quantityToggleView: TextView? = null
    /**
     * Tapping this switches between amount and quantity entry. onCancelHook shows it only while
     * isCryptoAmountVisible holds, and otherwise shows quantityToggleView.
     */
    var amountToggleView: View? = null
    /**
     * Shows the currency symbol when the label shows the currency code. updateQuantityLabel hides
     * it again.
     */
    var warningView2: TextView? = null
    var controlTypeView: View? = null
    /**
     * Shown only for a valid account with a nonzero order definition quantity. Tapping it applies
     * the quote price.
     */
    var infoView: View? = null
    /**
     * Visible only while the account is invalid, carrying the account error string.
     */
    var errorView: TextView? = null
    override fun getLayoutId(): Int =
        (2131624622)
    override fun getEditorType(): Oe2EditorType =
        Oe2EditorType.QUANTITY

    override fun onViewCreatedGuarded(view: View, bundle: Bundle?) {
        super.onViewCreatedGuarded(view, bundle)
        quantityText = view.findViewById(2131431999)
        quantityFieldHelper = NoteView(view, 2131431998, false)
        amountText = view.findViewById(2131432035)
        quantityToggleView = view.findViewById(2131430437)
        warningView2 = view.findViewById(2131428654)
        // Captured once, so the click listener and both holder observers keep using this holder
        // reference.
        val dataHolder = editLogic?.orderEntryDataHolder
        controlTypeView = view.findViewById(2131430677)
        amountToggleView = view.findViewById(2131430905)
        amountToggleView?.setOnClickListener(View.OnClickListener {
            if (isFinancialRecord()) {
                // The enum is compared by identity, so a null value or AMOUNT switches to
                // QUANTITY, and only QUANTITY switches to AMOUNT.
                if (dataHolder?.getLastModifiedControlLiveData()?.value === BaseOrderEntryDataHolder.ControlType.QUANTITY) {
                    dataHolder?.setLastModifiedControl(BaseOrderEntryDataHolder.ControlType.AMOUNT)
                } else {
                    dataHolder?.setLastModifiedControl(BaseOrderEntryDataHolder.ControlType.QUANTITY)
                }
            } else {
                // The argument is evaluated only after the safe call finds dataHolder non-null, so
                // the !! cannot throw here.
                dataHolder?.setCashQuantityMode(!dataHolder!!.isCashQuantityMode())
            }
        })
        dataHolder?.getLastModifiedControlLiveData()?.observe(getViewLifecycleOwner(), Observer<BaseOrderEntryDataHolder.ControlType?> { t ->
            updateAmountText()
            updateWarningText()
        })
        controlTypeView?.setOnClickListener(View.OnClickListener { showOptionDetails() })
        // The control type selector exists only for futures security types.
        controlTypeView?.setVisibility(if (SecurityType.isFuturesType(getSecType())) View.VISIBLE else View.GONE)
        dataHolder?.getCashQuantityModeLiveData()?.observe(getViewLifecycleOwner(), Observer<Boolean?> { t ->
            updateVisibilities()
            updateWarningText()
            // A switch into cash quantity mode may open the extended-hours warning dialog.
            // onCancelHook then re-evaluates which toggle is visible.
            showCashQtyWarning()
            onCancelHook()
        })
        (subscription4 as ImpactOrderSubscription?)?.orderState?.rulesData?.observe(getViewLifecycleOwner(), Observer<OrderRulesResponse?> { data ->
            updateWarningText()
        })
        infoView = view.findViewById(2131430737)
        infoView?.setOnClickListener(View.OnClickListener { editLogic?.applyPriceFromQuote() })
        errorView = view.findViewById(2131427650)
    }

    /**
     * After the base class applies the rules response, amount text and visibilities are rebuilt
     * against the new rules.
     */
    override fun applyRules(response: OrderRulesResponse?, mode: Char) {
        super.applyRules(response, mode)
        refreshLayout()
    }

    override fun refreshOrderForm() {
        val nonBlankLines: MutableList<CharSequence?> = ArrayList<CharSequence?>()
        val locatedMessage = orderInfoText
        // The main editor is marked valid exactly when the active editor reports no error text,
        // and that text is also the only hint line.
        val noInfo = locatedMessage.isNullOrEmpty()
        if (locatedMessage != null && !noInfo) {
            nonBlankLines.add(locatedMessage)
        }
        editLogic?.mainEditor?.setValidState(noInfo)
        hintView?.apply {
            visibility = if (nonBlankLines.isNotEmpty()) View.VISIBLE else View.GONE
            if (nonBlankLines.isNotEmpty()) {
                text = nonBlankLines.joinToString(separator = System.lineSeparator())
            }
        }
        val accountValid = isAccountValid
        // An invalid account switches the account data to error display, shows errorView and marks
        // the account editor invalid.
        accountDataLogic.applyDisplayMode(if (accountValid) AccountRelatedDataUpdateLogic.DisplayMode.Normal else AccountRelatedDataUpdateLogic.DisplayMode.AccountError)
        updateInfoVisibility()
        errorView?.setVisibility(if (accountValid) View.GONE else View.VISIBLE)
        if (!accountValid) {
            errorView?.setText(ResourceStrings.getString(2132086389))
            editLogic?.accountEditor?.setValidState(false)
        }
    }

    /**
     * Prefers the passed value's own value and falls back to the subscription's order definition.
     * For example, "0" parses to 0.0 and hides the view, an empty value hides it, and "10" shows
     * it when the account is valid.
     */
    fun updateInfoVisibility(value: OrderParamValue? = null) {
        val error = value?.value ?: (subscription4 as ImpactOrderSubscription?)?.orderDefinition?.value
        val noQuote = StringUtils.isNotEmpty(error) && NumberUtils.parseQuantity(error) != 0.0
        infoView?.setVisibility(if (isAccountValid && noQuote) View.VISIBLE else View.GONE)
    }

    override fun applyRecord(record: Record) {
        super.applyRecord(record)
        updateAmountText()
        updateVisibilities()
        quantityFieldHelper?.bindNote(record)
    }

    /**
     * Both branches fall back to the same default title string. Financial records use an amount
     * title in amount mode, and other records use a separate title when the crypto amount is
     * visible.
     */
    fun updateQuantityLabel() {
        warningView2?.setVisibility(View.GONE)
        val title = if (isFinancialRecord()) {
            if (isAmountMode) 2132082862 else 2132085507
        } else {
            if (isCryptoAmountVisible) 2132085820 else 2132085507
        }
        quantityText?.setText(ResourceStrings.getString(title))
    }

    /**
     * True only when the last modified control is AMOUNT. Null data holder or value yields false.
     */
    val isAmountMode: Boolean
        get() = editLogic?.orderEntryDataHolder?.getLastModifiedControlLiveData()?.value === BaseOrderEntryDataHolder.ControlType.AMOUNT

    override fun isChecked(): Boolean {
        return true
    }

    /**
     * Financial records whose crypto display rule does not hide the amount state always qualify.
     * Any other case defers to the main editor's amount support, and false when there is no
     * editLogic.
     */
    val isCryptoAmountVisible: Boolean
        get() {
            if (isFinancialRecord()) {
                val rule = CryptoDisplayRule.isHidden(editLogic?.editorDelegate?.cryptoDisplayRule?.amountState)
                if (!rule) {
                    return true
                }
            }

            return editLogic?.mainEditor?.isAmountSupported() ?: false
        }

    override fun setOrderParams(value: OrderParamValue?) {
        super.setOrderParams(value)
        updateInfoVisibility(value)
    }

    /**
     * The two toggles are mutually exclusive: exactly one of them is visible after this runs.
     */
    override fun onCancelHook() {
        val needShowAmountToggle = isCryptoAmountVisible
        amountToggleView?.setVisibility(if (needShowAmountToggle) View.VISIBLE else View.GONE)
        quantityToggleView?.setVisibility(if (needShowAmountToggle) View.GONE else View.VISIBLE)
    }

    override fun reloadRules() {
        super.reloadRules()
        onCancelHook()
        refreshLayout()
    }

    /**
     * Re-renders both the layout and the order form on pause.
     */
    override fun onPauseGuarded() {
        refreshLayout()
        refreshOrderForm()
    }

    fun refreshLayout() {
        updateVisibilities()
        updateAmountText()
    }

    /**
     * Does nothing without editLogic. For restricted security types or summary mode, the amount
     * text is rebuilt from the order summary after the normal amount text is written.
     */
    fun updateVisibilities() {
        val logic = editLogic
        if (logic != null) {
            if (isEditable()) {
                hintView?.visibility = View.GONE
                logic.mainEditor.setValidState(true)
            }
            if (SecurityType.isRestricted(getSecType()) || isSummaryMode) {
                updateAmountTextFromOrder(logic)
            }
            updatePreviewLogic(logic)
        }
    }

    val orderInfoText: String?
        get() = editLogic?.getActiveEditor()?.getErrorText()

    val isAccountValid: Boolean
        get() = Account.isValidAccount(getAccount())

    val isInfoTextEmpty: Boolean
        get() {
            val info = orderInfoText
            return info.isNullOrEmpty()
        }

    override fun getScreenName(): String =
        "ImpactFocusedOrderEdit-Shares"

    /**
     * Used by updateVisibilities to hide the hint and mark the main editor valid.
     */
    override fun isEditable(): Boolean {
        return isInfoTextEmpty && isAccountValid
    }

    companion object {
        /**
         * Dialog tag that showCashQtyWarning looks up first, so a second warning is not stacked on
         * an existing one.
         */
        val CASH_QTY_WARNING_TAG: String = "CASH_QTY_ORDER_WITH_PRICEMAG_WARNING_TAG"
    }

    fun updateAmountText() {
        val logic = editLogic
        if (logic != null) {
            if (!isFinancialRecord()) {
                // This return leaves the whole method, so non-financial records skip
                // updateWarningText here. When editLogic is null the warning is still updated.
                return
            }

            val alogic = logic.getOrderRules()

            if (alogic != null) {
                // The effective price comes from the record, an order built from that record, and
                // the rules. It is then rounded together with the active editor's held value,
                // which defaults to 0.0 when absent.
                val quantity = OrderRulesHelper.effectivePrice(getRecord(), logic.createOrderFromRecord(getRecord()), alogic)
                val isAmountEditor = isAmountMode
                val editor = logic.getActiveEditor()
                val holder = editor.getHolder() as OrderParamValueHolder?
                val value = editor
                    .formatAmount(OrderUtils.computeRoundedQuantity(alogic, quantity, isAmountEditor, Logger.valueOrDefault(holder?.getValue() as Double?, 0.0)), false)
                    .let { formatted ->
                        if (isAmountEditor) {
                            formatted
                        } else {
                            // Outside amount mode the trading currency is appended, e.g.
                            // "1,250.00" becomes "1,250.00 USD". It is left bare when the rules
                            // have no currency.
                            alogic.tradingCurrency()?.let { "$formatted $it" } ?: formatted
                        }
                    }
                amountText?.setText(value)
            }
        }

        updateWarningText()
    }

    fun updateWarningText() {
        val logic = editLogic
        val rules = logic?.getOrderRules()

        if (rules != null) {
            val currencySymbol = rules.tradingCurrency()
            if (currencySymbol != null) {
                // && binds tighter than ||, so the condition reads as (extended hours and
                // non-financial) or amount mode.
                if ((editLogic?.isExtendedHours() == true &&
                        !isFinancialRecord() ||
                        isAmountMode)
                ) {
                    warningView2?.setVisibility(View.VISIBLE)
                    warningView2?.setText(OrderUtils.getCurrencySymbol(currencySymbol))
                    quantityText?.setText(currencySymbol)
                } else {
                    updateQuantityLabel()
                }

                // Returning here keeps updateQuantityLabel from overwriting the currency label and
                // re-hiding the warning.
                return
            }
        }

        updateQuantityLabel()
    }

    /**
     * Builds a textual order summary from the intent data, passing the record or, when it is null,
     * the contract. It also passes the cash quantity mode and whether that mode is allowed for
     * this account and contract.
     */
    fun updateAmountTextFromOrder(logic: ImpactFocusedOrderController) {
        val order = logic.intentData.record()
        val rules = logic.getOrderRules()
        val details = logic.intentData.contract().secTypeObj()
        if (rules != null) {
            val cashQtyAllowed = OrderUtils.isCashQuantityModeAllowed(getOrderAvailability(), rules, logic.getAccount(), details, false, false)
            val isCashQtyMode = logic.orderEntryDataHolder.isCashQuantityMode()
            val arg = OrderHelper.buildOrderSummary(
                logic.getOrderTypeFilter(),
                details,
                order ?: logic.intentData.contract(),
                rules,
                isCashQtyMode,
                cashQtyAllowed,
                logic.getCurrentLimitPrice(),
                logic.createOrderFromRecord(order),
                true,
                "0"
            )
            // An empty summary shows "0". In cash mode the summary is wrapped in a formatted
            // string. Otherwise the currency is appended, e.g. "100" becomes "100 USD", or "100 "
            // with no currency.
            val value = if (!arg.isNullOrEmpty()) {
                if (isCashQtyMode) {
                    ResourceStrings.getFormattedString(2132085414, arg)
                } else {
                    arg + " " + (rules.tradingCurrency() ?: "")
                }
            } else {
                "0"
            }
            amountText?.setText(value)
        }
    }

    /**
     * Opens the warning only when rules exist and cash quantity mode is on. No dialog with
     * CASH_QTY_WARNING_TAG may already be present, and the rules must have decimal places.
     */
    fun showCashQtyWarning() {
        val order = editLogic
        val orderRules = order?.getOrderRules()
        if (orderRules != null) {
            if (order?.orderEntryDataHolder?.isCashQuantityMode() != true) {
                return
            }
            val fragmentExists = childFragmentManager.findFragmentByTag(CASH_QTY_WARNING_TAG)

            if (fragmentExists != null) {
                return
            }

            val decimalPlaces = orderRules.decimalPlaces
            if (decimalPlaces != null) {
                val decimalsText = decimalPlaces.toString()
                val current = editLogic
                // The warning is only shown in cash quantity mode during extended hours, for
                // contracts whose rules have a price magnifier.
                if (current != null && !current.isExtendedHours() ||
                    !OrderRulesHelper.hasPriceMagnifier(intentData.contract(), orderRules)
                ) {
                    return
                }
                // The dialog receives the trading currency and the decimal places as text and is
                // registered under the tag used by the duplicate check.
                TwsDialogFragment.showOrFind(
                    childFragmentManager,
                    DialogFactory.createWarning(orderRules.tradingCurrency(), decimalsText),
                    CASH_QTY_WARNING_TAG
                )
            }
        }
    }
}

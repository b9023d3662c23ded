/*
 * Shows an order preview built from an ImpactOrderSubscription's quote snapshot, switching between
 * a loading screen, an error screen and the preview itself. onViewCreatedGuarded binds the views,
 * optionally inflates a disclosure, observes the subscription's preview events and submits the
 * order payload when no snapshot exists yet. Every preview event, and the end of view creation,
 * posts updatePreviewLayout to the UI thread. That method refreshes the subscription's preview,
 * then fills balances, order detail, clarification, tax info, errors, screen visibility and
 * padding, in that order. A company-logo listener is registered when the view is created and
 * removed when it is destroyed.
 */
package atws.impact.orders

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import ordertext.OrderTextProvider
import preview.OrderPreviewResult
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import atws.shared.activity.orders.OrderDataParcelable
import atws.shared.activity.orders.OrderEntryFileDownloadLogic
import atws.shared.app.BaseTwsPlatform
import atws.shared.logos.CompanyLogoManager
import atws.shared.orders.preview.OrderPreviewDetailView
import atws.shared.orders.preview.OrderPreviewFacade
import atws.shared.ui.component.LinkTextView
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import atws.shared.util.UserSettings
import control.ControlRegistry
import control.OrderSide
import control.Record
import org.json.JSONException
import remotefileloader.BaseRemoteFileDownloader
import utils.AppUtils
import app.orderentry.impact.ImpactOrderSubscription

class ImpactFocusedOrderPreviewFragment : ImpactFocusedOrderEditFragment() {

    /**
     * Root view assigned in createViewGuarded, so it exists before onViewCreatedGuarded runs; the
     * disclosure stub and the preview section are looked up through it.
     */
    private lateinit var content: View
    private lateinit var submitOrderButton: Button
    private lateinit var goBackButton: Button
    private lateinit var previewErrorMessage: TextView
    private lateinit var previewErrorScreen: View
    private lateinit var loadingScreen: View
    private lateinit var orderPreviewScreen: View
    private lateinit var orderBalancesSection: View
    private lateinit var orderDetail: OrderPreviewDetailView
    private lateinit var orderClarification: TextView
    private lateinit var contractClarificationText: TextView
    private lateinit var costImpactNonTaxableRow: View
    private lateinit var nonTaxableContainer: View
    private lateinit var currentEquityWithLoan: TextView
    private lateinit var currentInitialMargin: TextView
    private lateinit var currentMaintenance: TextView
    private lateinit var postTradeEquityWithLoan: TextView
    private lateinit var postTradeInitialMargin: TextView
    private lateinit var postTradeMaintenance: TextView
    /**
     * Created in onViewCreatedGuarded around the tax estimate row; until then it is null, which is
     * why setChildrenVisible and updateTaxInfo use safe calls.
     */
    private var costImpactHelper: OrderEntryFileDownloadLogic? = null

    /**
     * Set only when the disclosure is shown; while it is null, updatePreviewLayout skips its
     * scroll-to-disclosure step.
     */
    private var disclosureTextView: LinkTextView? = null
    private var scrollView: NestedScrollView? = null

    /**
     * Ignores both callback arguments: any logo download result makes the detail view request the
     * company logo for the subscription's record again.
     */
    private val logoLoadListener = BaseRemoteFileDownloader.LogoDownloadListener { _, _ ->
        refreshDetailRecord()
    }

    override fun getLayoutId(): Int =
        R.layout.impact_focused_order_preview_fragment

    override fun getScreenName(): String = "ImpactFocusedOrderEdit-Preview"

    override fun isEditable(): Boolean = true

    override fun setChildrenVisible(visible: Boolean) {
        super.setChildrenVisible(visible)
        // The children's visibility is passed on to the helper as its permission result.
        costImpactHelper?.onPermissionResult(visible)
    }

    override fun shouldShowQuoteInfo(): Boolean = false

    override fun shouldShowDefaultBanner(): Boolean = false

    override fun isChecked(): Boolean = true

    override fun getTitleContext(): TitleViewModel.TitleContext = TitleViewModel.TitleContext.FOCUSED_PREVIEW

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        // The heading reads as a new review in review mode and as an order preview otherwise.
        content.findViewById<TextView>(R.id.order_type_quantity_ro)
            ?.setText(if (intentData.isReviewMode()) R.string.NEW_REVIEW else R.string.ORDER_PREVIEW)

        // A null subscription or disclosure state counts as not showing the disclosure, so the
        // stub stays uninflated.
        if ((subscription as ImpactOrderSubscription?)?.disclosureState?.showDisclosure == true) {
            content.findViewById<ViewStub>(R.id.disclosure_stub).apply {
                layoutResource = R.layout.impact_order_disclosure
                inflate()
            }
            disclosureTextView = content.findViewById<LinkTextView>(R.id.disclosure_text)?.apply {
                // With auto currency conversion the text is spannable and its link opens the
                // currency conversion alert; otherwise only the plain disclosure HTML is shown.
                if (ConnectionUtils.isAutoCurrencyConversion()) {
                    setText(
                        BaseUIUtil.fromHtml(ResourceStrings.string(R.string.impact_order_disclosure_currency_conversion)),
                        TextView.BufferType.SPANNABLE
                    )
                    setLinkAction({
                        showCurrencyConversionDisclosure()
                    }, true)
                } else {
                    text = BaseUIUtil.fromHtml(ResourceStrings.string(R.string.impact_order_disclosure))
                }
                // Looked up inside the apply block, so scrollView is set only when disclosure_text
                // was found.
                scrollView = content.findViewById(R.id.scroll_view)
            }
        }

        loadingScreen = view.findViewById(R.id.loading_screen)
        contractClarificationText = view.findViewById(R.id.order_contract_clarification)
        costImpactNonTaxableRow = view.findViewById(R.id.order_entry_tax_estimate_row)
        costImpactHelper = OrderEntryFileDownloadLogic(costImpactNonTaxableRow, this)

        nonTaxableContainer = costImpactNonTaxableRow.findViewById(R.id.non_taxable_info)

        submitOrderButton = view.findViewById(R.id.submit_order)
        submitOrderButton.setOnClickListener { onSubmitClicked() }

        goBackButton = view.findViewById(R.id.preview_error_screen_go_back_button)
        goBackButton.setOnClickListener { onGoBackClicked() }
        orderBalancesSection = view.findViewById(R.id.order_balances)
        currentEquityWithLoan = orderBalancesSection.findViewById(R.id.current_equity_with_loan)
        currentInitialMargin = orderBalancesSection.findViewById(R.id.current_margin)
        currentMaintenance = orderBalancesSection.findViewById(R.id.current_maintenance_margin)
        postTradeEquityWithLoan = orderBalancesSection.findViewById(R.id.preview_equity_w_loan)
        postTradeInitialMargin = orderBalancesSection.findViewById(R.id.preview_init_margin)
        postTradeMaintenance = orderBalancesSection.findViewById(R.id.preview_maintenance_margin)
        orderPreviewScreen = view.findViewById(R.id.order_preview_screen)
        // The detail view passes itself to refreshSnapshot whenever it asks for a fresh snapshot.
        orderDetail = view.findViewById<OrderPreviewDetailView>(R.id.order_detail).apply {
            setSnapshotRefreshCallback {
                refreshSnapshot(this)
            }
        }
        orderClarification = view.findViewById(R.id.order_clarification)

        previewErrorScreen = view.findViewById(R.id.error_screen)
        previewErrorMessage = previewErrorScreen.findViewById<TextView>(R.id.error_screen_message).apply {
            // Makes links clickable in the error message, which updateErrors fills through
            // fromHtmlWithLinks.
            movementMethod = LinkMovementMethod.getInstance()
        }
        (subscription as ImpactOrderSubscription?)?.orderState?.eventData?.observe(
            viewLifecycleOwner,
            ::onPreviewChanged
        )
        // The payload is submitted only when no snapshot exists yet, so a recreated view that
        // already has a snapshot renders it without resubmitting.
        if ((subscription as ImpactOrderSubscription?)?.quoteSnapshot == null) {
            (subscription as ImpactOrderSubscription?)?.submitOrderPayload()
        }
        CompanyLogoManager.getInstance().addListener(logoLoadListener)

        // First render; with no snapshot yet, updateScreenVisibility shows only the loading
        // screen.
        schedulePreviewUpdate()
    }

    /**
     * Here a preview reload closes the editor instead of requesting a new preview.
     */
    override fun reloadPreview() {
        closeEditor()
    }

    /**
     * Intentionally empty: this screen has no editable form to refresh.
     */
    override fun refreshOrderForm() {}

    override fun onDestroyViewGuarded() {
        super.onDestroyViewGuarded()
        CompanyLogoManager.getInstance().removeListener(logoLoadListener)
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Stored in content before it is returned, because onViewCreatedGuarded reads content
        // rather than its view parameter for some lookups.
        content = inflater.inflate(layoutId, container, false)
        return content
    }

    /**
     * Subscribes the detail view only when the intent allows snapshots and the subscription holds
     * a valid order. The record is found by the contract's conidExch, and the non-null assertion
     * throws if the registry has none.
     */
    private fun refreshSnapshot(record: OrderPreviewDetailView) {
        if (intentData.isSnapshotAllowed()) {
            (subscription as ImpactOrderSubscription?)?.takeIf { it.hasValidOrder() }?.run {
                val conId = intentData.contract().conidExch()
                val controlRecord = ControlRegistry.getInstance().findRecord(conId)
                record.subscribeSnapshot(controlRecord!!)
            }
        }
    }

    override fun applyRecord(record: Record) {
        super.applyRecord(record)
        // After the base handling, the same record also refreshes the preview detail's snapshot.
        orderDetail.updateSnapshot(record)
    }

    private fun onPreviewChanged(e: OrderPreviewResult.ImpactResponse?) {
        schedulePreviewUpdate()
    }

    private fun onNonTaxableClicked() {
        updateNonTaxableText()
    }

    private fun refreshDetailRecord() {
        orderDetail.requestCompanyLogo((subscription as ImpactOrderSubscription?)?.record)
    }

    private fun updatePreviewLayout() {
        // Without a subscription nothing is updated and only a warning is logged.
        val orderSubscription = subscription as ImpactOrderSubscription?
        if (orderSubscription != null) {
            orderSubscription.refreshPreview()
            // Captured before updateScreenVisibility changes it, so the scroll below can detect a
            // change in visibility.
            val wasPreviewVisible = orderPreviewScreen.visibility
            updateBalances()
            updateOrderDetail()
            updateContractClarification()
            updateTaxInfo()
            updateErrors()
            updateScreenVisibility()
            updateContentPadding()
            // Runs last; it reaches the base implementation only for a successful snapshot.
            updateView()
            // Once the preview screen appears, scroll so the disclosure stays in view.
            disclosureTextView?.run {
                // Scrolls only on the transition to VISIBLE, not on every refresh. The location is
                // taken 200 ms later, relative to the scroll view's content.
                if (wasPreviewVisible != orderPreviewScreen.visibility) {
                    if (orderPreviewScreen.visibility == View.VISIBLE) {
                        // The 200 ms delay gives the newly visible layout time to be measured
                        // before positions are read.
                        BaseTwsPlatform.runOnUiThreadDelayed({
                            val location = IntArray(2)
                            val origin = IntArray(2)
                            getLocationInWindow(location)
                            scrollView?.run {
                                getLocationInWindow(origin)
                                // Converts the window position into the scroll view's content
                                // coordinates. Example: disclosure at window y 900, scroll view
                                // top at window y 150, scrollY 300, giving 900 + 300 - 150 = 1050.
                                location[0] += scrollX - origin[0]
                                location[1] += scrollY - origin[1]
                            }
                            scrollToPosition(location)
                        }, 200)
                    }
                }
            }
        } else {
            AppUtils.warning("onOrderPreview:skipp since subscription is missing or destroyed")
        }
    }

    /**
     * Moves the scroll view so the given content position sits at its top-left; nothing happens
     * when there is no scroll view.
     */
    private fun scrollToPosition(location: IntArray) {
        scrollView?.scrollTo(
            location[0],
            location[1]
        )
    }

    private fun schedulePreviewUpdate() {
        // Posting to the UI thread lets observer callbacks, from whatever source, touch views.
        BaseTwsPlatform.runOnUiThread({
            updatePreviewLayout()
        })
    }

    private fun showCurrencyConversionDisclosure() {
        UserSettings.showAlert(
            "disclosure_auto_curr_conv",
            R.string.impact_order_disclosure_currency_conversion_info
        )
    }

    private fun onSubmitClicked() {
        refreshQuote()
    }

    private fun onGoBackClicked() {
        // Does nothing when there is no host activity.
        hostActivity?.onBackPressed()
    }

    private fun updateNonTaxableText() {
        // The popup is anchored at the non-taxable container and shows the account's
        // non-taxable-from date. A missing account or details passes null into the format.
        BaseUIUtil.showPopupAtLocation(
            nonTaxableContainer,
            ResourceStrings.formatString(
                R.string.NON_TAXABLE_FROM,
                intentData.account()?.accountDetails()?.nonTaxableFromDate()
            )
        )
    }

    private fun updateBalances() {
        // Each balance array needs at least three entries: index 0 fills the current column and
        // index 2 the post-trade column, and index 1 is never read. Example: equityWithLoan of
        // size 2 logs an error and hides the section. A null snapshot hides it without logging.
        val snapshot: OrderPreviewResult.ImpactResponse? = (subscription as ImpactOrderSubscription?)?.quoteSnapshot
        if (snapshot != null) {
            val columns = snapshot.equityWithLoan()
            val cols2 = snapshot.initialMargin()
            val cols3 = snapshot.maintenanceMargin()
            if (AppUtils.isNotEmpty(columns) && AppUtils.isNotEmpty(cols2) && AppUtils.isNotEmpty(cols3)
                && columns.size > 2 && cols2.size > 2 && cols3.size > 2) {
                orderBalancesSection.visibility = View.VISIBLE
                currentEquityWithLoan.text = columns[0]
                currentInitialMargin.text = cols2[0]
                currentMaintenance.text = cols3[0]
                postTradeEquityWithLoan.text = columns[2]
                postTradeInitialMargin.text = cols2[2]
                postTradeMaintenance.text = cols3[2]
            } else {
                AppUtils.error("Order preview arrived without Balances data.")
                hideBalances()
            }
        } else {
            hideBalances()
        }
    }

    private fun updateContractClarification() {
        val clarification =
            (subscription as ImpactOrderSubscription?)?.quoteSnapshot?.run {
                contractClarification()
            }
        // The view is shown only for a non-empty clarification, and its text is set only then, so
        // earlier text stays in the hidden view.
        BaseUIUtil.setVisibleOrGone(contractClarificationText, StringUtils.isNotEmpty(clarification))
        if (StringUtils.isNotEmpty(clarification)) {
            contractClarificationText.setText(
                BaseUIUtil.fromHtml(clarification),
                TextView.BufferType.SPANNABLE
            )
        }
    }

    private fun updateTaxInfo() {
        val rules = (subscription as ImpactOrderSubscription?)?.orderRules
        // A missing rules object or tax settings counts as no tax required.
        val taxRequired = rules?.taxSettings()?.isTaxRequired() ?: false
        costImpactHelper?.updateVisibility(orderRulesResponse = rules)
        val hasClearingText: Boolean =
            (subscription as ImpactOrderSubscription?)?.quoteSnapshot?.takeIf { it.isNonTaxable() } != null
        // The click listener is added only when the snapshot is non-taxable and never removed;
        // when the snapshot is not non-taxable, the container is hidden instead.
        if (hasClearingText) {
            nonTaxableContainer.setOnClickListener { onNonTaxableClicked() }
        }
        BaseUIUtil.setVisibleOrGone(nonTaxableContainer, hasClearingText)
        // The row appears when either condition holds, so a required tax estimate can show it with
        // the non-taxable part hidden.
        BaseUIUtil.setVisibleOrGone(
            costImpactNonTaxableRow,
            hasClearingText || taxRequired
        )
    }

    private fun updateContentPadding() {
        (subscription as ImpactOrderSubscription?)?.quoteSnapshot?.let {
            // Top padding is order_form_padding when there is no error and 0 otherwise; without a
            // snapshot the padding is left as it was.
            val hasError = it.error() != null
            content.findViewById<View>(R.id.preview_section)?.run {
                setPadding(
                    paddingLeft,
                    if (!hasError) ResourceStrings.getDimensionPixelSize(R.dimen.order_form_padding) else 0,
                    paddingRight,
                    paddingBottom
                )
            }
        }
    }

    private fun updateErrors() {
        (subscription as ImpactOrderSubscription?)?.quoteSnapshot?.run {
            // Warnings come first, then errors, one per line. Example: warning A and error B give
            // "A\nB". If both are empty, the generic rejection string is shown.
            val messages = getWarnings()
            if (AppUtils.isNotEmpty(errors())) {
                messages.addAll(errors())
            }
            val errorMessage = if (AppUtils.isNotEmpty(messages)) {
                messages.joinToString("\n")
            } else ResourceStrings.string(R.string.OPTION_ORDER_REJECTED)
            previewErrorMessage.text =
                BaseUIUtil.fromHtmlWithLinks(errorMessage)
        }
    }

    override fun submitOrder() {
        // Both non-null assertions throw if there is no contract record or the registry has no
        // record for its conidExch.
        val controlRecord =
            ControlRegistry.getInstance().findRecord(getContractRecord()!!.conidExch())
        orderDetail.subscribeSnapshot(controlRecord!!)
    }

    private fun updateOrderDetail() {
        val orderSide = OrderSide.get(intentData.side())
        // A buy order is labelled as submit, and any other side as confirm.
        submitOrderButton.setText(
            if (orderSide.isBuy()) {
                R.string.SUBMIT_ORDER
            } else R.string.CONFIRM_ORDER
        )
        val record = (subscription as ImpactOrderSubscription?)?.record
        val orderRules = (subscription as ImpactOrderSubscription?)?.orderRules
        val parcelData =
            ((subscription as ImpactOrderSubscription?)?.orderState?.parcelData?.value as OrderDataParcelable?)
        // Missing rules give an empty description. The non-null assertion on parcelData throws if
        // the subscription's order state holds no parcel data.
        val orderText = OrderTextProvider.create(
            intentData.contract()
                .secTypeObj(),
            OrderPreviewFacade.buildPreviewText(intentData.contract()),
            orderRules?.description() ?: "",
            orderSide,
            parcelData!!
        )


        orderDetail.apply {
            requestCompanyLogo(record)
            updateSnapshot(getRecord())
            updateOrderPreview(
                record,
                parcelData,
                (subscription as ImpactOrderSubscription?)?.quoteSnapshot,
                orderRules,
                orderText
            )
            setWatermarkVisible(true)
        }

        (subscription as ImpactOrderSubscription?)?.quoteSnapshot?.previewDetails()?.clarificationText()?.let {
            orderClarification.visibility = View.VISIBLE
            orderClarification.text = Html.fromHtml(it)
        } ?: run {
            orderClarification.visibility = View.GONE
        }

    }

    private fun updateScreenVisibility() {
        (subscription as ImpactOrderSubscription?)?.quoteSnapshot?.run {
            loadingScreen.visibility = View.GONE
            if (isSuccessful()) {
                previewErrorScreen.visibility = View.GONE
                orderPreviewScreen.visibility = View.VISIBLE
                submitOrderButton.visibility = View.VISIBLE
                goBackButton.visibility = View.GONE
            } else {
                previewErrorScreen.visibility = View.VISIBLE
                orderPreviewScreen.visibility = View.GONE
                submitOrderButton.visibility = View.GONE
                goBackButton.visibility = View.VISIBLE
            }
            return
        }
        // Reached only without a subscription or snapshot: only the loading screen is visible.
        loadingScreen.visibility = View.VISIBLE
        previewErrorScreen.visibility = View.GONE
        orderPreviewScreen.visibility = View.GONE
        submitOrderButton.visibility = View.GONE
        goBackButton.visibility = View.GONE
    }

    private fun createOrderDialog(): Dialog? = (subscription as ImpactOrderSubscription?)?.warningDialog

    private fun createConfirmDialog(): Dialog? = (subscription as ImpactOrderSubscription?)?.messageDialog

    /**
     * Base view updates run only for a successful snapshot, so a failed or missing preview leaves
     * the inherited views untouched.
     */
    override fun updateView() {
        (subscription as ImpactOrderSubscription?)?.run {
            quoteSnapshot?.takeIf { it.isSuccessful() }?.run {
                super.updateView()
            }
        }
    }

    override fun createDialog(
        dialogId: Int,
        args: Bundle?,
        activity: Activity
    ): Dialog? {
        // Id 13 returns the subscription's message dialog and 16 its warning dialog. Other ids, or
        // a null subscription, return null.
        return when (dialogId) {
            13 -> createConfirmDialog()
            16 -> createOrderDialog()
            else -> null
        }
    }

    private fun hideBalances() {
        orderBalancesSection.visibility = View.GONE
    }
}

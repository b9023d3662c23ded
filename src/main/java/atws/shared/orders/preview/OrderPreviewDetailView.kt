/*
 * Renders an order preview: account, instrument, order type, prices, time in force, the order
 * description and the cost breakdown, plus an optional directed-exchange line, event-contract
 * action row, company logo and consolidated snapshot. The constructor inflates the layout and
 * caches its child views, so every lateinit field is set before any public method runs.
 * updateOrderPreview (reached through showSubscription) and showPreview both call bindOrder for
 * the order fields and updatePreviewPanels, which shows either the detail list or the three-value
 * traditional panel. The logo arrives through a CompanyLogoManager callback into the companion
 * setCompanyLogo, and the snapshot methods forward to the control built during inflation.
 */
package atws.shared.orders.preview

import common.StringUtils
import preview.OrderPreviewResult
import account.Account
import account.AllocationDataHolder
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ids.LayoutIds2
import app.ids.StringIds2
import app.ids.ViewIds
import atws.shared.activity.orders.OrderDataParcelable
import atws.shared.activity.orders.PreviewAdapters
import atws.shared.activity.orders.OrderUtils
import atws.shared.control.AEventSide
import atws.shared.logos.CompanyLogoManager
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import control.OrderSide
import control.Record
import resources.ResourceStrings
import ordertext.OrderTextProvider
import snapshot.ConsolidatedSnapshotControl
import orders.OrderRulesResponse
import orders.OrderTypeToken
import orders.TimeInForce
import utils.Logger
import utils.ViewInflater

/**
 * Every view field below is looked up once in initViews, so the fields hold valid views only after
 * construction completes.
 */
class OrderPreviewDetailView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private lateinit var directedExchangePanel: View
    private lateinit var directedExchangeText: TextView
    private lateinit var amountValue: TextView
    private lateinit var commissionLabel: TextView
    private lateinit var commissionValue: TextView
    private lateinit var totalValue: TextView
    private lateinit var jsonPreviewPanel: RecyclerView
    private lateinit var traditionalPreviewPanel: View
    private lateinit var limitPriceValue: TextView
    private lateinit var limitPriceLabel: TextView
    private lateinit var stopPriceValue: TextView
    private lateinit var stopPriceLabel: TextView
    private lateinit var watermark: View
    private lateinit var tifValue: TextView
    private lateinit var quantityValue: TextView
    private lateinit var quantityLabel: TextView
    private lateinit var instrumentValue: TextView
    private lateinit var orderTypeValue: TextView
    private lateinit var actionValue: TextView
    private lateinit var actionLabel: TextView
    private lateinit var accountValue: TextView
    private lateinit var orderDetailsLabel: TextView
    private lateinit var companyLogo: ImageView
    /**
     * Not a child view looked up by id: it is built over this layout in initViews and is used only
     * by the snapshot methods near the end of the class.
     */
    private lateinit var consolidatedSnapshotControl: ConsolidatedSnapshotControl

    /**
     * Runs after the ConstraintLayout constructor, so inflation happens as soon as the view exists
     * and no binder can reach an uninitialized lateinit field.
     */
    init {
        initViews()
    }

    private fun initViews() {
        // Attach-to-root is true, so the inflated children become children of this layout and the
        // findViewById calls below search them.
        ViewInflater.inflate(this, LayoutIds2.orderPreviewDetail, true)
        companyLogo = findViewById(ViewIds.companyLogo)
        orderDetailsLabel = findViewById(ViewIds.orderDetailsLabel)
        consolidatedSnapshotControl = ConsolidatedSnapshotControl(this, true)
        accountValue = findViewById(ViewIds.accountValue)
        instrumentValue = findViewById(ViewIds.instrumentValue)
        orderTypeValue = findViewById(ViewIds.orderTypeValue)
        limitPriceLabel = findViewById(ViewIds.limitPriceLabel)
        limitPriceValue = findViewById(ViewIds.limitPriceValue)
        stopPriceLabel = findViewById(ViewIds.stopPriceLabel)
        stopPriceValue = findViewById(ViewIds.stopPriceValue)
        tifValue = findViewById(ViewIds.tifValue)
        jsonPreviewPanel = findViewById(ViewIds.jsonPreviewPanel)
        traditionalPreviewPanel = findViewById(ViewIds.traditionalPreviewPanel)
        amountValue = findViewById(ViewIds.amountValue)
        commissionLabel = findViewById(ViewIds.commissionLabel)
        commissionValue = findViewById(ViewIds.commissionValue)
        totalValue = findViewById(ViewIds.totalValue)
        directedExchangePanel = findViewById(ViewIds.directedExchangePanel)
        directedExchangeText = findViewById(ViewIds.directedExchangeText)
        actionValue = findViewById(ViewIds.actionValue)
        actionLabel = findViewById(ViewIds.actionLabel)
        quantityValue = findViewById(ViewIds.quantityValue)
        quantityLabel = findViewById(ViewIds.quantityLabel)
        watermark = findViewById(ViewIds.watermark)
    }

    /**
     * Unpacks a subscription into the full update; pricingInfo serves as the text provider for
     * both the description fallback and the instrument summary.
     */
    fun showSubscription(subscription: OrderPreviewSubscription) {
        updateOrderPreview(
            record = subscription.getRecord(),
            orderData = subscription.orderData,
            orderPreviewData = subscription.orderUpdate,
            orderRules = subscription.orderRules,
            orderTextProvider = subscription.pricingInfo
        )
    }

    /**
     * Full refresh. Order fields are bound first; the details label then prefers the server
     * preview description and falls back to the provider's rule-based description, and if neither
     * is available it keeps its previous text.
     */
    fun updateOrderPreview(record: Record?, orderData: OrderDataParcelable?, orderPreviewData: OrderPreviewResult.ImpactResponse?, orderRules: OrderRulesResponse?, orderTextProvider: OrderTextProvider?) {
        setLoadingState(false)
        bindOrder(orderData, record, orderTextProvider)
        val previewDetails = orderPreviewData?.previewDetails()
        val description = previewDetails?.description()
        if (orderPreviewData != null && previewDetails != null && description != null) {
            orderDetailsLabel.text = description
        } else if (orderTextProvider != null) {
            orderDetailsLabel.text = orderTextProvider.orderDescription(orderRules, record)
        }
        // inTheMoney is null when there is no record, which updatePreviewPanels treats like false;
        // for example a getInTheMoney() of 0 gives false and the plain commission label.
        updatePreviewPanels(orderPreviewData, record?.let { it.getInTheMoney() > 0 })
        // Without a record the directed-exchange panel keeps whatever visibility it already had.
        if (record != null) {
            if (StringUtils.isNotEmpty(record.directedExchange())) {
                directedExchangePanel.visibility = View.VISIBLE
                // The exchange name, with its suffix appended, is substituted into the
                // directed-exchange format string.
                directedExchangeText.text = ResourceStrings.formatString(StringIds2.directedExchangeFormat, BaseUIUtil.appendSuffix(record.directedExchange(), record.exchangeSuffix()))
            } else {
                directedExchangePanel.visibility = View.GONE
            }
        }
        // Action and quantity rows are shown only for event contracts; for other orders bindOrder
        // folds the side into the order type text instead.
        val isEvent = OrderUtils.isEventContractEnabled(record)
        BaseUIUtil.setVisibleOrGoneAll(isEvent, actionValue, actionLabel, quantityValue, quantityLabel)
        if (isEvent) {
            val side = AEventSide.fromCode(record?.eventSide())
            // An unknown event side code hides the action row again, leaving only the quantity row
            // visible.
            if (side != null) {
                val orderSide = OrderSide.get(StringUtils.normalize(orderData?.side()))
                // Text is the order side name, a space, then the event side name, tinted with the
                // event side colour.
                actionValue.text = orderSide.displayName() + " " + ResourceStrings.getString(side.displayName)
                actionValue.setTextColor(side.color(context))
            } else BaseUIUtil.setVisibleOrGoneAll(false, actionLabel, actionValue)
        }
    }

    /**
     * Exactly one of the two panels ends up visible: the list panel when the response carries
     * preview details, otherwise the traditional panel. The commission label uses its in-the-money
     * string only when inTheMoney is true.
     */
    fun updatePreviewPanels(orderPreviewData: OrderPreviewResult.ImpactResponse?, inTheMoney: Boolean?) {
        commissionLabel.text = ResourceStrings.getString(if (inTheMoney == true) StringIds2.commissionInTheMoney else StringIds2.commission)
        val previewDetails = orderPreviewData?.previewDetails()
        if (previewDetails != null) {
            traditionalPreviewPanel.visibility = View.GONE
            jsonPreviewPanel.visibility = View.VISIBLE
            // A new adapter is created on each call, so the list reflects the latest details.
            jsonPreviewPanel.adapter = PreviewAdapters.PreviewAdapter(jsonPreviewPanel.context, previewDetails)
        } else {
            jsonPreviewPanel.visibility = View.GONE
            traditionalPreviewPanel.visibility = View.VISIBLE
            val metaData = orderPreviewData?.amounts()
            // Expected entries: amount, commission, total
            if (null != metaData && metaData.size == 3) {
                // Entries are cast to String in a fixed order: index 0 amount, 1 commission, 2
                // total.
                val amount = metaData[0] as String
                val comms = metaData[1] as String
                val total = metaData[2] as String
                amountValue.text = amount
                commissionValue.text = comms
                totalValue.text = total
            }
        }
    }

    /**
     * Fills the order-field rows. With no order data, account, instrument, order type and time in
     * force show a dash, while the price and quantity rows keep their previous state.
     */
    fun bindOrder(orderData: OrderDataParcelable?, record: Record?, orderTextProvider: OrderTextProvider?) {
        if (orderData != null) {
            // The account id is resolved first as an id, then as a name; if both lookups fail the
            // raw id is shown.
            var account: Account? = AllocationDataHolder.findAccount(orderData.accountId())
            if (account == null) {
                account = AllocationDataHolder.getAccountByName(orderData.accountId())
            }
            accountValue.text = if (null != account) account.displayName else orderData.accountId()
            // The provider's summary wins; otherwise the facade builds one from the record, with a
            // null result mapped to an empty string.
            val summary = orderTextProvider?.summary() ?: OrderPreviewFacade.getOrderSummary(record, null).orEmpty()
            instrumentValue.text = buildInstrumentText(summary, record)
            val orderType = OrderTypeToken.getByKey(orderData.orderTypeKey())
            // For event contracts the side appears in the action row, so only the order type name
            // is used here; otherwise the text is the type name, a space, then the side name.
            orderTypeValue.text = if (OrderUtils.isEventContractEnabled(record)) orderType.displayName() else orderType.displayName() + " " + OrderSide.get(StringUtils.normalize(orderData.side())).displayName()
            updateLimitPrice(orderData, orderType)
            updateStopPrice(orderData, orderType)
            updateTif(orderData)
            updateQuantity(orderData, record)
        } else {
            accountValue.text = "-"
            instrumentValue.text = "-"
            orderTypeValue.text = "-"
            tifValue.text = "-"
        }
    }

    /**
     * Appends "@" and the record's styled spannable to the summary only when a record exists and
     * ConnectionUtils says it needs an instrument suffix; otherwise returns the summary unchanged.
     */
    fun buildInstrumentText(summary: String, record: Record?): CharSequence = if (context != null && null != record && ConnectionUtils.needsInstrumentSuffix(record)) {
        TextUtils.concat(
            "$summary@",
            BaseUIUtil.getRecordSpannable(context, record, false)
        )
    } else summary

    fun updateQuantity(orderData: OrderDataParcelable, record: Record?) {
        quantityValue.text = orderData.quantity()
    }

    fun updateLimitPrice(orderData: OrderDataParcelable, orderType: OrderTypeToken) {
        val price = orderData.limitPrice()
        val visible = if (orderType.hasLimitPrice() && StringUtils.isNotEmpty(price)) {
            val priceStrip = BaseUIUtil.removeUnicodeFormattingCharacters(price)
            !Logger.isInvalidNumber(priceStrip.toDoubleOrNull())
        } else false
        limitPriceValue.text = if (visible) price else ""
        BaseUIUtil.setVisibleOrGoneAll(visible, limitPriceValue, limitPriceLabel)
    }

    /**
     * Same rule as the limit price, but gated on the order type having an auxiliary price and
     * reading stopPrice.
     */
    fun updateStopPrice(orderData: OrderDataParcelable, orderType: OrderTypeToken) {
        val price = orderData.stopPrice()
        val visible = if (orderType.hasAuxPrice() && StringUtils.isNotEmpty(price)) {
            val priceStrip = BaseUIUtil.removeUnicodeFormattingCharacters(price)
            !Logger.isInvalidNumber(priceStrip.toDoubleOrNull())
        } else false
        stopPriceValue.text = if (visible) price else ""
        BaseUIUtil.setVisibleOrGoneAll(visible, stopPriceValue, stopPriceLabel)
    }

    /**
     * Time-in-force description, with the outside-regular-hours string appended after a comma when
     * outsideRth reads as true; toBoolean ignores case, and any other value adds nothing.
     */
    fun updateTif(orderData: OrderDataParcelable) {
        val tif = orderData.tif()
        val outsideRth = orderData.outsideRth() as String
        var tifText = TimeInForce.parse(tif, false).description
        if (outsideRth.toBoolean()) tifText += ", " + ResourceStrings.getString(StringIds2.outsideRth)
        tifValue.text = tifText
    }

    /**
     * Asks the logo manager for a small mark logo, keyed by the image view's hash code; the
     * callback routes to setCompanyLogo. A null record requests nothing and leaves the logo as it
     * was.
     */
    fun requestCompanyLogo(record: Record?) {
        if (null != record) {
            CompanyLogoManager.getInstance().requestLogoWithSize(record, CompanyLogoManager.CompanyLogoType.MARK_SMALL, companyLogo.hashCode()) { logo -> setCompanyLogo(this, logo) }
        }
    }

    fun setLoadingState(loading: Boolean) {
    }

    /**
     * Lighter refresh than updateOrderPreview: it sets only the server description label, skips
     * the directed-exchange and event rows, and passes routingFlag as the in-the-money switch for
     * the commission label.
     */
    fun showPreview(subscription: OrderPreviewSubscription) {
        setLoadingState(true)
        updateOrderDetailsLabel(subscription.orderData, subscription.orderUpdate)
        bindOrder(subscription.orderData, subscription.getRecord(), subscription.pricingInfo)
        updatePreviewPanels(subscription.orderUpdate, subscription.routingFlag)
    }

    /**
     * The label changes only when both inputs are present and the response has a description;
     * otherwise the previous text stays.
     */
    fun updateOrderDetailsLabel(orderData: OrderDataParcelable?, orderUpdate: OrderPreviewResult.ImpactResponse?) {
        if (orderData != null && orderUpdate != null) {
            val description = orderUpdate.orderDescription()
            if (description != null) {
                orderDetailsLabel.text = description
            }
        }
    }

    fun setWatermarkVisible(visible: Boolean) {
        watermark.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Wraps the Runnable so that the snapshot control's refresh listener invokes it.
     */
    fun setSnapshotRefreshCallback(snapshotRefreshCallback: Runnable) {
        consolidatedSnapshotControl.setRefreshListener { snapshotRefreshCallback.run() }
    }

    /**
     * A null record is ignored and the current snapshot stays; subscribeSnapshot sets the record,
     * and this refreshes with one.
     */
    fun updateSnapshot(record: Record?) {
        if (record != null) {
            consolidatedSnapshotControl.refreshRecord(record)
        }
    }

    fun subscribeSnapshot(record: Record) {
        consolidatedSnapshotControl.setRecord(record)
    }

    companion object {
        @JvmStatic
        fun setCompanyLogo(view: OrderPreviewDetailView, bitmap: Bitmap?) {
            if (bitmap != null) {
                view.companyLogo.setImageBitmap(bitmap)
                view.companyLogo.visibility = View.VISIBLE
            } else view.companyLogo.visibility = View.GONE
        }
    }
}

/*
 * Binds one recurring-investment row to its list cell: the title, next date, description and
 * amount. The cell shows either a logo with a green dot (Global Trader) or a location icon (other
 * apps). That choice is fixed in init from ImpactRecurringInvestmentSubscription.isGlobalTrader,
 * which also decides whether a LogoImageBinder exists. On each bind the holder asks the
 * ItemActionListener for the row's logo and fills the views from the row's investment and record.
 */
package atws.activity.recurringinvesttment

import atws.app.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import atws.activity.recurringinvesttment.ImpactRecurringInvestmentSubscription.Companion.isGlobalTrader
import atws.shared.logos.LogoImageBinder
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import atws.shared.util.ThemeUtil
import atws.shared.util.setupRowView
import app.contract.SecurityType
import app.ralvanor.RecurringInvestmentRow
import resources.ResourceStrings
import rows.TableRow
import common.StringUtils
import utils.DateUtils2
import utils.decorateDescription
import utils.formatAmount
import utils.setVisibleGoneAll

class RecurringInvestmentViewHolder(view: View, private val listener: ItemActionListener) : ColumnViewHolder(view) {
    internal val titleView: TextView = view.requireViewById(R.id.title)
    internal val dateView: TextView = view.requireViewById(R.id.lower_left_top)
    internal val descriptionView: TextView = view.requireViewById(R.id.middle_left_top)
    internal val amountView: TextView = view.requireViewById(R.id.upper_right)
    internal val detailsContainer: View = view.requireViewById(R.id.details)
    private val logoView: ImageView = view.requireViewById(R.id.logo)
    /**
     * Theme-specific logo id sent with every logo request.
     */
    internal val logoId = ThemeUtil.getThemeType(view.context).idForLogo

    private val logoProvider: LogoImageBinder? = if (isGlobalTrader) {
        LogoImageBinder(logoView.context, false)
    } else {
        null
    }

    /**
     * Set in init to whichever icon is visible for this app, so bindRecord can show or hide it by
     * the next date.
     */
    private val statusIconView: ImageView

    init {
        view.setupRowView()
        val locationView: ImageView = view.requireViewById(R.id.location)
        val greenDotView: ImageView = view.requireViewById(R.id.green_dot)
        // Global Trader shows the logo and the green dot, other apps the location icon
        locationView.visibility = if (!isGlobalTrader) View.VISIBLE else View.GONE
        greenDotView.visibility = if (isGlobalTrader) View.VISIBLE else View.GONE
        logoView.visibility = if (!isGlobalTrader) View.GONE else View.VISIBLE
        // Only the icon chosen here is later toggled; the other icon stays hidden or shown as set
        // above.
        statusIconView = if (isGlobalTrader) greenDotView else locationView
    }

    override fun onBindRow(position: Int, row: TableRow?) {
        bindRecord(position, row as RecurringInvestmentRow?)
    }

    override fun onBindEmptyRow(row: TableRow?) {
        bindEmptyState(row as RecurringInvestmentRow?)
    }

    fun bindRecord(position: Int, item: RecurringInvestmentRow?) {
        // The details container is hidden at position 0 and shown at every other position.
        BaseUIUtil.visibleOrGone(position != 0, detailsContainer)
        if (item != null) {
            val investment = item.recurringInvestment
            val rec = item.record
            val conid = rec.conidEx().conid()
            val instrumentType: SecurityType = SecurityType.get(rec.secType())
            // The logo view's hash code serves as the binding tag; no binder exists outside Global
            // Trader.
            logoProvider?.bind(logoView, conid, instrumentType, logoView.hashCode().toString())

            // Requested on every bind in every app; the listener decides whether to load anything.
            listener.onLogoRequested(investment.id().toString(), conid, instrumentType, logoId)
            titleView.text = ResourceStrings.getString(R.string.RECUR_INVESTMENT__SCHEDULED)
            // Without a next date, the date text is blank and the status icon is hidden.
            dateView.text = if(investment.hasNextDate()) DateUtils2.DATE_FORMAT.format(investment.nextDate()!!) else ""
            statusIconView.setVisibleGoneAll(investment.hasNextDate())
            descriptionView.isSingleLine = false
            // The extended description wraps the symbol and the column's bold record text for bidi
            // display. Otherwise the plain symbol is used, or an empty string when the symbol is
            // null.
            val subDescriptionEnabled = ConnectionUtils.useExtendedDescription(rec)
            val desc = if(subDescriptionEnabled) {
                BaseUIUtil.wrapBidi(ConnectionUtils.buildDescription(descriptionView.context, rec.symbol(), BaseUIUtil.getRecordTextBold(getColumn(), rec)))
            } else {
                rec.symbol() ?: ""
            }
            // An empty description clears the view's text.
            if (StringUtils.isNotEmpty(desc!!)) {
                descriptionView.text = decorateDescription(investment, desc)
            } else {
                descriptionView.text = ""
            }
            amountView.text = formatAmount(investment.amount())
        }
    }

    fun bindEmptyState(row: RecurringInvestmentRow?) {}

    interface ItemActionListener {
        fun onLogoRequested(recInvId: String, conid: Int, instrumentType: SecurityType?, logoTheme: String)
    }
}

/*
 * Binds rows in a list of recent trades on top of RecordAdapter. Each row shows the order symbol,
 * with extra decoration when the record has connections. It also shows a value from
 * LaunchpadFormatter coloured by symbol and side, a company logo, and a market-data indicator
 * picked from the measured width. The base holder's hooks drive binding: bindRecord runs the base
 * binding first and then overwrites the name view.
 */
package brivinex.ui

import atws.app.R
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import atws.activity.portfolio.BaseBriviNexFragment
import atws.activity.portfolio.PortfolioBaseSubscription
import atws.activity.portfolio.RecordAdapter
import atws.activity.brivinex.LaunchpadFormatter
import atws.shared.logos.CompanyLogoManager
import atws.shared.util.AccessibilityUtil
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import control.Record
import common.StringUtils
import utils.inflate

class RecentTradesAdapter(sub: PortfolioBaseSubscription, context: Context) : RecordAdapter(sub, context) {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecentTradesViewHolder {
        // recent trade row layout
        return RecentTradesViewHolder(parent.inflate(2131624777), this)
    }

    class RecentTradesViewHolder(itemView: View, adapter: RecentTradesAdapter) : RecordViewHolder(itemView, adapter) {

        /**
         * Kotlin runs init blocks and property initializers in declaration order. So accessibility
         * is applied before the logo and indicator views are looked up.
         */
        init {
            AccessibilityUtil.applyAccessibility(itemView)
        }

        private val companyLogo: ImageView = itemView.findViewById(R.id.logo)
        private val marketDataIndicator: ImageView = itemView.findViewById(R.id.marketDataIndicator)

        override fun onWidthMeasured(width: Int) {
            val indicatorId = BaseUIUtil.getIconForType(width)
            // A zero icon id means no indicator applies to this width, so the view is hidden, not
            // left showing an old image.
            if (indicatorId == 0) {
                marketDataIndicator.visibility = View.GONE
            } else {
                marketDataIndicator.visibility = View.VISIBLE
                marketDataIndicator.setImageResource(indicatorId)
                marketDataIndicator.contentDescription = BaseUIUtil.getDescriptionRes(indicatorId, false)
            }
        }

        override fun bindValue(record: Record, columnId: Int, changeTV: TextView) {
            // columnId is not consulted, so every column routed here shows the LaunchpadFormatter
            // value.
            changeTV.text = LaunchpadFormatter.getValue(record)
            changeTV.setTextColor(BaseUIUtil.getColorForSymbolAndSide(record.symbol(), record.getSide(), changeTV.context))
        }

        override fun bindRecord(record: Record) {
            super.bindRecord(record)
            val order = record.order()
            // When the record has no order, the name shows an empty string.
            val symbolTxt = order?.symbol() ?: ""
            if (ConnectionUtils.hasConnections(record)) {
                nameView.text = ConnectionUtils.formatWithConnections(nameView.context, symbolTxt, BaseUIUtil.getRecordTextBold(nameView.context, record))
            } else {
                nameView.text = symbolTxt
            }
            loadCompanyLogo(record)
        }

        private fun loadCompanyLogo(record: Record) {
            if (StringUtils.isNotEmpty(record.companyName())) {
                // The logo request is keyed by the hash of the contract key. A null bitmap in the
                // callback falls back to the default logo.
                CompanyLogoManager.getInstance().requestLogoWithSize(record, BaseBriviNexFragment.RECENT_COMPANY_LOGO_TYPE, record.getContractKey().hashCode()) {
                    if (it != null) companyLogo.setImageBitmap(it) else companyLogo.setImageResource(R.drawable.default_company_logo)
                }
            } else {
                // No company name means no request is made, and the default logo is set at once.
                companyLogo.setImageResource(R.drawable.default_company_logo)
            }
        }
    }
}

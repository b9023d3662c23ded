/*
 * Shows portfolio records as list rows with a company logo, company name, exchange, last price and
 * a change badge, and can cap how many rows are shown. Each view holder lets the base record
 * binding run first and then fills its own views. Logos are kept in one cache on the adapter,
 * keyed by the record's logo id, so every holder of this adapter reuses a bitmap once any holder
 * has received it.
 */
package atws.activity.brivinex

import atws.app.R
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import atws.activity.portfolio.BaseBriviNexFragment
import atws.activity.portfolio.PortfolioBaseSubscription
import atws.activity.portfolio.RecordAdapter
import atws.shared.logos.CompanyLogoManager
import atws.shared.util.BaseUIUtil
import control.Record
import common.StringUtils
import utils.ViewInflater

open class BriviNexAdapter(sub: PortfolioBaseSubscription, context: Context) : RecordAdapter(sub, context) {

    /**
     * Filled by applyLogoBitmap whenever a logo request returns a bitmap, and checked in loadLogo
     * before any new request is made.
     */
    val logoCache = mutableMapOf<String, Bitmap>()

    /**
     * Null means no cap, so every record from the base adapter is counted.
     */
    var maxItemCount: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BriviNexViewHolder = BriviNexViewHolder(ViewInflater.inflate(parent, R.layout.launchpad_list_item), this)

    /**
     * With a cap, the count is the smaller of the cap and the base count: a cap of 3 with 10
     * records gives 3, and a cap of 5 with 2 records gives 2.
     */
    override fun getItemCount() = super.getItemCount().let { maxItemCount?.coerceAtMost(it) ?: it }

    /**
     * Inner, so every holder reads and writes the enclosing adapter's logoCache.
     */
    inner class BriviNexViewHolder(contentView: View, adapter: BriviNexAdapter) : RecordViewHolder(contentView, adapter) {

        /**
         * Theme colours are resolved once per holder, so binding a row only assigns them.
         */
        private val normalTextColor: ColorStateList = BaseUIUtil.getThemeColorStateList(contentView.context, R.attr.green_text_color)
        private val neutralTint: ColorStateList = BaseUIUtil.getThemeColorStateList(contentView.context, R.attr.tws_gray_color)
        private val positiveTint: ColorStateList = BaseUIUtil.getThemeColorStateList(contentView.context, R.attr.positive_green)
        private val negativeTint: ColorStateList = BaseUIUtil.getThemeColorStateList(contentView.context, R.attr.tws_progress_red)
        private val negativeTextColor: ColorStateList = BaseUIUtil.getThemeColorStateList(contentView.context, R.attr.red_text_color)
        private val m_exchange: TextView = contentView.findViewById(R.id.exchangeTextView)
        private val lastTextView: TextView = contentView.findViewById(R.id.lastTextView)
        private val logoImageView: ImageView = contentView.findViewById(R.id.logoImageView)
        private val m_mktDataIndicator: ImageView = contentView.findViewById(R.id.indicator)


        /**
         * A zero icon id is treated as no icon, so the indicator is set to GONE and takes no
         * space. Any other id is shown.
         */
        override fun onWidthMeasured(width: Int) {
            BaseUIUtil.getIconForType(width).let {
                if (it == 0) {
                    m_mktDataIndicator.visibility = View.GONE
                } else {
                    m_mktDataIndicator.visibility = View.VISIBLE
                    m_mktDataIndicator.setImageResource(it)
                }
            }
        }

        /**
         * Column 5 shows a fixed label in the negative colours and returns without reading the
         * record's change value.
         */
        override fun bindValue(record: Record, columnId: Int, changeTV: TextView) {
            if (columnId == 5) {
                changeTV.visibility = View.VISIBLE
                changeTV.setText(R.string.PL_VALUE_UPPER)
                changeTV.setTextColor(negativeTextColor)
                changeTV.backgroundTintList = negativeTint
                return
            }

            // This value decides both whether the badge shows and how it is coloured.
            val table = record.changeValue()

            // INVISIBLE keeps the badge's space in the layout while its text is hidden.
            if (BaseUIUtil.isTextSymbol(table)) {
                changeTV.visibility = View.INVISIBLE
            } else {
                changeTV.apply {
                    visibility = View.VISIBLE
                    text = LaunchpadFormatter.formatChange(record)
                }
                // Column 6 always uses the negative colours whatever the sign. Other columns
                // colour the text by the value's type and use the negative tint only when the
                // value is negative, with the neutral tint otherwise.
                when (columnId) {
                    6 -> {
                        changeTV.setTextColor(negativeTextColor)
                        changeTV.backgroundTintList = negativeTint
                    }
                    else -> {
                        changeTV.setTextColor(BaseUIUtil.getColorForType(table, changeTV.context))
                        changeTV.backgroundTintList = if (BaseUIUtil.isNegative(table)) negativeTint else neutralTint
                    }
                }
            }
        }

        /**
         * Runs the base binding first, then overwrites nameView with the company name.
         */
        override fun bindRecord(record: Record) {
            super.bindRecord(record)

            val tableValue = record.contractInfo()
            // No contract info or no company name gives an empty name, so a reused holder does not
            // keep the previous record's name.
            val tableStr = tableValue?.companyName() ?: ""
            nameView.text = tableStr

            val exchangeStr = record.exchange()
            m_exchange.text = exchangeStr
            // An empty exchange collapses the view with GONE rather than leaving a blank gap.
            m_exchange.visibility = if (StringUtils.isNotEmpty(exchangeStr)) View.VISIBLE else View.GONE

            lastTextView.text = LaunchpadFormatter.formatLast(record)

            // Only colour codes 5 and 6 switch the last price to the negative text colour. Every
            // other code uses the normal colour.
            val colorCode = BaseUIUtil.getColorCodeForRecord(record, record.exchange(), false)
            if (colorCode == 5 || colorCode == 6) {
                lastTextView.setTextColor(negativeTextColor)
            } else {
                lastTextView.setTextColor(normalTextColor)
            }

            loadLogo(record)
        }

        /**
         * On a cache hit the bitmap is shown and no request is made. On a miss the logo is
         * requested using the image view's hash code as the id. An empty logo id shows the default
         * logo.
         */
        private fun loadLogo(record: Record) {
            val logoTicker = record.logoId()
            if (StringUtils.isNotEmpty(logoTicker)) {
                logoCache[logoTicker]?.let {
                    logoImageView.setImageBitmap(it)
                    return
                }
                CompanyLogoManager.getInstance().requestLogoWithSize(record, BaseBriviNexFragment.LOGO_TYPE, logoImageView.hashCode()) { bitmap ->
                    applyLogoBitmap(logoTicker, bitmap)
                }
            } else {
                logoImageView.setImageResource(R.drawable.logo_default)
            }
        }

        /**
         * A non-null bitmap is stored under the ticker and shown. A null bitmap falls back to the
         * default logo and caches nothing, so a later bind requests it again.
         */
        private fun applyLogoBitmap(forTicker: String?, bitmap: Bitmap?) {
            if (bitmap != null) {
                logoCache[forTicker!!] = bitmap
                logoImageView.setImageBitmap(bitmap)
            } else {
                logoImageView.setImageResource(R.drawable.logo_default)
            }
        }
    }
}

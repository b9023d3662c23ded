/*
 * Defines a portfolio table column that shows each position's contract. Its holder fills the
 * description, symbol badge, event side, currency tag, name, logo area and icon in onRowBound, and
 * builds a row title that may carry the exchange. The holder's views are looked up by id and may
 * be missing from a given cell layout, so each bind step runs only for views that exist.
 * Subclasses replace the holder through createHolder and override the open bind methods, such as
 * bindDescription and bindLogo, while onRowBound keeps the calling order.
 */
package app.partitions

import atws.app.R
import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import alignment.ColumnAlignment
import atws.activity.portfolio.PortfolioColumn
import atws.activity.portfolio.PortfolioColumn.PortfolioColumnHolder
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.ui.table.ContractAddInfoCellLayout
import atws.shared.ui.table.IdsSupplier
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import app.contract.ConidExchange
import app.contract.SecurityType
import columns.ColumnIds
import control.AppType
import headers.PortfolioHeaders
import portfolio.PortfolioRow
import common.StringUtils

/**
 * The cell layout is picked once per column: the big-logo cell when AppType.globalTrader() is
 * true, the plain portfolio cell otherwise; init then resets alignment to the default.
 */
open class BasePortfolioRow(key: String, weight: Int) : PortfolioColumn(key, weight, R.layout.portfolio_column_header, if (AppType.globalTrader()) R.layout.portfolio_cell_big_logo else R.layout.portfolio_cell, PortfolioHeaders.contractHeaders()), IdsSupplier {
    init {
        setAlignment(ColumnAlignment.DEFAULT)
    }

    override fun bindLabel(textView: TextView?) {
        textView?.let {
            it.text = getLabel()
            it.gravity = getGravity()
        }
    }

    /**
     * Reports the four column ids this single column stands for: symbol, company name, exchange
     * and contract description.
     */
    override fun getColumnIds(): Array<Int> {
        return arrayOf(ColumnIds.SYMBOL, ColumnIds.COMPANY_NAME, ColumnIds.EXCHANGE, ColumnIds.CONTRACT_DESCRIPTION)
    }

    override fun createHolder(view: View): ColumnViewHolder {
        return BasePortfolioHolder(view)
    }

    /**
     * Each view field below is null when the inflated cell has no view with that id, and every
     * bind step is skipped for a missing view.
     */
    open class BasePortfolioHolder(private val rootView: View) : PortfolioColumnHolder(rootView) {
        private val symbolView2: TextView? = rootView?.findViewById(R.id.symbolTextView2)
        private val contractInfoLayout: ContractAddInfoCellLayout? = rootView?.findViewById(R.id.contract_info_cell_layout)
        private val logoView: ImageView? = rootView?.findViewById(R.id.company_logo)
        private val iconView: ImageView? = rootView?.findViewById(R.id.icon)
        private val tagView: TextView? = rootView?.findViewById(R.id.tag)
        private val nameView: TextView? = rootView?.findViewById(R.id.name)
        private val detailView: TextView? = rootView?.findViewById(R.id.black_subtitle)

        /**
         * Ends in one of three states: no position or a hidden icon hides the view; a position
         * without an icon URL shows the ico_circle placeholder; otherwise the row's bitmap is set,
         * but only when its icon key differs from the key in the view tag. Whenever the
         * placeholder is shown the tag is cleared, so a later bind with the same key still sets
         * the bitmap. For example, key A with no bitmap yet leaves the tag null, and the next bind
         * with A and a loaded bitmap passes the notEquals check.
         */
        fun bindIcon(row: PortfolioRow) {
            iconView?.let { iconView ->
                val contract = row.getPosition()
                if (contract == null || contract.isIconHidden()) {
                    iconView.visibility = View.GONE
                    iconView.setTag(R.integer.icon_bitmap_tag, null)
                    return
                }
                iconView.visibility = View.VISIBLE
                val iconUrl = contract.getIconUrl()
                val hasIconUrl = iconUrl != null && iconUrl.length > 0
                if (!hasIconUrl) {
                    iconView.setImageResource(R.drawable.ico_circle)
                    iconView.setTag(R.integer.icon_bitmap_tag, null)
                    return
                }
                // the tag keeps the key of the bitmap shown, so an unchanged icon is not set again
                val bitmapTag = row.getIconKey()
                if (StringUtils.notEquals(bitmapTag, iconView.getTag(R.integer.icon_bitmap_tag))) {
                    row.getIconBitmap()?.let {
                        iconView.setImageBitmap(it)
                        iconView.setTag(R.integer.icon_bitmap_tag, bitmapTag)
                    } ?: run {
                        iconView.setImageResource(R.drawable.ico_circle)
                        iconView.setTag(R.integer.icon_bitmap_tag, null)
                    }
                }
            }
        }

        /**
         * Stock-only and crypto rows never show a description. Other rows use the row description,
         * falling back to the position's full name when it is empty, and showDescription hides the
         * view if the result is still empty.
         */
        open fun bindDescription(row: PortfolioRow, descriptionTf: TextView) {
            val type = row.getSecType()
            if (SecurityType.isStockOnly(type) || SecurityType.isCrypto(type)) {
                descriptionTf.visibility = View.GONE
            } else {
                var description = row.getDescription()
                if (StringUtils.isEmpty(description)) {
                    description = row.getPosition()?.getFullName()
                }
                showDescription(description, descriptionTf, true)
            }
        }

        /**
         * The base behaviour shows the contract info layout and hides the company logo without
         * reading the row; subclasses override this to show a logo instead.
         */
        open fun bindLogo(row: PortfolioRow) {
            contractInfoLayout?.let {
                BaseUIUtil.setVisibleOrGone(it, true)
            }
            BaseUIUtil.setVisibleOrGone(logoView, false)
        }

        /**
         * Only sets visibility, not text: the tag is hidden for summary rows, rows without a
         * position and rows with an empty currency.
         */
        fun bindTag(row: PortfolioRow, textView: TextView) {
            val tag = row.getCurrency()
            if (StringUtils.isEmpty(tag) || row.isSummaryRow() || row.getPosition() == null) {
                textView.visibility = View.GONE
            } else {
                textView.visibility = View.VISIBLE
            }
        }

        /**
         * The name shows only on non-summary rows with a position, so the non-null assertion below
         * holds whenever showName is true.
         */
        fun bindName(row: PortfolioRow, textView: TextView) {
            val contract = row.getPosition()
            var showName = false
            if (!row.isSummaryRow() && contract != null) {
                showName = true
            }
            if (showName) {
                textView.visibility = View.VISIBLE
                textView.text = contract!!.getName()
                return
            }
            textView.visibility = View.GONE
        }

        /**
         * The update is posted through the holder's activity with runOnUiThread, so callers may
         * use it from callbacks on other threads; when getContext() is null nothing changes. An
         * empty description hides the view instead of showing blank text.
         */
        fun showDescription(description: String?, descriptionTf: TextView, singleLine: Boolean) {
            (getContext() as Activity?)?.runOnUiThread {
                if (StringUtils.isNotEmpty(description)) {
                    descriptionTf.visibility = View.VISIBLE
                    descriptionTf.setSingleLine(singleLine)
                    descriptionTf.text = description
                } else {
                    descriptionTf.visibility = View.GONE
                }
            }
        }

        fun getLogoView(): ImageView? {
            return this.logoView
        }

        fun getContractInfoLayout(): ContractAddInfoCellLayout? {
            return this.contractInfoLayout
        }

        /**
         * Called for each bound row; every part is set again so a recycled holder shows the new
         * row, and bindDescription and bindLogo dispatch to subclass overrides.
         */
        override fun onRowBound(row: PortfolioRow) {
            getDescriptionView()?.let {
                bindDescription(row, it)
            }
            val addInfo = row.getAdditionalInfo()
            symbolView2?.let {
                BaseUIUtil.setBadgeText(it, addInfo)
            }
            detailView?.let {
                BaseUIUtil.applyEventSide(it, row.isEventRow(), row.getPosition()?.getEventSide(), true)
            }

            tagView?.let {
                bindTag(row, it)
            }

            nameView?.let {
                bindName(row, it)
            }
            // The flag is false only when the badge view exists and addInfo is non-empty, that is
            // when a badge sits beside the symbol; in every other case it is true.
            BaseUIUtil.setWidthWrapOrMatch(getSymbolView(), !(symbolView2 != null && !StringUtils.isEmpty(addInfo)))
            bindLogo(row)
            bindIcon(row)
        }

        /**
         * Starts from the parent title and, for non-event rows, appends the row's display exchange
         * when ConnectionUtils.shouldShowExchange agrees. isEU is false when there is no position
         * or no conid-exchange value. Event rows always keep the parent title unchanged.
         */
        override fun getRowTitle(row: PortfolioRow): CharSequence? {
            var rowTitle: CharSequence? = super.getRowTitle(row)
            val position = row.getPosition()
            val conidExchange = position?.getConidExchange()
            val isEU = conidExchange?.let {
                ConidExchange(it).isEuropean()
            } ?: false

            if (!row.isEventRow()) {
                val contract = row.getPosition()
                val accountId = row.getAccountId()
                val secType = row.getSecType()
                val underContract = row.getPosition()

                if (ConnectionUtils.shouldShowExchange(contract?.getExchangeFlag(), accountId, secType?.getCode(), underContract?.getListingExchange(), row.getAdditionalInfo(), row.getMarketCode(), isEU)) {
                    rowTitle = ConnectionUtils.appendExchange(rootView.context, rowTitle, row.getExchangeForDisplay(getContext()))
                }
            }
            return rowTitle
        }
    }
}

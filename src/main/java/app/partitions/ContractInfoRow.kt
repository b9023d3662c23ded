/*
 * Shows currency rows in the portfolio. The description is the currency name, or, for the
 * total-value currency, a PLEASE_UPGRADE message posted once TotalValueProvider answers. The logo
 * is that currency's icon when contractInfoEnabled is set. Logo loading runs asynchronously
 * through IconLoader, and boundCurrency records the currency the reused holder currently shows so
 * that late download events for an earlier row are ignored.
 */
package app.partitions

import atws.app.R
import android.view.View
import android.widget.TextView
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.util.BaseUIUtil
import atws.shared.util.RecordUtils
import contract.Currency
import images.IconLoader
import portfolio.PortfolioRow
import remotefileloader.BaseRemoteFileDownloader.LogoDownloadListener
import resources.ResourceStrings
import totals.TotalValueProvider

class ContractInfoRow(key: String, weight: Int, val contractInfoEnabled: Boolean) : BasePortfolioRow(key, weight) {

    override fun createHolder(view: View): ColumnViewHolder {
        return ContractInfoHolder(view)
    }

    inner class ContractInfoHolder(view: View) : BasePortfolioRow.BasePortfolioHolder(view) {
        private var boundCurrency: String? = null

        /**
         * Reacts only to downloads whose currency equals the one now bound; boundCurrency is null
         * after a total-value or disabled bind, so every event is then ignored.
         */
        private val logoListener = LogoDownloadListener { _, currency -> if (currency == boundCurrency) loadLogo(currency!!) }

        override fun bindDescription(row: PortfolioRow, descriptionTf: TextView) {
            val currency = row.getCurrency()
            if (Currency.isTotalValue(currency)) {
                // The description is set asynchronously; until onResult arrives, the view keeps
                // whatever it showed before.
                TotalValueProvider.request(object : TotalValueProvider.Callback {
                    override fun onError(message: String?) {
                    }

                    override fun onResult(result: Any?) {
                        onList(result as List<*>?)
                    }

                    fun onList(list: List<*>?) {
                        showDescription(ResourceStrings.formatString(R.string.PLEASE_UPGRADE, TotalValueProvider.getLabel()), descriptionTf, true)
                    }
                })
            } else {
                showDescription(RecordUtils.getCurrencyName(currency), descriptionTf, true)
            }
        }

        override fun bindLogo(row: PortfolioRow) {
            val currency = row.getCurrency()
            getContractInfoLayout()?.let {
                BaseUIUtil.setVisibleOrGone(getContractInfoLayout(), true)
            }
            BaseUIUtil.setVisibleOrGone(getLogoView(), false)
            val isTotalVal = Currency.isTotalValue(currency)
            getContractInfoLayout()?.let {
                BaseUIUtil.setVisibleOrGone(getContractInfoLayout(), false)
            }
            // Total-value rows and columns with contractInfoEnabled false hide the logo, clear its
            // image and unbind the currency. Other rows register the listener, start the download
            // and call loadLogo at once; loadLogo removes the listener when its callback delivers
            // a bitmap.
            val show = contractInfoEnabled
            BaseUIUtil.setVisibleOrGone(getLogoView(), !isTotalVal && show)
            if (isTotalVal || !show) {
                getLogoView()?.setImageDrawable(null)
                boundCurrency = null
                return
            }
            boundCurrency = currency
            IconLoader.instance().addListener(logoListener)
            IconLoader.instance().download(IconLoader.currencyIconUrl(currency), currency)
            loadLogo(currency!!)
        }

        fun loadLogo(currency: String) {
            IconLoader.instance().load(IconLoader.currencyIconUrl(currency), getLogoView()?.hashCode() ?: 0) { bitmap ->
                getLogoView()?.setImageBitmap(bitmap)
                IconLoader.instance().removeListener(logoListener)
            }
        }

        override fun getRowTitle(row: PortfolioRow): CharSequence {
            return BaseUIUtil.formatTotalValue(super.getRowTitle(row).toString())
        }
    }
}

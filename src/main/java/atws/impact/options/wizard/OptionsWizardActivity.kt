/*
 * Base activity for the options wizard. It creates the wizard web fragment from its intent extras
 * and builds a toolbar title header after the content is created. Subclasses supply the action-bar
 * config, the header and the result intent. When the wizard finishes, launchWizardResult starts
 * the subclass's intent, if there is one, and closes this screen. postHeaderUpdate pushes record
 * data into the title from any thread.
 */
package atws.impact.options.wizard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import atws.activity.contractdetails.BaseTopPanelHolder
import atws.activity.melneno.WebDrivenActivity
import atws.shared.activity.orders.OrderUtils
import atws.shared.ui.TwsToolbar
import atws.shared.util.BaseUIUtil
import columns.ActionBarConfig
import control.Record
import atws.activity.navmenu.DefaultNavMenuProvider
import common.StringUtils

abstract class OptionsWizardActivity : WebDrivenActivity() {

    private var titleHeader: TitleHeader? = null

    override fun supportsRotation() = false

    override fun getHeaderTitle() = "OptionsWizard"

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        // The header is created here, so postHeaderUpdate calls made before this point do nothing.
        titleHeader = createHeader()
        DefaultNavMenuProvider.instance.refresh()
    }

    override fun isImpactApp() = false

    override fun createMainFragment() = ImpactOptionsWizardWebAppFragment().also {
        it.arguments = intent?.extras
    }

    abstract fun createWebAppHandler(): ActionBarConfig

    abstract fun buildOrderIntent(record: Record): Intent?

    abstract fun createHeader(): TitleHeader

    fun launchWizardResult(data: Record) {
        val intent = buildOrderIntent(data)
        if (intent != null) {
            startActivity(intent)
        }
        // finish runs even when buildOrderIntent returns null, so the wizard always closes once a
        // result arrives.
        finish()
    }

    fun postHeaderUpdate(data: Record) {
        runOnUiThread { titleHeader?.updateTitle(data) }
    }

    override fun isEnabled() = false

    abstract class TitleHeader(twsToolbar: TwsToolbar, private val context: Context?) : BaseTopPanelHolder(context) {

        abstract fun getTextColor(): Int

        private val tv: TextView = twsToolbar.getTitleView() as TextView

        fun updateTitle(data: Record) {
            val symbol = data.symbol
            val price = data.lastPrice()
            val currency = data.currency

            // Title shows "<symbol> <price>" with the symbol colored
            if (!StringUtils.isNullOrEmpty(currency) && !StringUtils.isNullOrEmpty(price) && !StringUtils.isNullOrEmpty(symbol)) {
                val priceStr = OrderUtils.formatWithCurrency(currency, true, price, "")
                val sBuilder = SpannableStringBuilder("$symbol $priceStr")
                // The color span covers only the symbol's characters, from 0 to symbol.length; for
                // a symbol "XYZ" it colors characters 0 to 3, before the space. The title is left
                // unchanged if currency, price or symbol is null or empty.
                sBuilder.setSpan(ForegroundColorSpan(BaseUIUtil.getThemeColor(context, getTextColor())), 0, symbol.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv.text = sBuilder
            }
        }
    }
}

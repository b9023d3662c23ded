/*
 * Concrete options wizard activity. It is opened through createIntent with a conidExchange extra
 * and gives the base activity its action-bar config, header layout and toolbar header. When the
 * base calls buildOrderIntent, it turns the wizard's chosen record into an option chain intent.
 */
package atws.impact.options.wizard

import android.content.Context
import android.content.Intent
import atws.app.R
import atws.shared.options.OptionsUtils
import atws.shared.ui.TwsToolbar
import columns.ActionBarConfig
import columns.ColumnIds
import control.Record
import app.navigation.ServiceLocator

class ImpactOptionsWizardWebAppActivity : OptionsWizardActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context, conidExchange: String?): Intent {
            val intent = Intent()
            // The fragment's createSubscription reads this same key from its arguments, which the
            // base activity copies from the intent extras, so the key strings must stay identical.
            intent.putExtra("atws.activity.conidExchange", conidExchange)
            intent.setClass(context, ImpactOptionsWizardWebAppActivity::class.java)
            return intent
        }
    }

    override fun createWebAppHandler(): ActionBarConfig {
        return ActionBarConfig(ColumnIds.OPTIONS_WIZARD)
    }

    override fun buildOrderIntent(record: Record): Intent {
        val page = ServiceLocator.getOptionsPageFactory()
        val params = OptionsUtils.OptionsParams.prepareParamsRegularMode(record, false)
        return page.createOptionsChainIntent(context, params)
    }

    override fun isDebounceEnabled() = true

    override fun getHeaderLayoutRes(): Int = R.layout.activity_impact_options_wizard_title

    class WizardToolbarHeader(twsToolbar: TwsToolbar, context: Context?) : OptionsWizardActivity.TitleHeader(twsToolbar, context) {
        override fun getTextColor(): Int {
            return R.attr.impact_text_color
        }
    }

    override fun createHeader(): OptionsWizardActivity.TitleHeader {
        // This throws if the primary toolbar is null. The base calls createHeader only after
        // super.onCreateContent, so the toolbar is expected to exist by then.
        return WizardToolbarHeader(getPrimaryToolbar()!!, context)
    }
}

/*
 * Adapts the shared options wizard web-app screen to this app's toolbar, order flow and header
 * layout. createIntent packs a contract identifier, leg security type and symbol from
 * OptionsParams into extras and targets this activity. When the wizard produces a Record,
 * buildOrderIntent turns it into an options order intent built by the factory from ServiceLocator.
 */
package atws.activity.optionwizard

import atws.app.R
import android.content.Context
import android.content.Intent
import app.navigation.ServiceLocator
import atws.impact.options.wizard.OptionsWizardActivity
import atws.impact.options.wizard.OptionsWizardActivity.TitleHeader
import atws.shared.activity.configmenu.ConfigMenuListener
import atws.shared.options.OptionsUtils.OptionsParams
import atws.shared.options.OptionsUtils
import atws.shared.ui.TwsToolbar
import control.Record
import columns.ActionBarConfig
import columns.ColumnIds

class TwsOptionWizardWebAppActivity : OptionsWizardActivity(), ConfigMenuListener {
    /**
     * The config menu appears only when isDebugBuild() returns true.
     */
    override fun isConfigMenuEnabled() = isDebugBuild()

    override fun createWebAppHandler() = ActionBarConfig(ColumnIds.PRIMARY, ColumnIds.SECONDARY)

    override fun buildOrderIntent(record: Record): Intent {
        // The record becomes regular-mode start parameters, with true as the extra flag.
        return ServiceLocator.getOptionsPageFactory().createOptionsOrderIntent(context, OptionsUtils.WebappStartParams.prepareParamsRegularMode(record, true))
    }

    override fun createHeader(): TitleHeader {
        // Throws if primaryToolbar is still null, so the header must be built after the toolbar
        // exists.
        return WizardToolbarHelper(primaryToolbar!!, context)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, params: OptionsParams): Intent {
            // The extras use these literal keys, so any reader must use the same strings.
            return Intent().apply {
                putExtra("atws.activity.conidExchange", params.conidExchange())
                putExtra("atws.optionswizard.leg_sec_type", params.legSecType())
                putExtra("atws.optionswizard.symbol", params.symbol())
                setClass(context, TwsOptionWizardWebAppActivity::class.java)
            }
        }
    }

    override fun getHeaderLayoutRes() = R.layout.tws_new_options_wizard_header

    /**
     * Differs from TitleHeader only in using the highEmphasis attribute for its text color.
     */
    class WizardToolbarHelper(
        twsToolbar: TwsToolbar,
        context: Context?
    ) : TitleHeader(twsToolbar, context) {

        override fun getTextColor() = R.attr.highEmphasis
    }
}

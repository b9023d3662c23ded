/*
 * Web-driven fragment hosting the options wizard web app. It sets up the REST processor with a
 * protective-collar flag and builds its WizardSubscription from the fragment arguments. For dialog
 * id 196 it wires a back-action dialog whose confirmation sends the JSON-described action through
 * the current subscription. createDialog builds that dialog, and onPrepareDialog rebinds an
 * existing one with the bundle's JSON.
 */
package atws.impact.options.wizard

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import atws.activity.melneno.WebDrivenFragment
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.WebAppArgsReader
import backaction.BackActionDialogs
import utils.FeaturesHelper
import melneno.WebAppType
import wizard.WizardSubscription

class ImpactOptionsWizardWebAppFragment : WebDrivenFragment<WizardSubscription>() {

    override fun createWebProcessor(): RestWebAppProcessor {
        // The same one-entry map is passed as both processor parameter maps. The flag is read
        // once, when the processor is created.
        val paramsMap = mapOf("supportsProtectiveCollar" to FeaturesHelper.getInstance().isProtectiveCollarSupported())
        return RestWebAppProcessor(this, paramsMap, paramsMap)
    }

    override fun getWebAppType(): WebAppType {
        return WebAppType.IServer
    }

    fun getTagName(): String {
        return "ImpactOptionsWizardWebAppFragment"
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any): WizardSubscription {
        // requireArguments throws if the fragment has no arguments. The activity sets them from
        // its intent extras, and any key missing from them gives a null value here.
        val args = requireArguments()
        return WizardSubscription(key, WebAppArgsReader.readArgs(args)).also {
            it.setConidExchange(args.getString("atws.activity.conidExchange"))
            it.setLegSecType(args.getString("atws.optionswizard.leg_sec_type"))
            it.setSymbol(args.getString("atws.optionswizard.symbol"))
        }
    }

    override fun onPrepareDialog(id: Int, dialog: Dialog?, bundle: Bundle?): Boolean {
        return when (id) {
            196 -> {
                val backActionJson = bundle?.getString("WEB_APP_BACK_ACTION_JSON")
                // The callback looks up getSubscription() at click time, so no action is sent if
                // there is no subscription then. A null bundle yields a null JSON string.
                BackActionDialogs.setupBackAction(dialog as AlertDialog, { getSubscription()?.sendAction(BackActionDialogs.createAction(backActionJson)) }, backActionJson)
            }
            else -> super.onPrepareDialog(id, dialog, bundle)
        }
    }

    override fun createDialog(id: Int, bundle: Bundle?, activity: Activity): Dialog {
        return when (id) {
            196 -> {
                val backActionJson = bundle?.getString("WEB_APP_BACK_ACTION_JSON")
                BackActionDialogs.createDialog(activity, { getSubscription()?.sendAction(BackActionDialogs.createAction(backActionJson)) }, backActionJson)
            }
            else -> super.createDialog(id, bundle, activity)
        }
    }

    companion object
}

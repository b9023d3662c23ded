/*
 * Embeds a contract-details web app section whose widgets can be hidden, and stores each widget's
 * visible or hidden state per section. The subscription registers a local broadcast receiver in
 * onSubscribe and removes it in onUnsubscribe, reloading when the sections editor closes for this
 * section's tab. Incoming handle_widget messages either open a confirmation prompt through the
 * fragment or directly persist a widget's hidden state through SectionStore. Confirming the prompt
 * comes back through the fragment result listener into hideWidget, which persists the state and
 * then tells the web app. The page URL carries the stored widget states plus the same capability
 * flags the processor is given.
 */
package atws.activity.contractdetails4.section

import common.StringUtils
import resources.ResourceStrings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import app.contract.Contract
import androidx.core.os.bundleOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.activity.contractdetails.ActivityNavigator
import atws.activity.contractdetails.BaseWebappSubscription
import atws.activity.contractdetails4.SectionStore
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.melneno.WebDrivenSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.app.TwsApp
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.MobileTool
import control.Record
import org.json.JSONObject
import ssoserver.RestWebAppSsoParamsMgr
import utils.BaseUrlBuilder
import utils.Logger
import utils.dialog.DialogFactory
import utils.dialog.TwsDialogFragment
import utils.getBooleanOrNull
import utils.getStringOrNull
import melneno.WebSection
import java.util.concurrent.atomic.AtomicBoolean

abstract class ContractDetails4FundamentalsWebappFragment : ContractDetails4BaseWebappFragment<ContractDetails4FundamentalsWebappFragment.FundamentalsWebappSubscription>() {

    companion object {
        /**
         * Used only when a handle_widget message has no showClosePrompt field; a fresh
         * AtomicBoolean starts false, so by default such messages go straight to setWidgetHidden.
         */
        @JvmStatic
        val showClosePromptDefault = AtomicBoolean()
    }

    /**
     * One map serves as both flag arguments, and its two keys match the booleans composeURL
     * appends.
     */
    override fun createWebProcessor(): RestWebAppProcessor =
        mapOf(Pair("supportsHandleWidget", true), Pair("supportsClosePrompt", true)).let { flags ->
            RestWebAppProcessor(this, flags, flags)
        }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        // The request key is the one showPrompt passes to the dialog, so only that prompt's result
        // lands here; result code 1 means confirm, and any other code leaves the widget untouched.
        childFragmentManager.setFragmentResultListener("ContractDetails4FundamentalsWebappFragment.PROMPT", this) { _, result ->
            val tagResult = result.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE")
            if (tagResult == 1) {
                val subscription = getOrCreateSubscription2()
                // The tag comes back from the extras bundle that showPrompt attached under the
                // same key.
                val tag = result.getBundle("EXTRA")?.getString("ContractDetails4FundamentalsWebappFragment.WIDGET_TAG") ?: ""
                subscription.hideWidget(tag)
            }
        }
    }

    fun handlesCustomActions() = true

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        fragLogic: ContractDetails4SectionFragLogic,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        isMktDataEnabled: Boolean
    ) = FundamentalsWebappSubscription(key, sectionDescriptor, record, fragLogic, isMktDataEnabled)

    open class FundamentalsWebappSubscription(
        key: BaseSubscription.SubscriptionKey,
        sectionDescriptor: ContractDetails4SectionDescriptor,
        record: Record,
        fragLogic: ContractDetails4SectionFragLogic,
        isMktDataEnabled: Boolean
    ) : ContractDetails4BaseWebappFragment.Subscription(key, sectionDescriptor, record, fragLogic, isMktDataEnabled) {
        // Captured once at construction; the broadcast receiver compares incoming tab ids against
        // it.
        val serverCodeName: String = fragLogic.requireSectionDescriptor().iServerCodeName()

        private val sectionsEditorClosedReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                // The isSubscribed check drops broadcasts that arrive while the subscription is
                // inactive, and only a tab id matching this section triggers a reload.
                if (intent != null && isSubscribed) {
                    val tabId = intent.getStringExtra("atws.contractdetails4.tabId")
                    if (StringUtils.areEqual(tabId, serverCodeName)) {
                        reload()
                    }
                }
            }
        }

        override fun onUnsubscribe() {
            // Unregistered before super runs so the receiver cannot fire during teardown.
            unregisterSectionsEditorReceiver()
            super.onUnsubscribe()
        }

        override fun createMobileToolParams(wrapperList: List<*>?, key: String?): MobileTool.ParamsProvider = MobileToolParamsSubscription(key, wrapperList)

        override fun createUrlLogic(): RestWebAppUrlLogic = FundamentalsUrlLogic()

        override fun onSubscribe() {
            super.onSubscribe()
            registerSectionsEditorReceiver()
        }

        // Persists (tag, visible) pairs. Example: with nothing stored, widgets [A, B], widgetName
        // A and setHidden true give [(A, false), (B, true)]. With stored states, only the entry
        // whose tag equals widgetName is flipped, and a name missing from the stored list is not
        // added.
        fun setWidgetHidden(widgetName: String, setHidden: Boolean) {
            val serverCodeName = sectionDescriptor.iServerCodeName()
            val storedStates = SectionStore.loadWidgetStates(serverCodeName)
            val widgetList = WebSection.getWidgets(serverCodeName)
            // Nothing persisted yet: build the states from the default widget list
            val persistedWidgetStates = if (storedStates.isEmpty()) {
                widgetList?.map { webSection ->
                    val tag = webSection.tag()
                    // A widget stays visible unless it is the target and is being hidden.
                    Pair(tag, (tag != widgetName) || !setHidden)
                }?.toList() ?: run {
                    logger().err(".preProcessCustomSentData action: handle_widget can't build list of widgets")
                    // Without a widget list nothing is saved; the whole method returns.
                    return
                }
            } else {
                storedStates.map {
                    if (it.first == widgetName) Pair(it.first, !setHidden) else it
                }
            }
            SectionStore.saveWidgetStates(serverCodeName, persistedWidgetStates, true)
        }

        fun hideWidget(tag: String) {
            // State is persisted before the web app is told, so a reload built from SectionStore
            // already reflects the hide.
            setWidgetHidden(tag, true)

            sendToWebApp(
                JSONObject()
                .put("action", "handle_widget")
                .put("data", JSONObject()
                    .put("name", tag)
                    .put("hide", true)
                )
            )
        }

        // Does nothing when there is no fragment, when no widget of this section has the given
        // tag, or when the fragment is not a ContractDetails4FundamentalsWebappFragment.
        fun showClosePrompt(widgetName: String) {
            fragment()?.let { fragment ->
                val serverCodeName = sectionDescriptor.iServerCodeName()
                WebSection.getWidgets(serverCodeName)?.find { StringUtils.areEqual(it.tag(), widgetName) }?.let { webSection ->
                    (fragment as? ContractDetails4FundamentalsWebappFragment)?.showPrompt(webSection)
                }

            }
        }

        // URL handling is tried first. A handle_widget message is then fully consumed here, and an
        // explicit showClosePrompt overrides the global default. Example:
        // {"name":"x","showClosePrompt":false,"hide":true} calls setWidgetHidden("x", true), while
        // showClosePrompt true opens the prompt and ignores hide.
        override fun preProcessCustomSentData(rawMessage: JSONObject, rawJson: String?): String? {
            if (tryHandleUrl(rawJson))
                return null
            if (Logger.matches("handle_widget", rawJson)) {
                rawMessage.optJSONObject("data")?.let { data ->
                    data.getStringOrNull("name")?.let { widgetName ->
                        if (data.getBooleanOrNull("showClosePrompt") ?: showClosePromptDefault.get())
                            showClosePrompt(widgetName)
                        else
                            data.getBooleanOrNull("hide")?.let { d ->
                                setWidgetHidden(widgetName, d)
                            } ?: run {
                                logger().err(".preProcessCustomSentData action: $rawJson hide property is missed")
                            }
                    } ?: run {
                        logger().err(".preProcessCustomSentData action: $rawJson widget name is missed")
                    }
                } ?: run {
                    logger().err(".preProcessCustomSentData action: $rawJson widget name is missed")
                }
                // Every handle_widget message stops here, even one with missing fields, so it
                // never reaches super.
                return null
            }
            return super.preProcessCustomSentData(rawMessage, rawJson)
        }

        fun registerSectionsEditorReceiver() {
            // Registered on the application context's LocalBroadcastManager, so the receiver does
            // not depend on the fragment's lifetime; it must be paired with
            // unregisterSectionsEditorReceiver.
            LocalBroadcastManager.getInstance(TwsApp.instance().applicationContext).registerReceiver(
                sectionsEditorClosedReceiver,
                IntentFilter("SECTIONS_EDITOR_CLOSED")
            )
        }

        fun unregisterSectionsEditorReceiver() {
            LocalBroadcastManager.getInstance(TwsApp.instance().applicationContext).unregisterReceiver(
                sectionsEditorClosedReceiver
            )
        }

        // Gives DISCLOSURES no parameters; every other tool gets the record's contract fields
        // serialized through Contract.create.
        inner class MobileToolParamsSubscription(
            key: String?,
            wrappers: List<*>?
        ) : BaseParams(key, wrappers) {

            override fun contractRecord() = record

            override fun toolParams(mobileTool: MobileTool): String? = when (mobileTool) {
                MobileTool.DISCLOSURES -> null
                else -> Contract.create(
                    record.conid(),
                    record.secType(),
                    record.symbol(),
                    record.exchange(),
                    record.currency(),
                    record.getLocalSymbol(),
                    record.expiry()
                ).toString()
            }
        }

        // The URL is the base URL plus the stored widget states, the FEEDBACK feature flag if that
        // tool has a flag id, and the two capability flags. All of these are appended to the URL.
        open inner class FundamentalsUrlLogic : BaseWebappSubscription(webAppContext, this@FundamentalsWebappSubscription) {
            override fun composeURL(holder: RestWebAppSsoParamsMgr.SsoParamsHolder): StringBuilder = BaseUrlBuilder.appendParam(
                super.composeURL(holder),
                "widgets",
                SectionStore.widgetsParam(record, sectionDescriptor.iServerCodeName())
            ).let { s ->
                val featureFlagKey = MobileTool.FEEDBACK.featureFlagId()
                if (featureFlagKey != null) {
                    BaseUrlBuilder.appendBoolean(s, featureFlagKey, MobileTool.FEEDBACK.isSupported)
                } else s
            }.also { s ->
                BaseUrlBuilder.appendBoolean(s, "supportsHandleWidget", true)
                BaseUrlBuilder.appendBoolean(s, "supportsClosePrompt", true)
            }

            /**
             * Height comes from ActivityNavigator using the record and market-data flag, with the
             * base height passed in.
             */
            override fun webViewHeight() = ActivityNavigator.resolveHeight(logger(), record, super.webViewHeight(), isMktDataEnabled)

            override fun getAccount() = this@FundamentalsWebappSubscription.account

            fun supportsWidgets() = true

            override fun getUrlParamInjectMethod() = RestWebAppUrlLogic.UrlParamInjectMethod.APPEND
        }

        override fun loggerName(): String = "FundamentalsWebappSubscription"
    }

    /**
     * The tag bundle and request key set here are what the listener in onViewCreatedGuarded reads
     * back, and the message includes the widget's title.
     */
    fun showPrompt(webSection: WebSection) {
        TwsDialogFragment.showIfAbsent(
            childFragmentManager,
            DialogFactory(
                "234",
                false,
                message = ResourceStrings.formatString(2132083828, webSection.title()),
                positiveButtonTitle = ResourceStrings.getString(2132086369),
                negativeButtonTitle = ResourceStrings.getString(2132085072)
            ),
            "ContractDetails4FundamentalsWebappFragment.PROMPT",
            bundleOf(Pair("ContractDetails4FundamentalsWebappFragment.WIDGET_TAG", webSection.tag()))
        )
    }
}

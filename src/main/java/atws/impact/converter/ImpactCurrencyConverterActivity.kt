/*
 * Hosts the multi-step currency converter: it picks the first step from the intent, owns the
 * ConverterSubscription that every step fragment reads, and swaps fragments as that subscription
 * fills in. Step changes go through refreshOnUiThread and navigateToFragment, which check
 * post-trade state first, then the target currency, then the source currency. The two
 * ConverterHandler objects apply a currency code carried in the intent to the subscription and
 * reload the current fragment, while uiCallback only reloads it. LifecycleDelegate is driven from
 * the create, resume, pause and destroy hooks, and the preview bottom sheet is updated through a
 * tag lookup in the current fragment.
 */
package atws.impact.converter

import atws.app.R
import currency.Currency
import preview.OrderPreviewResult
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragmentActivity
import atws.activity.base.FragmentHostActivity
import atws.activity.converter.ConverterBase
import atws.shared.activity.base.ActivityResultHandler
import atws.shared.activity.base.BaseSubscription
import control.ControlRegistry
import common.ILogger
import utils.PrivacyModeSnackbar

class ImpactCurrencyConverterActivity : FragmentHostActivity(), LifecycleDelegate.LifecycleHost {
    private var subscription: ConverterSubscription? = null

    private val lifecycleDelegate = LifecycleDelegate(this)

    override fun createMainFragment(): ImpactConverterBaseFragment {
        // The extra defaults to true, so an intent without it opens the To step; createIntent
        // produces such an intent when no currency is given. Only an explicit false opens the From
        // step.
        return if (!intent.getBooleanExtra("atws.converter.fx_from", true))
                    ImpactConverterFromFragment()
               else
                    ImpactConverterToFragment()
    }

    override fun isRootActivity(): Boolean {
        return false
    }

    fun hasCustomNavigation(): Boolean {
        return true
    }

    override fun onCreateContent(bundle: Bundle?) {
        setContainerType(BaseActivity.ContainerType.IMPACT)
        super.onCreateContent(bundle)
        // The delegate is started after the base content is set up, and onBeforeControllerDestroy
        // stops it before the base teardown.
        lifecycleDelegate.onCreate(bundle)
    }

    override fun onBeforeControllerDestroy() {
        lifecycleDelegate.onDestroy()
        super.onBeforeControllerDestroy()
    }

    override fun reset() { }

    fun clearSubscription() {
        popBackStackToFirst()
    }

    fun getSelf(): ImpactCurrencyConverterActivity {
        return this
    }

    override fun isImpactApp(): Boolean = false

    /**
     * Resolves once and caches the result: it first tries the base class's subscription2, cast to
     * ConverterSubscription, then falls back to a new one built from createSubscriptionKey().
     * Every later call returns the cached instance.
     */
    override fun getSubscription(): ConverterSubscription {
        if (subscription == null) {
            var s: BaseSubscription?

            s = subscription2
            if (s != null) {
                subscription = s as ConverterSubscription?
            }
        }
        if (subscription == null) {
            subscription = ConverterSubscription(createSubscriptionKey())
        }
        return subscription!!
    }

    fun releaseLifecycle() {
        lifecycleDelegate.release()
    }

    override fun onNavMenuClick(v : View) {
        onBackPressed()
    }

    fun showConvertFragment() {
        // Each show method acts only when the current main fragment is of another type; with no
        // main fragment, the null type never matches, so the fragment is shown.
        val fragment = mainFragment as ImpactConverterBaseFragment?
        if (fragment?.converterType != ImpactConverterBaseFragment.Type.CONVERT) {
            // Any earlier conversion result is cleared before the Convert step opens.
            subscription?.resetConversion()
            replaceOrAddFragment(ImpactConverterFragment::class.java, null, true)
        }
    }

    fun showFromFragment() {
        val fragment = mainFragment as ImpactConverterBaseFragment?
        if (fragment?.converterType != ImpactConverterBaseFragment.Type.FROM) {
            replaceOrAddFragment(ImpactConverterFromFragment::class.java, null, true)
        }
    }

    override fun onResumeFragment() {
        val fragment = mainFragment as ImpactConverterBaseFragment?
        if (fragment != null) {
            // The title comes from the fragment's getInputValue, for example the To step's title
            // string.
            title = fragment.inputValue
            // The fragment's own toolbar behaviour is used only while allocation is active;
            // otherwise the toolbar is fixed at NONE.
            if (ControlRegistry.instance().allocationHolder.isActive()) {
                applyToolbarBehavior(fragment.toolbarBehavior, true, fragment.isConversionEnabled())
            } else {
                applyToolbarBehavior(BaseFragmentActivity.ToolbarBehavior.NONE, true, null)
            }
        }
    }

    override fun onResumeLogic() {
        super.onResumeLogic()
        lifecycleDelegate.onResume()

        // Anchor the snackbar to the account sheet when it is shown, else to the activity
        val dialog = supportFragmentManager.findFragmentByTag("AccountBottomSheetDialogFragment")
        val snackbar = PrivacyModeSnackbar()
        // If neither the sheet root nor activityRoot is found, root is null and is passed on as
        // is.
        val root: View? = dialog?.view?.findViewById<View>(R.id.account_bottom_sheet_root) ?: contentView.findViewById<View>(R.id.activityRoot)
        snackbar.showInActivity(this, root)
    }

    fun showPostTradeFragment() {
        val fragment = mainFragment as ImpactConverterBaseFragment?
        if (fragment?.converterType != ImpactConverterBaseFragment.Type.POST) {
            // The back stack is cut back to its first entry before the post-trade step is shown.
            popBackStackToFirst()
            replaceOrAddFragment(ImpactConverterPostTradeFragment::class.java, null, false)
        }
    }

    fun showToFragment() {
        val fragment = mainFragment as ImpactConverterBaseFragment?
        if (fragment?.converterType != ImpactConverterBaseFragment.Type.TO) {
            replaceOrAddFragment(ImpactConverterToFragment::class.java, null, true)
        }
    }

    override fun getLogger(): ILogger = super.getLogger()

    fun refreshOnUiThread() {
        // Posted to the UI thread, so navigation can be requested from any thread.
        runOnUiThread { navigateToFragment(this) }
    }

    fun updatePreviewDialog(response: OrderPreviewResult.ImpactResponse?) {
        val fragment = mainFragment as ImpactConverterBaseFragment?
        if (fragment != null) {
            // The preview sheet lives in the current fragment's child fragment manager; if it is
            // not shown, the response is dropped.
            val sheetDialog = fragment.childFragmentManager.findFragmentByTag("atws.impact.converter.ImpactConverterPreviewBottomSheetDialog") as ImpactConverterPreviewBottomSheetDialog?
            sheetDialog?.updatePreview(response)
        }
    }

    override fun getHeaderLayoutRes(): Int {
        return if (ControlRegistry.instance().allocationHolder.isActive())
                    R.layout.main_header_allocation
                else
                    R.layout.main_header_impact
    }

    override fun onPause() {
        super.onPause()
        lifecycleDelegate.onPause()
    }

    // Shows the step that matches the current state of the subscription
    private fun navigateToFragment(activity: ImpactCurrencyConverterActivity) {
        // Order matters: post-trade takes precedence over everything; otherwise a missing target
        // opens To before a missing source opens From. For example, a set target with a null
        // source gives the From step, and both set gives Convert.
        if (activity.getSubscription().isPostTrade()) {
            activity.showPostTradeFragment()
        } else {
            if (activity.getSubscription().toCurrency() == null) {
                activity.showToFragment()
            } else {
                if (activity.getSubscription().fromCurrency() == null) {
                    activity.showFromFragment()
                } else {
                    activity.showConvertFragment()
                }
            }
        }
    }

    fun updatePreviewMessage(message: String) {
        val fragment = mainFragment as ImpactConverterBaseFragment?
        if (fragment != null) {
            val sheetDialog = fragment.childFragmentManager.findFragmentByTag("atws.impact.converter.ImpactConverterPreviewBottomSheetDialog") as ImpactConverterPreviewBottomSheetDialog?
            sheetDialog?.updateMessage(message)
        }
    }

    public override fun onCreateDialog(id: Int): Dialog? {
        var dialog: Dialog?
        when (id) {
            // Both cases return null when no subscription has been resolved yet, since the field
            // is read directly rather than through getSubscription.
            13 -> {
                dialog = subscription?.messageDialog
            }
            16 -> {
                dialog = subscription?.warningDialog
            }
            else -> {
                dialog = super.onCreateDialog(id)
            }
        }
        return dialog
    }

    abstract class ConverterHandler(private val m_activity: Activity) : ConverterBase.ConverterCallbacks {
        override fun runOnUi() {
            // handleCurrencyIntent is posted to the UI thread, so the subscription and fragment
            // are touched only there.
            m_activity.runOnUiThread { Companion.handleCurrencyIntent(this) }
        }

        abstract fun applyCurrency(currency: Currency)
        abstract fun getCurrentFragment(): ImpactConverterBaseFragment?
        abstract fun getIntentData(): Intent
        abstract fun isFromFx(): Boolean
        abstract fun parseCurrency(text: String?): Currency?

        companion object {
            // Applies the currency passed with the intent, if any, then reloads the current fragment
            fun handleCurrencyIntent(handler: ConverterHandler) {
                // When isFromFx holds, a currency string that parses is applied and the fragment
                // reloaded, a string that fails to parse leaves everything untouched with no
                // reload, and a missing string just reloads. When isFromFx is false, the fragment
                // is always reloaded.
                if (handler.isFromFx()) {
                    val data = handler.getIntentData().extras
                    val text = data?.getString("atws.converter.fx_currency")
                    val currency = handler.parseCurrency(text)
                    if (text != null) {
                        if (currency != null) {
                            handler.applyCurrency(currency)
                            handler.getCurrentFragment()?.reloadData()
                        }
                    } else {
                        handler.getCurrentFragment()?.reloadData()
                    }
                } else {
                    handler.getCurrentFragment()?.reloadData()
                }
            }
        }
    }

    val fromCallbacks: ConverterHandler = object : ConverterHandler(this@ImpactCurrencyConverterActivity) {

        override fun parseCurrency(text: String?): Currency? {
            // The code is matched against the subscription's supported target currencies and
            // stored as the target.
            return Currency.fromCode(text, getSubscription().toCurrenciesSupported())
        }
        override fun isFromFx(): Boolean {
            // True only when the intent carries fx_from set to false.
            return !intent.getBooleanExtra("atws.converter.fx_from", true)
        }
        override fun getCurrentFragment(): ImpactConverterBaseFragment? {
            return mainFragment as ImpactConverterBaseFragment?
        }
        override fun getIntentData(): Intent {
            return this@ImpactCurrencyConverterActivity.intent
        }
        override fun applyCurrency(currency: Currency) {
            getSubscription().setToCurrency(currency)
        }
    }

    val toCallbacks: ConverterHandler = object : ConverterHandler(this@ImpactCurrencyConverterActivity) {

        override fun parseCurrency(text: String?): Currency? {
            // Matched against the supported source currencies and stored as the source.
            return Currency.fromCode(text, getSubscription().fromCurrenciesSupported())
        }

        override fun isFromFx(): Boolean {
            // True only when fx_from is present and true.
            return intent.getBooleanExtra("atws.converter.fx_from", false)
        }

        override fun getCurrentFragment(): ImpactConverterBaseFragment? {
            return mainFragment as ImpactConverterBaseFragment?
        }

        override fun getIntentData(): Intent {
            return intent
        }

        override fun applyCurrency(currency: Currency) {
            getSubscription().setFromCurrency(currency)
        }
    }

    val uiCallback: ConverterBase.ConverterUiRunner = ConverterBase.ConverterUiRunner {
        // Only reloads the current fragment; no intent currency is read.
        refreshFragment(this@ImpactCurrencyConverterActivity)
    }

    private fun refreshFragment(activity: ImpactCurrencyConverterActivity) {
        val fragment = activity.mainFragment as ImpactConverterBaseFragment?
        fragment?.reloadData()
    }

    companion object {
        @JvmStatic
        fun createIntent( packageContext: Context, currency: String?, from: Boolean) : Intent {
            val intent = Intent(packageContext, ImpactCurrencyConverterActivity::class.java)
            // Both extras are written only when a currency is given, so the from flag is lost when
            // currency is null.
            if (currency != null) {
                intent.putExtra("atws.converter.fx_currency", currency)
                intent.putExtra("atws.converter.fx_from", from)
            }
            return intent
        }

        @JvmStatic
        fun start(activity: FragmentActivity, currency: String? = null, from: Boolean = false) {
            // With the defaults, a given currency and from=false opens the From step, since
            // createMainFragment treats an explicit false as From.
            ActivityResultHandler.runWithContext(activity) {
                startActivityStatic(activity, currency, from, it)
            }
        }

        private fun startActivityStatic(activity: FragmentActivity, currency: String?, from: Boolean, context: Context?) {
            // A null context from runWithContext means no activity is started.
            if (context != null) {
                activity.startActivity(createIntent( context, currency, from))
            }
        }
    }
}

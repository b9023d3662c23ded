package atws.activity.melneno.restapiwebapp.markets

import android.os.Bundle
import android.view.View
import atws.activity.melneno.ConfigureMenuController
import atws.activity.melneno.WebappConfigureMenuState
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.configmenu.PageConfigContext
import atws.shared.ui.TwsToolbar
import atws.shared.web.WebAppContext
import atws.util.AppUiUtil
import marketsapp.MarketsSubscription
import resources.ResourceStrings
import common.StringUtils
import melneno.WebAppType

/**
 * Shows the markets web app in a fragment whose toolbar, back handling, nav click and menu entries
 * all depend on whether the subscription's configure menu (the settings view) is open. When the
 * web app loads, that open state decides whether the parent container's account subscription is
 * live and which title and nav icon the toolbar shows. Back presses and nav clicks close open
 * settings before anything else happens, and the Settings menu entry opens them.
 */
class MarketsWebAppFragment : RestWebAppFragment<MarketsSubscription>() {

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        super.onCreateGuarded2(savedInstanceState)
        // Keeps this fragment instance, and with it its subscription field, across configuration
        // changes instead of recreating it.
        retainInstance = true
    }

    override fun onWebAppLoaded(configMenuModel: ConfigureMenuController) {
        val marketsSettingsState = configMenuModel.isOpen
        // The cast is nullable, so with no parent fragment the account step is skipped; any parent
        // that is present must be this container type or the cast throws.
        val acctSelectorContainer = parentFragment as ContainerForWebAppWithAccountSelector<*>?
        acctSelectorContainer?.getOrCreateSubscription2()?.setAccountLive(!marketsSettingsState)
        val toolbarOwner = getToolbarUpdater()
        if (toolbarOwner != null) {
            toolbarOwner.setToolbarTitle(getTitle(), getToolbarIconResId())

            // Open settings take priority over nesting. Settings open on a nested page gives
            // CLOSE, a nested page with settings closed gives BACK, and a top-level page gives the
            // toolbar default.
            val drawable = when {
                marketsSettingsState -> TwsToolbar.NavDefaultDrawable.CLOSE
                !isTopLevel() -> TwsToolbar.NavDefaultDrawable.BACK
                else -> TwsToolbar.defaultNavDrawable()
            }
            toolbarOwner.setNavDrawable(drawable)
            toolbarOwner.updateToolbars()
        }
        // The base handler runs only after this fragment has set the title and nav icon.
        super.onWebAppLoaded(configMenuModel)
    }

    override fun getWebAppType(): WebAppType {
        return WebAppType.IServer_AccountSupport_SSO_JSI
    }

    fun scrollToTop() {
        subscription.sendCommand("scroll_to_top")
    }

    fun showsTitleBar(): Boolean = true

    override fun configItemsList(): MutableList<PageConfigContext?> {
        return mutableListOf<PageConfigContext?>().apply {
            // Settings are offered only while they are closed, because choosing the entry opens
            // them.
            if (!subscription.configureMenu.isOpen) {
                add(PageConfigContext(R.string.SETTINGS, PageConfigContext.PageConfigType.ACTION, { (this@MarketsWebAppFragment).applyMarketsMenu() }, null, "MarketsSettings", R.drawable.menu_settings_centered))
            }
            // The privacy mode entry is added whether or not settings are open.
            AppUiUtil.addPrivacyModePage({ getBaseActivity2() }, this, getLogger())
        }
    }

    fun isRefreshable(): Boolean = false

    fun supportsConfigMenu() = true

    override fun getTitle(): String {
        val marketsUrl = subscription.pageTitle
        // The web page title is used only while settings are open and that title is non-empty.
        // With settings closed, or a null or empty title, the localized markets string is shown.
        return (if (subscription.configureMenu.isOpen && StringUtils.isNotEmpty(marketsUrl)) {
            marketsUrl!!
        } else {
            ResourceStrings.getString(R.string.MARKETS)
        })
    }

    /**
     * Callback intercepting back button pressed event prior to base activity.
     * @return true if need to consume event, false - pass to activity.
     */
    override fun onBackPressed(): Boolean {
        // While settings are open, back only closes them and consumes the event, so the activity
        // does not leave the screen.
        return if (subscription.configureMenu.isOpen) {
            subscription.configureMenu.close()
            true
        } else super.onBackPressed()
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?): MarketsSubscription = MarketsSubscription(key, webAppContext)

    // Returns null when the click only closed the settings menu
    override fun onNavMenuClick(mDrawToggle: View?): Boolean? {
        return if (subscription.configureMenu.isOpen) {
            subscription.configureMenu.close()
            null
        } else if (isTopLevel()) {
            false
        } else super.onNavMenuClick(mDrawToggle)
    }

    private fun applyMarketsMenu() {
        // Settings open only when a host activity exists and the fragment is resumed, while
        // dismiss() runs in every case.
        if (getHostActivity() != null && isResumed) {
            subscription.configureMenu.open(WebappConfigureMenuState.MARKETS_GENERAL)
        }
        dismiss()
    }

    override fun getLogTag() = "MarketsWebappFragment"
}

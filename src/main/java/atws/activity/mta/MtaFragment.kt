/*
 * A fragment for the MTA screen that hands nearly all of its work to an MtaController. This covers
 * lifecycle, save/restore, dialogs, keys, account changes, refresh, session reset and activity
 * results. The controller is created in onViewCreatedGuarded from the subscription that
 * getMtaSubscription obtains or creates. Until then it is null, so every delegating call does
 * nothing, and onKeyDown returns false. The controller's back handling goes to NavMenuHandler on
 * the host activity.
 */
package atws.activity.mta

import atws.app.R
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragment
import atws.activity.main.RootContainerActivity
import atws.activity.navmenu.NavMenuHandler
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.configmenu.ConfigMenuListener
import atws.shared.ui.TwsToolbar
import atws.shared.util.BaseUIUtil
import alerts.AccountProvider
import mta.MtaController
import mta.MtaHost
import mta.MtaSubscriptionHolder
import resources.ResourceStrings
import mtasubscription.MtaSubscription

class MtaFragment : BaseFragment<MtaSubscription?>(), MtaHost, RootContainerActivity.ContainerFragment,
    ConfigMenuListener {

    private var mtaController: MtaController? = null

    override fun isFragmentDisabled(): Boolean {
        // The fragment reports itself disabled exactly when isDebugBuild is true.
        return isDebugBuild
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An existing rootView is reused, so inflation happens only when there is none yet.
        return rootView ?: inflater.inflate(R.layout.mta_fragment, container, false)
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
    }

    override fun onBeforeDestroy() {
        super.onBeforeDestroy()
        // The controller is told first, and then the soft keyboard is hidden if an activity is
        // still attached.
        mtaController?.onBeforeDestroy()
        activity?.let { BaseUIUtil.hideSoftKeyboard(it) }
    }

    override fun onDestroyGuarded() {
        // The controller is notified before the base class tears down.
        mtaController?.onDestroyed()
        super.onDestroyGuarded()
    }

    override fun onRestoreHook() {
        super.onRestoreHook()
        mtaController?.onRestore()
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        mtaController?.onSave(outState)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        val mtaSubscription = getMtaSubscription()
        // An anonymous subclass routes the controller's back press to NavMenuHandler. The cast
        // throws if the host activity is not a BaseActivity.
        mtaController = object : MtaController(this, mtaSubscription) {
            override fun onBackPressed() {
                val activity = this@MtaFragment.hostActivity
                if (activity != null) {
                    NavMenuHandler.handleBackKey(KeyEvent.KEYCODE_BACK,
                            activity,
                            (activity as BaseActivity).getNavMenuController())
                }
            }
        }
        // When the fragment is opened in the root, it shows the root navigation icon. Otherwise it
        // shows a back arrow.
        hostCallbacks?.setNavDrawable(if (isFragmentReady()) TwsToolbar.rootNavDrawable() else TwsToolbar.NavDefaultDrawable.BACK)
    }

    override fun isNotificationVisible(): Boolean {
        return false
    }

    override fun isMenuEnabled(): Boolean {
        return false
    }

    override fun getLogTag(): String {
        return "MtaFragment"
    }

    override fun postToFragment(runnable: Runnable?): Boolean {
        // The runnable runs here only when the controller returns true. A null controller or a
        // false result leaves it unrun. True is returned in every case.
        val consumed = mtaController?.consumeRunnable(false, runnable)
        if (consumed == true) {
            runnable?.run()
        }
        return true
    }

    override fun isFragmentReady(): Boolean {
        // Without arguments this returns true. With arguments but no open_in_root key,
        // Bundle.getBoolean returns false.
        return arguments?.getBoolean("open_in_root") ?: true
    }

    override fun getTitle(): String {
        return ResourceStrings.getString(R.string.MENU_MARKET)
    }

    override fun shouldWrapView(): Boolean {
        return false
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): MtaSubscription? {
        return MtaSubscription(key)
    }

    override fun createDialog(dialogId: Int, bundle: Bundle?, activity: Activity): Dialog? {
        mtaController?.let {
            // The controller's dialog takes priority. BaseFragment's implementation is used when
            // the controller is absent or returns null.
            val dialog = it.createDialog(dialogId, activity)
            if (dialog != null) return dialog
        }
        return super<BaseFragment>.createDialog(dialogId, bundle, activity)
    }

    override fun onAccountChanged(account: AccountProvider?) {
        mtaController?.setAccountProvider(account, true)
    }

    override fun refresh() {
        mtaController?.refresh()
    }

    override fun getMtaSubscription(): MtaSubscriptionHolder {
        // Throws ClassCastException if the subscription is not an MtaSubscriptionHolder.
        return super.getOrCreateSubscription() as MtaSubscriptionHolder
    }

    override fun onSessionReset() {
        mtaController?.reset()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key is reported as unhandled (false) when there is no controller.
        return mtaController?.handleKeyDown(keyCode) ?: false
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mtaController?.onActivityResult(requestCode, resultCode, data)
    }
}

/*
 * Shows CQE login messages in a transparent web view activity. launch starts the activity with a
 * WebAppContext that carries the message URL and the CQE SSO type. createMainFragment hands the
 * intent extras to the fragment as its arguments, so the fragment receives that context. Closing
 * the screen resets the startup mode through CoreHolder using the application context.
 */
package atws.activity.completelogin

import android.content.Context
import android.content.Intent
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewActivity
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment
import atws.app.TwsApp
import atws.shared.persistent.UserPersistentStorage
import atws.shared.web.WebAppContext
import core.CoreHolder
import ssoserver.RestWebAppSsoParamsMgr

class CompleteLoginCQEMessagesActivity : Gen2WebViewActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context, loginMsgUrl: String) = launch(context = context, loginMsgUrl = loginMsgUrl)

        /**
         * Opens the CQE login messages web app and stores the current time in the user storage.
         */
        fun launch(context: Context, loginMsgUrl: String) {
            context.startActivity(Intent(context, CompleteLoginCQEMessagesActivity::class.java).apply {
                putExtra(
                    "atws.activity.webapp.url.data",
                    WebAppContext().url(loginMsgUrl)
                        .ssoType(RestWebAppSsoParamsMgr.SSOTypeForWebApps.CQE)
                )
                putExtra(
                    "atws.activity.transparent",
                    true
                )
            })
            // The timestamp is written only when the storage API is available. It is taken right
            // after startActivity returns, which is before the screen is actually shown.
            UserPersistentStorage.getStorageApi()?.setOffset(System.currentTimeMillis())
        }
    }

    override fun supportsGdprCompliance(): Boolean = false

    /**
     * The fragment receives the same extras that launch put on the intent, including the web app
     * context.
     */
    override fun createMainFragment(): Gen2WebViewFragment = CompleteLoginCQEMessagesFragment().apply { arguments = intent.extras }

    override fun resetStartupModeOnClose() = CoreHolder.resetStartupMode(TwsApp.instance().applicationContext)
}

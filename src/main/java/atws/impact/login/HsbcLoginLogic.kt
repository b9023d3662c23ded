/*
 * Starts the login flow for this app variant and turns incoming deeplink URIs into a login token.
 * onLoginClicked chooses between the region selector, a deeplink into the installed main app, and
 * the help screen. Deeplink targets go through openDeeplink, which shows the help screen instead
 * on the first login. extractToken reads the token from URIs whose scheme is one of SCHEMES.
 */
package atws.impact.login

import android.net.Uri
import android.view.View
import app.attrs.AppContext
import app.login.LoginView
import atws.shared.auth.token.TokenStore
import atws.shared.persistent.PersistentSettings
import atws.shared.util.AppVariant
import common.StringUtils
import login.LoginViewHost as LoginProvider
import utils.Logger
import utils.TaggedLogger
import android.content.Intent

class HsbcLoginLogic(provider: LoginProvider) : LoginView(provider) {

    public override fun onLoginClicked(loginButton: View) {
        val permanentSettings = PersistentSettings.instance
        // The selector opens only when the setting enables it and no region is stored yet; once a
        // region is set, login goes straight on.
        val shouldOpenSelector = permanentSettings.isHsbcShowRegionSelector() && TokenStore.currentRegion().isUnset()
        if (shouldOpenSelector) {
            activity.openRegionSelector()
        } else {
            if (AppVariant.isMainAppInstalled()) {
                AppContext.instance().deeplinkProvider().requestDeeplink { schema -> openDeeplink(this, schema) }
            } else {
                val parentActivity = activity.getFragmentActivity()
                // A null intent makes the help activity show its download-app page.
                ImpactLoginHelpActivity.start(parentActivity, null)
            }
        }
    }

    public override fun refreshLoginView() {
        //do nothing
    }


    companion object {
        private val LOG: TaggedLogger = TaggedLogger("HsbcLoginActLogic.")
        private val SCHEMES = arrayOf(
                "comhsbchsbcuaeworldtrader", // UAE
                "mauth"
        )

        /**
         * Until isPaidWasLogged is true, the view intent goes to the help activity, which shows
         * its open-app page instead of launching the target at once.
         */
        private fun openDeeplink(loginLogic: HsbcLoginLogic, schema: String) {
            val manager = loginLogic.activity
            val isPaidWasLogged = PersistentSettings.instance.isPaidWasLogged()

            val i = Intent(Intent.ACTION_VIEW, Uri.parse(schema))
            LOG.log(
                    "Start deeplink:$schema ${if (!isPaidWasLogged) ":first login: opening Help Screen" else ""}",
                    true

            )

            if (isPaidWasLogged) {
                manager.getFragmentActivity().startActivity(i)
            } else {
                ImpactLoginHelpActivity.start(manager.getFragmentActivity(), i)
            }
        }

        fun extractToken(action: Uri, params: MutableMap<String, String>) {
            // An existing tk entry is kept; a matching URI never overwrites it.
            if (params.containsKey("tk")) {
                return
            }
            for (scheme in schemes) {
                if (Logger.equalStrings(action.scheme, scheme)) {
                    val path = action.path
                    // With an empty or null path nothing is added and the loop moves on to the
                    // next scheme.
                    if (StringUtils.isNotEmpty(path)) {
                        if (path != null) {
                            params.put("tk", if (path.isNotEmpty()) path.substring(1) else path)
                        }
                        return
                    }
                }
            }
        }

        val schemes: Array<String> get() = SCHEMES
    }
}

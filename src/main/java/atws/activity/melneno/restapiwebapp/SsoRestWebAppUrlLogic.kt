/*
 * Marks its web app context to skip SSO unless the context already holds a skip instruction, and
 * builds the URL from the context alone, ignoring the SSO params holder.
 */
package atws.activity.melneno.restapiwebapp

import atws.activity.melneno.WebDrivenHost
import atws.shared.web.WebAppContext
import ssoserver.RestWebAppSsoParamsMgr.SsoParamsHolder

class SsoRestWebAppUrlLogic(initData: WebAppContext?, webappSubscription: WebDrivenHost) : RestWebAppUrlLogic(initData, webappSubscription) {

    init {
        // An existing instruction is kept either way; only a missing one is set to true.
        if (initData != null && !initData.hasSkipSsoInstruction()) {
            logger.log(" init data has no instructions about SSO skip")
            initData.skipSso(true)
        }
    }

    override fun buildUrl(holder: SsoParamsHolder): StringBuilder {
        // A null context or URL yields an empty builder.
        val url = webAppInitData?.url() ?: ""
        return StringBuilder(url)
    }
}

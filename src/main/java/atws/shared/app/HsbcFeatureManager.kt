/*
 * Resolves the user's region token once, caches it, and answers region checks from it, some
 * combined with access rights. getToken returns the cached token or loads one from the current
 * auth token; clearToken makes the next call reload. isHsbcRegion, isHsbcUser and isHsbcAccount
 * give the same answer. The three access checks add AccessRightHelper rights on top of that
 * answer.
 */
package atws.shared.app

import atws.shared.auth.token.RegionToken
import atws.shared.util.ConnectionUtils
import control.FeatureFlags
import helpers.isAbsent
import regions.RegionName
import access.AccessRightHelper
import uar.UserAccessRight
import utils.AppSession
import utils.TaggedLogger

object HsbcFeatureManager {
    private val log = TaggedLogger("HSBCFeatureManager:")

    /**
     * Cached result of loadToken; null until first use or after clearToken.
     */
    private var token: RegionToken? = null

    fun isHsbcRegion(): Boolean {
        return getToken() == RegionToken.hsbc()
    }

    fun getDisplayName(): String {
        var buildType = ConnectionUtils.getBuildType()
        val region = getToken()
        if (region != null) {
            // Appends the display name in parentheses, so a build type "X" becomes "X (Name)";
            // with no token or no display name, the build type is returned unchanged.
            region.displayName()?.let { displayName ->
                buildType += " (${displayName})"
            }
        }
        return buildType
    }


    private fun loadToken(): RegionToken {
        // Any missing link in this chain leaves user, and so region, null.
        val user = BaseClient.getInstance().authListener?.tokenHolder()?.tokenList()?.currentToken()
        var region = user?.region()
        // The default region code is used only when no region came from the token, the session is
        // active and the fallback flag is on.
        if (region.isAbsent() && AppSession.getInstance().isActive() && FeatureFlags.isRegionFallbackEnabled()) {
            region = RegionToken.defaultToken().regionCode() // default if still not set
        }
        val regionToken = RegionToken.from(RegionName(region))
        log.logMessage("setRegion:: $regionToken", true)
        // Whatever token is built is cached, even one built from a missing region, so later calls
        // do not retry until clearToken.
        return regionToken.also { token = it }
    }

    fun getToken(): RegionToken {
        return token ?: loadToken()
    }

    fun clearToken() {
        token = null
    }

    fun isHsbcUser(): Boolean {
        return isHsbcRegion()
    }

    fun isHsbcAccount(): Boolean {
        return isHsbcRegion()
    }

    // if current region is HSBC and the user has inbound or outbound financial access
    fun hasFinancialAccess(): Boolean {
        return isHsbcRegion() && AccessRightHelper.let {
            it.hasAccess(UserAccessRight.FINANCIAL_OUTBOUND) ||
                    it.hasAccess(UserAccessRight.FINANCIAL_INBOUND)
        }
    }

    // if current region is HSBC and the user may deposit (inbound financial access)
    fun isDepositEnabled(): Boolean {
        return isHsbcRegion() && AccessRightHelper.hasAccess(UserAccessRight.FINANCIAL_INBOUND)
    }

    fun canSubmitOutbound(): Boolean {
        return isHsbcRegion() && AccessRightHelper.hasAccess(UserAccessRight.FINANCIAL_OUTBOUND)
    }
}

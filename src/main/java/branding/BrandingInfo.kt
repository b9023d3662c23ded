package branding

import appinfo.AppInfo
import control.AppType
import java.util.Locale

/**
 * The brand that the app shows: its name (on screens and on its notification channel) and, for
 * the servers that serve the simulated environment, the branding style of its flavour.
 */
object BrandingInfo {

    @JvmStatic
    fun defaultAppName(): String = AppInfo.getAppName()

    /** The name of the app's notification channel: the app's own name. */
    @JvmStatic
    fun channelName(): String = defaultAppName()

    /** The flavour whose branding the server applies (atws, impact, global_trader, hsbc). */
    @JvmStatic
    fun whiteBrandingStyle(): String = AppType.currentApp().name.lowercase(Locale.US)
}

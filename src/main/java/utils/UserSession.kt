package utils

import control.ControlRegistry

/**
 * The user of the current session, for what is stored per user (e.g. the web app descriptor files).
 */
object UserSession {
    /** The logged-in user's name, or null while nobody is logged in. */
    @JvmStatic
    fun getUserId(): String? = ControlRegistry.getInstance()?.userName?.takeIf { it.isNotEmpty() }
}

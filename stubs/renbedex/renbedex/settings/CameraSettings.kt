// Stand-in for the ID camera vendor's SDK (a device library, not in the first commit): the profile of
// a camera session's settings.
package renbedex.settings

import com.miteksystems.renbedex.core.RenbeDexSettings

fun RenbeDexSettings.Camera.getProfile(): RenbeDexSettings.Camera.Profile = profile

/*
 * Picks one theme resource from a list of candidates by scoring each against the current theme
 * type, the inverse-tick setting and the increased-contrast setting.
 */
package atws.shared.util

import android.content.Context
import atws.shared.persistent.PersistentSettings
import control.FeatureFlags
import control.ControlRegistry

class ThemeOption(private val resId: Int, private val themeType: ThemeType, private val hasAccent: Boolean, private val isNightVariant: Boolean = false) {

    companion object {

        @JvmStatic
        fun selectBestTheme(context: Context, vararg themes: ThemeOption): Int {
            val currentType = if (control.AppType.impact() && FeatureFlags.forceLightTheme()) ThemeType.LIGHT else ThemeUtil.getThemeType(context)

            val inverseTick = ControlRegistry.getInstance().getSessionTracker().isInverseTicksAllowed() && PersistentSettings.instance.isInverseTicksColor

            val isHigherContast = PersistentSettings.instance.isIncreasedContrast

            // Scores run from 0 to 3, one point per match. Only a strictly higher score replaces
            // the leader, so ties keep the earlier option and all-zero scores keep the first. A
            // score of 3 cannot be beaten, so the loop stops there.
            var bestPoints = 0
            // the first option is the default
            var bestOption = themes.first()

            for (option in themes) {
                var points = if (currentType == option.themeType) 1 else 0
                if (inverseTick == option.hasAccent) points += 1
                if (isHigherContast == option.isNightVariant) points += 1

                if (points > bestPoints) {
                    bestPoints = points
                    bestOption = option
                    if (bestPoints == 3) break
                }
            }

            return bestOption.resId
        }
    }
}

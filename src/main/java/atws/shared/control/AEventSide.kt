/*
 * Maps each EventContractData.Side to an AEventSide that carries the theme attribute ids for its
 * color and on-color and the string id for its display name. Lookups from a Side, a code or a
 * Boolean all resolve through side(). Each of these lookups returns null when given null.
 */
package atws.shared.control

import android.content.Context
import atws.shared.util.BaseUIUtil
import control.EventContractData
import app.ids.StringIds
import app.ids.StringIds2
import app.ids.ThemeIds2

enum class AEventSide(val side: EventContractData.Side, val colorSideAttr: Int, val colorOnSideAttr: Int, val displayName: Int) {

    YES(EventContractData.Side.YES, StringIds.eventYesColor, StringIds.eventOnYesColor, StringIds2.eventYes),
    NO(EventContractData.Side.NO, StringIds.eventNoColor, StringIds.eventOnNoColor, StringIds2.eventNo);

    /**
     * Resolved on first access by passing the Side's inverse through side(), and cached after
     * that; the !! assumes that lookup gives a constant.
     */
    val inverse: AEventSide by lazy { Companion.side(side.inverse())!! }

    /**
     * Resolves colorSideAttr against the given context's theme, so the same side can give
     * different colors under different themes.
     */
    fun color(context: Context): Int {
        return BaseUIUtil.getThemeColor(context, colorSideAttr)
    }

    /**
     * Returns null when hidden; otherwise picks one of four themes by side and primary, e.g. NO
     * with primary false gives ThemeIds2.eventNoImpact.
     */
    fun impactColorTheme(primary: Boolean, hidden: Boolean): Int? {
        return if (hidden) null else {
            when (side) {
                EventContractData.Side.YES -> if (primary) ThemeIds2.eventYesImpactPrimary else ThemeIds2.eventYesImpact
                EventContractData.Side.NO -> if (primary) ThemeIds2.eventNoImpactPrimary else ThemeIds2.eventNoImpact
            }
        }
    }

    companion object {
        @JvmStatic
        fun side(side: EventContractData.Side?): AEventSide? {
            return when (side) {
                EventContractData.Side.YES -> YES
                EventContractData.Side.NO -> NO
                null -> null
            }
        }
        /** The side of a side code ("Y"/"N" or the side's name); null for none or another code. */
        @JvmStatic
        fun fromCode(code: String?): AEventSide? = side(EventContractData.Side.fromKey(code))

        /**
         * Same result as side(); this overload exists beside the String one so callers can pass
         * either form under one name.
         */
        @JvmStatic
        fun fromCode(eventSide: EventContractData.Side?): AEventSide? = side(eventSide)

        /**
         * The Boolean is turned into a Side by EventContractData.Side.fromBoolean, then matched
         * here.
         */
        @JvmStatic
        fun findSide(b: Boolean?): AEventSide? {
            return side(EventContractData.Side.fromBoolean(b))
        }
    }
}

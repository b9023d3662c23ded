/*
 * Holds the descriptive fields shown for one watchlist instrument; every field except the security
 * type and the zig-zag flag may be null.
 */
package atws.activity.quotes.simplified

import app.contract.SecurityType
import control.EventContractData

data class InstrumentDescription(
    val symbol: String?,
    val companyName: String?,
    val secType: SecurityType,
    val exchange: String?,
    val primaryExchange: String?,
    val directedExchange: String?,
    val extPosHolder: String?,
    val eventSide: EventContractData.Side?,
    val position: String?,
    val showZigZagIcon: Boolean
) {
    companion object {
        /**
         * Builds a placeholder with UNKNOWN security type, every nullable field null and no
         * zig-zag icon.
         */
        fun createUnknown() = InstrumentDescription(null, null, SecurityType.UNKNOWN, null, null, null, null, null, null, false)
    }
}

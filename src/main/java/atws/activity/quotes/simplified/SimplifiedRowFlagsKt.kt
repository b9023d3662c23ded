package atws.activity.quotes.simplified

import app.contract.SecurityType

/**
 * Checks if the exchange line should be visible in a simplified watchlist row.
 *
 * @receiver [InstrumentDescription]
 * @param forceVisible show as visible regardless of the exchange fields
 * @return true if the exchange line should be visible, otherwise false
 */
internal fun InstrumentDescription.isChangeVisible(forceVisible: Boolean): Boolean {
    // The ext pos holder and these types always hide the line. Otherwise it shows for a directed
    // exchange, when forced, or when a non-null primary exchange differs from the exchange (&&
    // binds tighter than ||).
    return extPosHolder == null &&
            secType != SecurityType.FUTURE_OPTION &&
            secType != SecurityType.CASH &&
            secType != SecurityType.INDEX &&
            secType != SecurityType.BOND &&
            (directedExchange != null || forceVisible || exchange != primaryExchange && primaryExchange != null)
}

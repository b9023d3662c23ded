/*
 * Groups the contract id, security type and update flag for one logo request.
 */
package atws.activity.quotes.simplified

import app.contract.SecurityType

data class LogoData(
    val conId: Int,
    val secType: SecurityType,
    val updateFlag: String
)

/*
 * Wraps a ContractAdjustment as a table row, passing its amount, title, details and date straight
 * through and flagging cash adjustments.
 */
package app.dividends

import dividends.ContractAdjustment
import rows.TableRow

class ContractAdjustmentItem(private val m_dividend: ContractAdjustment) : TableRow() {

    val isCash get() = m_dividend.type() == ContractAdjustment.AdjustmentType.CASH

    fun getAmountText() = m_dividend.amount()

    fun getTitle() = m_dividend.title()

    fun getDetails() = m_dividend.details()

    fun getDateText() = m_dividend.date()
}

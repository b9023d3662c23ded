/*
 * Builds report IDs from the current date-time, the lowercased account and a counter that rises by
 * one per call, starting at 1. Formats amounts as "$" plus the number for USD, or as the number
 * followed by the currency code otherwise.
 */
package atws.shared.util

import java.util.Date
import java.util.Locale
import utils.DateUtils2
import utils.NumberUtils

/**
 * Client report ID format is
 * date-account-uniqueCount
 */
abstract class ReportIdGenerator {
    companion object {
        private var counter = 0
        fun buildUniqueId(account: String): String = DateUtils2.formatDateTime(Date()) + "-" + account.lowercase(Locale.ENGLISH) + "-" + (++counter)
        fun formatAmount(amount: Double?, currency: String?): String =
            if ("USD" == currency) "$" + NumberUtils.formatPlain(amount).toString() else NumberUtils.formatPlain(amount).toString() + " " + currency
    }
}

/*
 * Styles transaction status labels. A known status gets its display name, a background drawable
 * and a theme text colour chosen by group: CONFIRMED and PROCESSED count as completed (green),
 * REJECTED as rejected (red), and every other status as pending (yellow). A status string that
 * fromString does not recognise is logged and shown as it is, with the pending look.
 * colorizeSubstring separately tints a substring of a text with a theme colour attribute.
 */
package atws.util

import atws.app.R
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import atws.shared.transactionhistory.TransactionStatus
import atws.shared.util.BaseUIUtil
import utils.Logger

abstract class TransactionStatusViewHelper {
    companion object {
        @DrawableRes
        private fun getStatusIcon(status: TransactionStatus): Int {
            return when (status) {
                TransactionStatus.CONFIRMED,
                TransactionStatus.PROCESSED -> R.drawable.transaction_status_background_completed
                TransactionStatus.REJECTED -> R.drawable.transaction_status_background_rejected
                else -> R.drawable.transaction_status_background_pending
            }
        }

        fun getStatusColor(context: Context, status: TransactionStatus): Int {
            return when (status) {
                TransactionStatus.CONFIRMED,
                TransactionStatus.PROCESSED -> BaseUIUtil.getThemeColor(context, R.attr.colorTransactionStatusGreenText)
                TransactionStatus.REJECTED -> BaseUIUtil.getThemeColor(context, R.attr.colorTransactionStatusRedText)
                else -> BaseUIUtil.getThemeColor(context, R.attr.colorTransactionStatusYellowText)
            }
        }

        fun applyStatus(statusView: TextView, status: String?) {
            // A null result covers both a null input and an unrecognised string, and both take the
            // else branch.
            val statusEnum = TransactionStatus.fromString(status)
            if (statusEnum != null) {
                statusView.text = statusEnum.getDisplayName()

                // A zero drawable id from getStatusIcon clears the background instead of calling
                // setBackgroundResource.
                getStatusIcon(statusEnum).takeIf { it != 0 }?.let { statusView.setBackgroundResource(it) } ?: statusView.setBackgroundDrawable(null)
                statusView.setTextColor(getStatusColor(statusView.context, statusEnum))
            } else {
                Logger.warning("TransactionStatus is unknown: $status")
                // The raw string is displayed as it came in, so the user still sees the unknown
                // value.
                statusView.text = status
                statusView.setBackgroundResource(R.drawable.transaction_status_background_pending)
                statusView.setTextColor(
                        BaseUIUtil.getThemeColor(
                                statusView.context,
                                R.attr.colorTransactionStatusYellowText
                        )
                )
            }
        }

        /**
         * Builds a new span on a copy of fullString. The caller's string is left unchanged.
         */
        fun colorizeSubstring(context: Context, fullString: String, coloredString: String, @AttrRes colorAttr: Int): Spannable {
            val spannable: Spannable = SpannableString(fullString)
            // Only the first occurrence is tinted. coloredString must occur in fullString for the
            // span range to be valid.
            val startIndex = fullString.indexOf(coloredString)
            val endIndex = startIndex + coloredString.length
            val color = BaseUIUtil.getThemeColor(context, colorAttr)
            val colorSpan = ForegroundColorSpan(color)
            spannable.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannable
        }
    }
}

/*
 * Fills a cell for position rows with the calendar days left to the last trading day. When the
 * position has an exercise expiration, the cell shows the formatted expiry date followed by a
 * rounded badge holding the day count. The badge text color switches from information to warning
 * under seven days. A tooltip on the note view carries the position's short exercise description.
 * Rows other than PositionRow are left untouched.
 */
package atws.impact.options

import atws.app.R
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.widget.TextView
import atws.shared.ui.RoundedBackgroundSpan
import atws.shared.ui.table.ColumnSpec as ColumnBase
import atws.shared.ui.table.ColumnViewHolderProvider as ColumnProvider
import atws.shared.ui.table.ColumnViewHolder
import atws.shared.util.BaseUIUtil
import atws.shared.util.TooltipUtils
import common.StringUtils
import columns.ColumnIds
import positionrows.PositionRow
import resources.ResourceStrings
import rows.TableRow
import utils.DateUtils2
import utils.Logger
import java.text.SimpleDateFormat

class ExerciseDaysColumn : ColumnBase(), ColumnProvider {
    override fun marketDataFields(): Array<Int> {
        return arrayOf(
            ColumnIds.CALENDAR_DAYS_TO_LTD,
            ColumnIds.OPTION_EXERCISE_SHORT_DESCRIPTION,
            ColumnIds.OPTION_EXERCISE_EXPIRATION,
            ColumnIds.OPTION_EXERCISE_ZIGZAG
        )
    }

    override fun createViewHolder(view: View?): ColumnViewHolder {
        return ExerciseDaysHolder(view)
    }

    class ExerciseDaysHolder(view: View?) : ColumnViewHolder(view) {
        var daysView: TextView? = view?.findViewById(R.id.days)
        val noteView: View? = view?.findViewById(R.id.note)
        /**
         * Uses a month-name pattern in the default locale. One formatter is kept per holder and
         * reused on every bind.
         */
        val dateFormat = SimpleDateFormat("MMM d, yyyy")
        override fun bind(row: TableRow) {
            if (row is PositionRow) {
                val position = row.position()
                // A row without a position is logged and skipped, which leaves the previous text
                // and tooltip in place.
                if (position == null) {
                    Logger.err("no position for row: $row")
                    return
                }
                val daysText = row.position()?.calendarDaysToLtd()
                if (StringUtils.isNull(daysText)) {
                    daysView!!.text = ResourceStrings.getString(R.string.NA)
                } else {
                    // NA is written first, so a day count that fails to parse, or a position with
                    // no expiry, leaves NA showing.
                    daysView!!.text = ResourceStrings.getString(R.string.NA)
                    try {
                        val days = daysText!!.toInt()
                        // A count of 0 shows TODAY and 1 shows TOMORROW. Any other count, for
                        // example 12, shows "12" followed by the DAYS string.
                        val expiryText = when (days) {
                            0 -> ResourceStrings.getString(R.string.TODAY)
                            1 -> ResourceStrings.getString(R.string.TOMORROW)
                            else -> daysText + ResourceStrings.getString(R.string.DAYS)
                        }
                        val expiry = position.optionExerciseExpiration()
                        if (!expiry.isNullOrEmpty()) {
                            val expiryDate = DateUtils2.EXPIRY_FORMAT.parse(expiry)
                            val dateText = dateFormat.format(expiryDate)
                            // Two spaces separate the date and the badge. The span starts at
                            // dateText.length + 1, the second space, so the badge covers that
                            // space, the day text and the trailing space.
                            val fullText = "$dateText  $expiryText "

                            val textBgColor = BaseUIUtil.getColorFromTheme(daysView, R.attr.table_header_font)
                            // For example, 6 days picks TXT_warning, and 7 or more picks
                            // TXT_information.
                            val textColor = BaseUIUtil.getColorFromTheme(daysView, if (days >= 7) R.attr.TXT_information else R.attr.TXT_warning)
                            val cSpan = SpannableString(fullText)
                            cSpan.setSpan(RoundedBackgroundSpan(textBgColor, textColor, 8f), dateText.length + 1, cSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            daysView!!.text = cSpan
                        }
                    } catch (e: NumberFormatException) {
                        Logger.err("days to expiration is not a number: $daysText")
                    }
                }
                noteView?.let {
                    val note = position.optionExerciseShortDescription()
                    TooltipUtils.setTooltip(it, note)
                }
            }
        }
    }
}

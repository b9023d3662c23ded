package atws.activity.trades.dateselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.fragment.app.FragmentManager
import atws.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.datepicker.MaterialDatePicker
import resources.ResourceStrings
import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * The trades page's date range sheet: the ranges it offers, counted back from today, and a custom
 * range picked on a calendar. The picked range goes to the callback with its first and last day.
 */
class DateSelectBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /** A range of days that ends today (CUSTOM: the days the user picks). */
    enum class PreCreatedDateRange(private val titleRes: Int, private val daysBack: Int) {
        TODAY(R.string.TODAY, 0),
        LAST_7_DAYS(R.string.TRADES_RANGE_LAST_7_DAYS, 6),
        LAST_30_DAYS(R.string.TRADES_RANGE_LAST_30_DAYS, 29),
        LAST_365_DAYS(R.string.TRADES_RANGE_LAST_365_DAYS, 364),
        CUSTOM(R.string.CUSTOM, -1);

        val title: String
            get() = ResourceStrings.getString(titleRes)

        /** The first and the last moment of the range; null for CUSTOM. */
        val dates: Pair<Date, Date>?
            get() {
                if (this == CUSTOM) return null
                val end = Calendar.getInstance()
                val start = startOfDay(end.timeInMillis)
                start.add(Calendar.DAY_OF_YEAR, -daysBack)
                return Pair(start.time, end.time)
            }

        /** A custom range's title: its dates. */
        fun titleOf(dates: Pair<Date, Date>): String {
            val format = DateFormat.getDateInstance(DateFormat.SHORT)
            return format.format(dates.first) + " - " + format.format(dates.second)
        }

        /** Whether the range reaches further back than an account with a short history (advisor, demo) keeps. */
        val isLong: Boolean
            get() = daysBack > 29
    }

    private var selected: PreCreatedDateRange? = null
    private var selectedDates: Pair<Date, Date>? = null
    private var shortHistory = false
    private var callback: ((PreCreatedDateRange, Pair<Date, Date>?) -> Unit)? = null

    /**
     * @param shortHistory the account keeps a short history (advisor, demo): the long ranges aren't offered.
     */
    fun setup(range: PreCreatedDateRange?, dates: Pair<Date, Date>?, shortHistory: Boolean,
              callback: (PreCreatedDateRange, Pair<Date, Date>?) -> Unit) {
        selected = range
        selectedDates = dates
        this.shortHistory = shortHistory
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val padding = resources.getDimensionPixelSize(R.dimen.trades_sheet_row_padding)
        for (range in PreCreatedDateRange.values()) {
            if (shortHistory && range.isLong) continue
            list.addView(TextView(inflater.context).apply {
                text = range.title
                setPadding(padding, padding, padding, padding)
                isSelected = range == selected
                setOnClickListener { onRangeClick(range) }
            })
        }
        return list
    }

    private fun onRangeClick(range: PreCreatedDateRange) {
        if (range != PreCreatedDateRange.CUSTOM) {
            callback?.invoke(range, range.dates)
            dismiss()
            return
        }
        val builder = MaterialDatePicker.Builder.dateRangePicker().setTitleText(range.title)
        // the picker's days are the starts of the days in UTC
        selectedDates?.let { builder.setSelection(Pair(sameDay(it.first.time, TimeZone.getDefault(), UTC).timeInMillis, sameDay(it.second.time, TimeZone.getDefault(), UTC).timeInMillis)) }
        val picker = builder.build()
        picker.addOnPositiveButtonClickListener { days ->
            // the picker gives the first and the last day (their start in UTC): the range is those days here, to the last day's end
            val start = sameDay(days.first!!, UTC, TimeZone.getDefault())
            val end = sameDay(days.second!!, UTC, TimeZone.getDefault()).apply { add(Calendar.DAY_OF_YEAR, 1); add(Calendar.MILLISECOND, -1) }
            callback?.invoke(range, Pair(start.time, end.time))
            dismiss()
        }
        picker.show(parentFragmentManager, "TRADES_CUSTOM_DATE_RANGE")
    }

    companion object {
        const val TAG = "DATE_SELECT_BOTTOM_SHEET_DIALOG_FRAGMENT"

        fun show(fragmentManager: FragmentManager): DateSelectBottomSheetDialogFragment {
            val dialog = DateSelectBottomSheetDialogFragment()
            dialog.show(fragmentManager, TAG)
            return dialog
        }

        private fun startOfDay(millis: Long): Calendar = Calendar.getInstance().apply {
            timeInMillis = millis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        private val UTC: TimeZone = TimeZone.getTimeZone("UTC")

        /** The start of the day of millis in the zone from, as the start of the same date in the zone to. */
        private fun sameDay(millis: Long, from: TimeZone, to: TimeZone): Calendar {
            val day = Calendar.getInstance(from).apply { timeInMillis = millis }
            return Calendar.getInstance(to).apply { clear(); set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) }
        }
    }
}

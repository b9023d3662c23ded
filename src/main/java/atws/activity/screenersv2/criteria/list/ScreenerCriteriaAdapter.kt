/*
 * Feeds a RecyclerView with screener criteria rows (switches, filter panels with a histogram and
 * range slider, factor sort panels with popup pickers, a matched-company count, and dividers) and
 * turns user input on them into calls on a CriteriaActionListener. The list comes from ListAdapter
 * diffing, and the holders read the item at their position but report changes only through the
 * listener. Date and time filters use a chain of dialogs: showDatePicker opens a date dialog, and
 * a FragmentManager result listener registered in init either applies the date or opens a time
 * dialog, whose result is then applied. A toggle click sets scrollPending, and the next partial
 * insertion uses it to scroll the list. Any data change dismisses the open tooltip.
 */
package atws.activity.screenersv2.criteria.list

import atws.app.R
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import atws.activity.base.BaseActivity
import atws.activity.screenersv2.criteria.CompanyCountItem
import atws.activity.screenersv2.criteria.FactorSortPanelItem
import atws.activity.screenersv2.criteria.FilterPanelItem
import atws.activity.screenersv2.criteria.IScreenerCriteriaItem
import atws.activity.screenersv2.criteria.ScreenerCriteriaSelectorViewModelLogic
import atws.activity.screenersv2.criteria.ScreenerCriteriaToggleItem
import atws.shared.ui.component.HistogramController
import atws.shared.ui.component.HistogramView
import atws.shared.ui.tooltip.TextTooltip
import atws.shared.ui.tooltip.Tooltip
import app.webdata.ChartResponse
import column.WebAppColumnsDescriptorWrapper
import com.google.android.material.slider.RangeSlider
import diff.ScreenerCriteriaDiffCallback
import java.text.MessageFormat
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Locale
import kotlin.math.max
import kotlin.math.min
import kotlinx.parcelize.Parcelize
import popup.PopupListManager
import selvetro.Filter
import utils.DatePickerDialogFragment
import utils.DatePickerDialogParams
import utils.DatePickerResult
import utils.Logger
import utils.TaggedLogger
import utils.TimePickerDialogFragment
import utils.TimePickerDialogFragmentParams
import utils.TimePickerDialogFragmentResult
import utils.inflate
import common.StringUtils
import resources.ResourceStrings

/**
 * The activity shows tooltips, and the RecyclerView gets its animator and scrolling from here.
 * offsetProvider gives the number of RecyclerView positions before this adapter's first item, and
 * counts as 0 when absent.
 */
class ScreenerCriteriaAdapter(
    private val activity: BaseActivity,
    private val recyclerView: RecyclerView,
    private var actionListener: CriteriaActionListener?,
    private val popupListManager: PopupListManager,
    private val offsetProvider: (() -> Int)? = null,
    private val fragmentManagerForDatePickerDialog: FragmentManager,
    lifecycleOwnerForDatePickerDialog: LifecycleOwner
) : ListAdapter<IScreenerCriteriaItem, RecyclerView.ViewHolder>(ScreenerCriteriaDiffCallback) {
    /**
     * The adapter keeps no criteria state of its own, so findCriteria is how dialog results and
     * pickers get the current FilterPanelItem for an id.
     */
    interface CriteriaActionListener {
        fun onToggleOn(filterId: String)
        fun onToggleOff(filterId: String)
        fun onImportanceChanged(filterId: String, importance: FactorSortPanelItem.FactorDataImportance)
        fun onValueRangeChanged(filterId: String, valueRange: FactorSortPanelItem.FactorDataValueRange)
        fun onAddFilter()
        /**
         * For each end, the two booleans say whether that end holds a user-set value.
         * applyFilterValue sets the edited end's flag to value != null and passes the other end's
         * flag through unchanged.
         */
        fun onFilterRangeChanged(filterId: String, valueRange: FilterPanelItem.FilterValueRange, fromValuePressed: Boolean, toValuePressed: Boolean)
        /**
         * Called at the start of every filter panel bind, so it fires again each time the same
         * filter is rebound.
         */
        fun onFilterPanelBound(filterId: String)
        fun findCriteria(filterId: String): FilterPanelItem?
    }

    /**
     * Every animate call dispatches its finish and returns false, which tells RecyclerView that no
     * animation is pending. Inserts, removals, moves and changes are therefore applied at once. The
     * scroll logic below depends on views already being at their final positions.
     */
    class Listener : SimpleItemAnimator() {
        override fun runPendingAnimations() {}

        override fun animateRemove(p0: RecyclerView.ViewHolder?): Boolean {
            dispatchRemoveFinished(p0)
            return false
        }

        override fun animateAdd(p0: RecyclerView.ViewHolder?): Boolean {
            dispatchAddFinished(p0)
            return false
        }

        override fun animateMove(
            p0: RecyclerView.ViewHolder?,
            p1: Int,
            p2: Int,
            p3: Int,
            p4: Int
        ): Boolean {
            dispatchMoveFinished(p0)
            return false
        }

        override fun animateChange(
            p0: RecyclerView.ViewHolder?,
            p1: RecyclerView.ViewHolder?,
            p2: Int,
            p3: Int,
            p4: Int,
            p5: Int
        ): Boolean {
            // The old holder is finished as the old one (true), and a distinct new holder as the
            // new one (false). When a change reuses one holder, it is finished only once.
            dispatchChangeFinished(p0, true)
            if (p1 != p0) dispatchChangeFinished(p1, false)
            return false
        }

        override fun endAnimation(p0: RecyclerView.ViewHolder) {}

        override fun endAnimations() {}

        /**
         * Since nothing is ever pending, there is nothing to end, and this can report false.
         */
        override fun isRunning(): Boolean {
            return false
        }

    }

    /**
     * Set by a toggle click. Cleared by the first later insertion that is not a full fill of the
     * list, or by clearItems, so one click scrolls at most once.
     */
    private var scrollPending = false
    /**
     * The hash code in the tag tells the logs of several adapter instances apart.
     */
    private val logger = TaggedLogger("Screener.CriteriaAdapter@${hashCode()}")
    /**
     * The tooltip last shown from a toggle info icon, kept so that dismissTooltip can close it on
     * any data change.
     */
    private var tooltip: Tooltip? = null

    /**
     * Inflates the given layout into parent. The holders are inner so they can reach the adapter's
     * listener, dialogs and list.
     */
    inner abstract class BaseCriteriaViewHolder(parent: ViewGroup, layoutId: Int) :
        RecyclerView.ViewHolder(parent.inflate(layoutId))

    inner class ToggleViewHolder(parent: ViewGroup) :
        BaseCriteriaViewHolder(parent, R.layout.widget_screener_criteria_toggle) {
        private val label: TextView = itemView.requireViewById(R.id.screener_criteria_toggle_name)
        private val badge: ImageView = itemView.requireViewById(R.id.screener_criteria_toggle_badge)
        private val toggle: SwitchCompat = itemView.requireViewById(R.id.screener_criteria_toggle)
        /**
         * The click listener is set once, when the holder is made. It reads tooltipText, which
         * each bind updates, so the tooltip shows the text of whatever item is bound at the time.
         */
        private val infoIcon: ImageView =
            itemView.requireViewById<ImageView>(R.id.screener_criteria_toggle_info_icon).apply {
                setOnClickListener {
                    showTooltip(it)
                }
            }
        private var tooltipText: String? = null

        /**
         * A click on the row turns the criterion on, and a click on the badge turns it off. Both
         * go through handlers that set scrollPending first, so the insertion that follows can
         * scroll.
         */
        fun bindToggle(item: ScreenerCriteriaToggleItem) {
            itemView.setOnClickListener {
                onToggleEnabled(
                    this@ScreenerCriteriaAdapter,
                    item,
                    it
                )
            }
            label.text = item.label
            badge.setOnClickListener {
                onToggleDisabled(
                    this@ScreenerCriteriaAdapter,
                    item,
                    it
                )
            }
            badge.isVisible = item.isBadgeVisible
            badge.isActivated = item.isBadgeActivated
            toggle.isChecked = item.isChecked
            // The tooltip text is the description of the column whose id is columnId. With no
            // columnId or no matching column it is null, and the info icon stays hidden.
            tooltipText = item.columnId?.let {
                WebAppColumnsDescriptorWrapper.findById(it.toInt())?.description()
            }
            infoIcon.isVisible = StringUtils.isNotEmpty(tooltipText)
        }

        private fun showTooltip(view: View) {
            val tt = TextTooltip(
                activity,
                null,
                tooltipText,
                Gravity.END or Gravity.TOP,
                TextTooltip.HighlightMode.NONE,
                null,
                true
            )
            // Stored before the tooltip is shown, so the next data change can dismiss it.
            tooltip = tt
            activity.showTooltip(tt, infoIcon)
        }
    }

    /**
     * Chooses the bind by the item's type at position and casts the holder to match. This relies
     * on onCreateViewHolder having built the holder from the same type id. Dividers and any type
     * not listed get no bind.
     */
    fun bindCriteriaItem(holder: BaseCriteriaViewHolder, position: Int) {
        when (currentList[position].itemType) {
            IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE -> {
                with(holder as ToggleViewHolder) {
                    bindToggle(currentList[position] as ScreenerCriteriaToggleItem)
                }
            }

            IScreenerCriteriaItem.ItemType.FILTER_PANEL -> {
                with(holder as FilterPanelViewHolder) {
                    bindFilterPanel(currentList[position] as FilterPanelItem)
                }
            }

            IScreenerCriteriaItem.ItemType.FACTOR_SORT_PANEL -> {
                with(holder as FactorSortViewHolder) {
                    bindFactorSort(currentList[position] as FactorSortPanelItem)
                }
            }

            IScreenerCriteriaItem.ItemType.COMPANY_COUNT -> {
                with(holder as CompanyCountViewHolder) {
                    bindCompanyCount(currentList[position] as CompanyCountItem)
                }
            }

            else -> {}
        }
    }

    /**
     * Maps the id from getItemViewType back to a holder class. An unknown id falls back to a
     * toggle holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseCriteriaViewHolder {
        return when (viewType) {
            IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE.id -> ToggleViewHolder(parent)
            IScreenerCriteriaItem.ItemType.FILTER_PANEL.id -> FilterPanelViewHolder(parent)
            IScreenerCriteriaItem.ItemType.FACTOR_SORT_PANEL.id -> FactorSortViewHolder(parent)
            IScreenerCriteriaItem.ItemType.COMPANY_COUNT.id -> CompanyCountViewHolder(parent)
            IScreenerCriteriaItem.ItemType.DIVIDER.id -> DividerViewHolder(parent)
            else -> ToggleViewHolder(parent)
        }
    }

    /**
     * Wires the RecyclerView before any data arrives. It installs the instant animator, dismisses
     * the tooltip on every kind of data change, and registers result listeners for the date and
     * time dialogs.
     */
    init {
        recyclerView.itemAnimator = Listener().apply {
            // With change animations off, a changed item is rebound in its existing holder instead
            // of being given a second holder.
            supportsChangeAnimations = false
        }
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                dismissTooltip()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                dismissTooltip()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                dismissTooltip()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                dismissTooltip()
                // After a toggle click, scroll so that the next criteria toggle below the inserted items is in view
                if (!scrollPending || itemCount == this@ScreenerCriteriaAdapter.itemCount) return
                scrollPending = false
                // offset converts RecyclerView positions to this adapter's positions. For example,
                // with offset 1, a last visible RecyclerView position of 8 gives lastVis 7.
                val offset = offsetProvider?.invoke() ?: 0
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val lastVis = lm.findLastVisibleItemPosition() - offset
                // The view lookup uses the adjusted position lastVis. If there is no view there,
                // or the view has no binding position, the scroll attempt ends.
                val layoutParams = lm.findViewByPosition(lastVis)?.layoutParams
                val pos =
                    (layoutParams as? RecyclerView.LayoutParams)?.bindingAdapterPosition ?: -1
                if (pos == -1) return
                if (lastVis > currentList.size-1) {
                    logger.warning("Safety check prevented IndexOutOfBoundsException in ScreenerCriteriaListFragment - should not happen")
                    return
                }
                // Walks up from lastVis toward offset, both ends included, to the nearest toggle
                // row. If no toggle is found, or lastVis is below offset, firstVis stays lastVis.
                // Example: with toggles at 2 and 5, lastVis 7 and offset 1, the walk checks 7, 6
                // and 5 and stops, so firstVis is 5.
                val firstVis = if (offset <= lastVis) {
                    var downPos = lastVis
                    var firstVisiblePos = lastVis
                    while (true) {
                        if (currentList[downPos].itemType == IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE) {
                            firstVisiblePos = downPos
                            break
                        }
                        if (downPos == offset) {
                            break
                        }
                        --downPos
                    }
                    firstVisiblePos
                } else lastVis
                // An insertion that ends before that toggle does not scroll. Inserting 2 items at
                // 1 ends at 3, below 5, so nothing happens. Inserting 4 at 3 ends at 7, so the
                // scroll goes ahead.
                if (positionStart + itemCount < firstVis) return
                // The target is the first toggle after firstVis, turned back into a RecyclerView
                // position by adding offset. If there is none, the target is the last item.
                // Example: the next toggle at 10 with offset 1 scrolls to 11.
                val itemToScroll =
                    (firstVis + 1 until this@ScreenerCriteriaAdapter.itemCount).firstNotNullOfOrNull {
                        if (currentList[it].itemType == IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE) {
                            it
                        } else null
                    }?.plus(offset) ?: (this@ScreenerCriteriaAdapter.itemCount + offset - 1)
                // The sums above give -1 only when itemCount plus offset is 0, or with a negative
                // offset.
                if (itemToScroll == -1) return
                lm.scrollToPosition(itemToScroll)
            }

            override fun onItemRangeMoved(
                fromPosition: Int,
                toPosition: Int,
                itemCount: Int
            ) {
                dismissTooltip()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                dismissTooltip()
            }
        })
        // Results come back through the FragmentManager by key. A listener only receives results
        // while the lifecycle owner is started, and registering again for a key replaces the
        // earlier listener. Each result carries its parcelable extra under EXTRA, and the
        // criterion is looked up again by filterId, so a result for a filter no longer listed is
        // dropped.
        lifecycleOwnerForDatePickerDialog.apply {
            fragmentManagerForDatePickerDialog.setFragmentResultListener(
                "DatePickerDialogFragment",
                this
            ) { _, bundle ->
                bundle.getBundle("EXTRA")?.getParcelable<DatePickerExtraHolder>("DATE_PICKER_EXTRA_KEY")?.let { extra ->
                    actionListener?.findCriteria(extra.filterId)?.let { criteriaItem ->
                        (bundle.getParcelable<Parcelable>("RESULT_KEY") as? DatePickerResult)
                            ?.let { result ->
                                if (criteriaItem.filter.isTime() == true) {
                                    // For a time filter the chosen date is not applied yet. It
                                    // travels in TimePickerExtraHolder together with the filter id
                                    // and side. The time dialog opens at the hour and minute
                                    // carried over from showDatePicker.
                                    TimePickerDialogFragment.show(
                                        this@ScreenerCriteriaAdapter.fragmentManagerForDatePickerDialog,
                                        TimePickerDialogFragmentParams(
                                            extra.hour,
                                            extra.minute,
                                            extra.addClearButton
                                        ),
                                        bundleOf(
                                            "TIME_PICKER_EXTRA_KEY" to TimePickerExtraHolder(
                                                criteriaItem.filterId,
                                                extra.isFromValuePressed,
                                                result.year,
                                                result.month,
                                                result.dayOfMonth
                                            ),
                                        ))
                                } else {
                                    // A date filter stores its value as a count of epoch days, so
                                    // the day after the epoch becomes 1.0. A result without a
                                    // DatePickerResult applies null, which clears that side of the
                                    // range.
                                    applyFilterValue(
                                        criteriaItem,
                                        extra.isFromValuePressed,
                                        LocalDate.of(result.year, result.month, result.dayOfMonth)
                                            .toEpochDay().toFloat()
                                    )
                                }
                            } ?: applyFilterValue(
                            criteriaItem, extra.isFromValuePressed, null
                        )
                    }
                }
            }

            // Joins the date carried in the extra with the chosen hour and minute, and stores the
            // value as seconds since the epoch in UTC, the scale toLocalDateTime reads back for
            // time filters. A missing result clears that side, as in the date listener.
            fragmentManagerForDatePickerDialog.setFragmentResultListener(
                "TimePickerDialogFragment",
                this
            ) { _, bundle ->
                bundle.getBundle("EXTRA")?.getParcelable<TimePickerExtraHolder>("TIME_PICKER_EXTRA_KEY")?.let { extra ->
                    actionListener?.findCriteria(extra.filterId)?.let { criteriaItem ->
                        (bundle.getParcelable<Parcelable>("RESULT_KEY") as? TimePickerDialogFragmentResult)
                            ?.let { result ->
                                applyFilterValue(
                                    criteriaItem,
                                    extra.isFromValuePressed,
                                    LocalDateTime.of(
                                        extra.year,
                                        extra.monthValue,
                                        extra.dayOfMonth,
                                        result.hourOfDay,
                                        result.minute
                                    ).toEpochSecond(ZoneOffset.UTC).toFloat()
                                )
                            } ?: applyFilterValue(
                            criteriaItem, extra.isFromValuePressed, null
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the new range after one side is picked or cleared, keeps the other side as it was,
     * and sends the result to the listener. A non-null value is first clamped to the chart's start
     * and end; a bound is skipped when the chart data or that bound is null.
     */
    private fun applyFilterValue(
        criteria: FilterPanelItem,
        isFromValuePressed: Boolean,
        value: Float?
    ) {
        val value =
            if (value != null) value.coerceIn(criteria.chartData?.chartStart()?.toFloat(), criteria.chartData?.chartEnd()?.toFloat()) else value
        val range = criteria.valueRange
        // With no range, picking from 5 gives (5, +inf), and picking to 5 gives (-inf, 5).
        // Clearing one side of an existing range opens that side to infinity. Setting a side of
        // (10, 20) keeps from no higher than to: from 25 gives (20, 20), and to 5 gives (10, 10).
        // No range and no value changes nothing.
        val rangeToSet = when {
            range == null && value != null -> FilterPanelItem.FilterValueRange(
                if (isFromValuePressed) value else Float.NEGATIVE_INFINITY,
                if (!isFromValuePressed) value else Float.POSITIVE_INFINITY
            )

            range != null && value == null -> FilterPanelItem.FilterValueRange(
                if (!isFromValuePressed) range.from else Float.NEGATIVE_INFINITY,
                if (isFromValuePressed) range.to else Float.POSITIVE_INFINITY
            )

            range != null && value != null -> FilterPanelItem.FilterValueRange(
                if (isFromValuePressed) min(
                    value,
                    range.to
                ) else range.from,
                if (!isFromValuePressed) max(
                    value,
                    range.from
                ) else range.to
            )

            else -> return
        }
        // The edited side's flag becomes whether that side now has a value. The other side's flag
        // is copied from the item.
        actionListener?.onFilterRangeChanged(
            criteria.filterId, rangeToSet, if (isFromValuePressed) {
                value != null
            } else {
                criteria.fromValuePressed
            },
            if (!isFromValuePressed) {
                value != null
            } else {
                criteria.toValuePressed
            }
        )
    }

    inner class DividerViewHolder(parent: ViewGroup) :
        BaseCriteriaViewHolder(parent, R.layout.widget_screener_criteria_divider) {
        /**
         * Indents the divider by a start margin from resources. The margin is set once, at
         * creation, because it does not depend on the item.
         */
        init {
            val lp = itemView.layoutParams as ViewGroup.MarginLayoutParams
            lp.marginStart = kotlin.run {
                ResourceStrings.getDimensionPixelSize(
                    R.dimen.screener_criteria_divider_start_padding
                )
            }
            itemView.layoutParams = lp
        }
    }

    inner class FactorSortViewHolder(parent: ViewGroup) :
        BaseCriteriaViewHolder(parent, R.layout.widget_screener_criteria_factor) {
        private val valueRangeText: TextView =
            itemView.findViewById(R.id.screener_criteria_factor_value_range)
        private val importanceButton: View =
            itemView.requireViewById<View>(R.id.screener_criteria_factor_importance_button).apply {
                setOnClickListener {
                    showImportancePicker(it)
                }
            }
        private val importanceText: TextView =
            itemView.findViewById(R.id.screener_criteria_factor_importance)
        private val valueRangeLabel: View =
            itemView.findViewById(R.id.screener_criteria_factor_range_label)

        /**
         * The value range text is always set. The importance controls and the range label show
         * only when the value range is something other than NO_PREFERENCE.
         */
        fun bindFactorSort(item: FactorSortPanelItem) {
            valueRangeText.text = item.valueRange.label
            importanceText.text = item.importance.label
            val hasVisibleValues =
                item.valueRange != FactorSortPanelItem.FactorDataValueRange.NO_PREFERENCE
            importanceButton.isVisible = hasVisibleValues
            importanceText.isVisible = hasVisibleValues
            valueRangeLabel.isVisible = hasVisibleValues
        }

        /**
         * Reads the item at the holder's current position instead of one captured at bind time.
         * Returns null when the holder is bound to another adapter or has no position, for example
         * while it is being removed.
         */
        fun getFactorItem(): FactorSortPanelItem? {
            return if (this@ScreenerCriteriaAdapter != this.bindingAdapter) {
                Logger.err("Adapter bound to FSPViewHolder is not SCAdapter. This should not happen.")
                null
            } else {
                bindingAdapterPosition.let {
                    if (it == RecyclerView.NO_POSITION) {
                        null
                    } else {
                        currentList[it] as FactorSortPanelItem
                    }
                }
            }
        }

        /**
         * The popup offers every FactorDataImportance entry and anchors on importanceButton,
         * whatever view was clicked. The item is looked up again when a value is picked, because
         * the list may have changed while the popup was open. If the row is gone by then, the pick
         * is dropped.
         */
        fun showImportancePicker(view: View) {
            getFactorItem()?.let { item ->
                popupListManager.show(
                    importanceButton,
                    FactorSortPanelItem.FactorDataImportance.entries,
                    item.importance.label,
                    { it.id.toString() },
                    { it.label },
                    { newValue ->
                        getFactorItem()?.let {
                            actionListener?.onImportanceChanged(it.filterId, newValue)
                        }
                    }
                )
            }
        }

        /**
         * Follows the same flow as the importance picker, but anchors on the clicked view and
         * offers every FactorDataValueRange entry.
         */
        fun showValueRangePicker(view: View) {
            getFactorItem()?.let { item ->
                popupListManager.show(
                    view,
                    FactorSortPanelItem.FactorDataValueRange.entries,
                    item.valueRange.label,
                    { it.id.toString() },
                    { it.label },
                    { newValue ->
                        getFactorItem()?.let {
                            actionListener?.onValueRangeChanged(it.filterId, newValue)
                        }
                    }
                )
            }
        }

        /**
         * Set once, at creation. The handler reaches the item through getFactorItem at click time,
         * so it needs no rebinding.
         */
        init {
            itemView.requireViewById<View>(R.id.screener_criteria_factor_value_range_button).apply {
                setOnClickListener {
                    showValueRangePicker(it)
                }
            }
        }
    }

    /**
     * Shows one filter as a histogram with a range slider and editors for each end. Date and time
     * filters open picker dialogs from the value texts, and addable filters get an add button.
     */
    inner class FilterPanelViewHolder(parent: ViewGroup) :
        BaseCriteriaViewHolder(parent, R.layout.widget_screener_criteria_filter) {
        private val histogramView: HistogramView =
            itemView.requireViewById(R.id.screener_criteria_histogram)
        private val rangeSlider: RangeSlider =
            itemView.requireViewById(R.id.screener_criteria_range_slider)
        private val fromValueEdit: EditText =
            itemView.requireViewById(R.id.screener_criteria_from_value_edit)
        private val fromValueText: TextView =
            itemView.requireViewById(R.id.screener_criteria_from_value_text)
        private val fromDatePanel: ViewGroup =
            itemView.requireViewById(R.id.screener_criteria_from_date_panel)
        private val toValueEdit: EditText =
            itemView.requireViewById(R.id.screener_criteria_to_value_edit)
        private val toValueText: TextView =
            itemView.requireViewById(R.id.screener_criteria_to_value_text)
        private val toDatePanel: ViewGroup =
            itemView.requireViewById(R.id.screener_criteria_to_date_panel)
        private val fromDateText: TextView =
            itemView.requireViewById(R.id.screener_criteria_from_date_text)
        private val toDateText: TextView =
            itemView.requireViewById(R.id.screener_criteria_to_date_text)
        private val datePanel: ViewGroup = itemView.requireViewById(R.id.screener_criteria_date_panel)
        private val addButton: TextView =
            itemView.requireViewById(R.id.screener_criteria_filter_add_btn)
        private val progressBar: ProgressBar =
            itemView.requireViewById(R.id.screener_criteria_filter_progress)
        private val container: ViewGroup = itemView.requireViewById(R.id.screener_criteria_filter_root)

        /**
         * Owns the slider, the histogram, and the edit, text and date views of both ends. Binds go
         * through it rather than setting those views directly.
         */
        val histogramController = HistogramController(
            rangeSlider,
            histogramView,
            fromDateText,
            fromValueEdit,
            fromValueText,
            fromDatePanel,
            toDateText,
            toValueEdit,
            toValueText,
            toDatePanel
        )

        init {
            addButton.setOnClickListener {
                onAddClick(this@ScreenerCriteriaAdapter, it)
            }
        }

        /**
         * The listeners are replaced on every bind so that they capture this item. Range changes
         * and date clicks therefore act on the item bound last.
         */
        fun bindFilterPanel(item: FilterPanelItem) {
            actionListener?.onFilterPanelBound(item.filterId)
            histogramController.setOnRangeChangedListener { from, to ->
                onRangeChanged(this@ScreenerCriteriaAdapter, item, this, from, to)
            }
            // Loading means either a normal filter still waiting for chart data, or an addable
            // filter not yet loaded. The add button shows only for an addable filter that is not
            // loading.
            val loading =
                item.chartData == null && !item.isAddable || item.isAddable && !item.isLoaded

            progressBar.isVisible = loading
            addButton.isVisible = item.isAddable && !loading
            datePanel.isVisible = item.chartData != null
            fromDatePanel.isVisible =
                item.chartData != null
            toDatePanel.isVisible =
                item.chartData != null
            fromDateText.isVisible =
                item.chartData != null
            toDateText.isVisible = item.chartData != null

            // Addable filters get an extra bottom margin from resources. Other filters get 0,
            // which also clears a margin left on a recycled holder.
            container.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin =
                    if (item.isAddable) ResourceStrings.getDimensionPixelSize(R.dimen.screener_criteria_filter_added_margin) else 0
            }
            // The histogram needs both chart data and a selected range. Without either, it is not
            // touched here.
            if (item.chartData != null && item.valueRange != null) {
                bindHistogram(
                    item.chartData!!,
                    item.filter,
                    item.valueRange!!,
                    item.fromValuePressed,
                    item.toValuePressed,
                )
            }
            // For an addable filter this runs after bindHistogram, so its open bounds and empty
            // histogram replace any chart data set above. The selection is the stored range, or
            // fully open if there is none.
            if (item.isAddable) {
                histogramController.configure(
                    item.filter.type() == Filter.Type.RANGE,
                    item.fromValuePressed, item.toValuePressed,
                    item.filter.isTime() == true,
                    item.filter.isDate() == true,
                )
                histogramController.setData(
                    Float.NEGATIVE_INFINITY,
                    emptyArray(),
                    Float.POSITIVE_INFINITY,
                    true,
                )
                if (item.valueRange != null) {
                    histogramController.setSelection(item.valueRange!!.from, item.valueRange!!.to)
                } else {
                    histogramController.setSelection(
                        Float.NEGATIVE_INFINITY,
                        Float.POSITIVE_INFINITY
                    )
                }
            }
            // Clicks on the value texts open the date picker for that side. showDatePicker ignores
            // filters that are neither date nor time.
            fromValueText.setOnClickListener {
                onFromDateClick(this, item, it)
            }
            toValueText.setOnClickListener {
                onToDateClick(this, item, it)
            }
        }

        /**
         * Builds one row of three numbers per bucket (metric, count, total) and cuts the result to
         * the shortest list: 3 metrics, 2 counts and 4 totals give 2 rows. Counts and totals pass
         * through toInt, so 2.7 becomes 2.0.
         */
        private fun buildHistogramData(
            metrics: List<Number>,
            counts: List<Number>,
            total: List<Number>
        ): Array<FloatArray> {
            val minLen = min(metrics.size, min(counts.size, total.size))

            return Array(minLen) { index ->
                FloatArray(3) { pos ->
                    when (pos) {
                        0 -> metrics[index].toDouble().toFloat()
                        1 -> counts[index].toInt().toFloat()
                        else -> total[index].toInt().toFloat()
                    }
                }
            }
        }

        /**
         * The dialog starts from that side's selected value when it is finite, otherwise from the
         * chart's start or end, otherwise from now. Values go through toLocalDateTime, so date and
         * time filters are each read on their own scale. The start's hour and minute ride along in
         * the extra so that a following time dialog can open at them. Addable filters get a clear
         * button.
         */
        fun showDatePicker(isFromPicker: Boolean, criteriaId: String) {
            actionListener?.findCriteria(criteriaId)?.let { criteria ->
                if (!(criteria.filter.isDate() == true || criteria.filter.isTime() == true)) return
                val filterValues = criteria.valueRange
                val selectedValue =
                    if (isFromPicker) filterValues?.from else filterValues?.to
                val initialDate = if (selectedValue == null || selectedValue.isInfinite()) {
                    (if (isFromPicker) criteria.chartData?.chartStart() else criteria.chartData?.chartEnd())?.let {
                        criteria.toLocalDateTime(it.toLong())
                    } ?: LocalDateTime.now()
                } else {
                    criteria.toLocalDateTime(selectedValue.toLong())
                }
                val addClear = criteria.isAddable
                DatePickerDialogFragment.show(
                    this@ScreenerCriteriaAdapter.fragmentManagerForDatePickerDialog, DatePickerDialogParams(
                        initialDate.year,
                        initialDate.monthValue,
                        initialDate.dayOfMonth,
                        addClear
                    ), bundleOf(
                        "DATE_PICKER_EXTRA_KEY" to DatePickerExtraHolder(
                            filterId = criteriaId,
                            isFromValuePressed = isFromPicker,
                            initialDate.hour,
                            initialDate.minute,
                            addClear
                        )
                    )
                )
            }
        }

        /**
         * Configures the controller for range or single-value mode and for date or time input. It
         * then feeds the controller bounds and metrics scaled by scaleValue, along with the raw
         * counts and filtered totals. A missing chart start or end makes requireNotNull throw
         * IllegalArgumentException. The selection is set last, after the data.
         */
        fun bindHistogram(
            chartData: ChartResponse,
            filter: Filter.ScreenerFilterDefinition,
            valueRange: FilterPanelItem.FilterValueRange,
            fromValuePressed: Boolean,
            toValuePressed: Boolean
        ) {
            histogramController.configure(
                filter.type() == Filter.Type.RANGE,
                fromValuePressed, toValuePressed,
                filter.isTime() == true,
                filter.isDate() == true,
            )
            val minVal =
                ScreenerCriteriaSelectorViewModelLogic.scaleValue(requireNotNull(chartData.chartStart()).toFloat(), filter)
            val maxVal =
                ScreenerCriteriaSelectorViewModelLogic.scaleValue(requireNotNull(chartData.chartEnd()).toFloat(), filter)
            val countMetrics =
                chartData.metric().map { ScreenerCriteriaSelectorViewModelLogic.scaleValue(it.toFloat(), filter).toDouble() }
            val counts = chartData.count()
            val totals = chartData.filtered()
            val histogramData = buildHistogramData(countMetrics, counts, totals)
            histogramController.setData(minVal, histogramData, maxVal, false)
            histogramController.setSelection(valueRange.from, valueRange.to)
        }
    }

    /**
     * The flag is set before the listener is told, so an insertion the listener triggers right
     * away already sees it.
     */
    private fun onToggleEnabled(
        adapter: ScreenerCriteriaAdapter,
        item: ScreenerCriteriaToggleItem,
        view: View
    ) {
        adapter.scrollPending = true
        adapter.actionListener?.onToggleOn(item.filterId)
    }

    private fun onToggleDisabled(
        adapter: ScreenerCriteriaAdapter,
        item: ScreenerCriteriaToggleItem,
        view: View
    ) {
        adapter.scrollPending = true
        adapter.actionListener?.onToggleOff(item.filterId)
    }

    /**
     * Formats the matched count into the SCREENER_FILTER_COMPANIES pattern using English locale
     * formatting. When there is no count, an em dash takes its place.
     */
    inner class CompanyCountViewHolder(parent: ViewGroup) :
        BaseCriteriaViewHolder(parent, R.layout.widget_screener_criteria_company_count) {
        private val countText: TextView =
            itemView.findViewById(R.id.screener_criteria_matched_count)
        private val countFormat = MessageFormat(
            itemView.resources.getText(R.string.SCREENER_FILTER_COMPANIES).toString(), Locale.ENGLISH
        )


        fun bindCompanyCount(item: CompanyCountItem) {
            val status = item.count ?: "—"
            countText.text = countFormat.format(arrayOf(status))
        }
    }

    /**
     * Carried through the date dialog so that its result can be matched to a filter and a side.
     * hour and minute are used only to open a following time dialog.
     */
    @Parcelize
    private data class DatePickerExtraHolder(
        val filterId: String,
        val isFromValuePressed: Boolean,
        val hour: Int,
        val minute: Int,
        val addClearButton: Boolean
    ) : Parcelable

    /**
     * Carried through the time dialog. It holds the date already chosen, which the time result
     * completes.
     */
    @Parcelize
    private data class TimePickerExtraHolder(
        val filterId: String,
        val isFromValuePressed: Boolean,
        val year: Int,
        val monthValue: Int,
        val dayOfMonth: Int,
    ) : Parcelable

    /**
     * Ignores the clicked view; only the side and the filter id matter.
     */
    private fun onFromDateClick(
        holder: FilterPanelViewHolder,
        item: FilterPanelItem,
        it: View
    ) {
        holder.showDatePicker(true, item.filterId)
    }

    private fun onToDateClick(
        holder: FilterPanelViewHolder,
        item: FilterPanelItem,
        it: View
    ) {
        holder.showDatePicker(false, item.filterId)
    }

    /**
     * Reads a stored value back as a date-time: epoch days for date filters, or epoch seconds in
     * UTC for time filters. The date check comes first, and any filter that is neither date nor
     * time throws.
     */
    private fun FilterPanelItem.toLocalDateTime(epoch: Long): LocalDateTime {
        return when {
            filter.isDate() == true -> LocalDate.ofEpochDay(epoch).atStartOfDay()

            filter.isTime() == true -> LocalDateTime.ofEpochSecond(epoch, 0, ZoneOffset.UTC)

            else -> throw IllegalArgumentException("Filter must be is_date or is_time")
        }
    }

    private fun onAddClick(adapter: ScreenerCriteriaAdapter, view: View) {
        adapter.actionListener?.onAddFilter()
    }

    /**
     * The pressed flags are read from the controller at callback time, not from the item, so they
     * follow the slider's current state.
     */
    private fun onRangeChanged(
        adapter: ScreenerCriteriaAdapter,
        item: FilterPanelItem,
        holder: FilterPanelViewHolder,
        from: Float,
        to: Float,
    ) {
        adapter.actionListener?.onFilterRangeChanged(
            filterId = item.filterId,
            valueRange = FilterPanelItem.FilterValueRange(from, to),
            fromValuePressed = holder.run {
                histogramController.isFromValuePressed()
            },
            toValuePressed = holder.run {
                histogramController.isToValuePressed()
            }
        )
    }

    /**
     * Does nothing when no tooltip is shown. It runs on every data change.
     */
    fun dismissTooltip() {
        tooltip?.dismiss()
        tooltip = null
    }

    fun getActivity() = activity

    fun getActionListener() = actionListener

    /**
     * Resetting the flag means a toggle click made before clearing cannot make a later insertion
     * scroll.
     */
    fun clearItems() {
        submitList(null)
        scrollPending = false
    }

    /**
     * The new listener, or null, applies to every later action, including dialog results. With
     * null, those results find no criteria.
     */
    fun setActionListener(listener: CriteriaActionListener?) {
        actionListener = listener
    }

    /**
     * The id returned here is the one onCreateViewHolder matches on.
     */
    override fun getItemViewType(position: Int): Int {
        return currentList[position].itemType.id
    }

    /**
     * Every holder built by onCreateViewHolder extends BaseCriteriaViewHolder, so the cast holds
     * for holders from this adapter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as ScreenerCriteriaAdapter.BaseCriteriaViewHolder) {
            bindCriteriaItem(holder, position)
        }
    }
}

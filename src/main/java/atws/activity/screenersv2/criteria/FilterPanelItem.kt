package atws.activity.screenersv2.criteria

import app.webdata.ChartResponse
import selvetro.Filter
import java.util.UUID

/**
 * A filter's criteria, shown as its range panel: the filter, its histogram (chart data) once
 * answered, the chosen range in shown units (an open side is infinite) and which of its sides the
 * user set. Before the answer the panel loads; a failed answer makes it addable: the range is typed
 * and added by hand (it counts as loaded). The chosen range's finite sides are the filter's values
 * (its min and max keys) in the server's units.
 */
data class FilterPanelItem(
  override val id: String,
  val filterId: String,
  val filter: Filter.ScreenerFilterDefinition,
  val chartData: ChartResponse? = null,
  val valueRange: FilterValueRange? = null,
  val fromValuePressed: Boolean = false,
  val toValuePressed: Boolean = false,
  val fullSearchMode: Boolean = false,
  val isAddable: Boolean = false,
  val refreshToken: String = ""
) : IScreenerCriteriaItem {
  override val itemType: IScreenerCriteriaItem.ItemType
    get() = IScreenerCriteriaItem.ItemType.FILTER_PANEL

  val isLoaded: Boolean
    get() = fullSearchMode

  val filterValues: Map<String, String>
    get() = buildMap {
      val range = valueRange ?: return@buildMap
      val minKey = filter.minFilterKey()
      val maxKey = filter.maxFilterKey()
      if (minKey != null && range.from.isFinite()) {
        put(minKey, ScreenerCriteriaSelectorViewModelLogic.formatValue(filter, range.from))
      }
      if (maxKey != null && range.to.isFinite()) {
        put(maxKey, ScreenerCriteriaSelectorViewModelLogic.formatValue(filter, range.to))
      }
    }

  val isApplied: Boolean
    get() = filterValues.isNotEmpty()

  data class FilterValueRange(val from: Float, val to: Float)

  companion object {
    /** The criteria of a filter, with the range of its saved values (by min and max key) when it has some. */
    fun create(values: Map<String, String>?, filter: Filter.ScreenerFilterDefinition): FilterPanelItem {
      val from = values?.get(filter.minFilterKey())?.let { ScreenerCriteriaSelectorViewModelLogic.parseValue(filter, it) }
      val to = values?.get(filter.maxFilterKey())?.let { ScreenerCriteriaSelectorViewModelLogic.parseValue(filter, it) }
      val range = if (from == null && to == null) null
        else FilterValueRange(from ?: Float.NEGATIVE_INFINITY, to ?: Float.POSITIVE_INFINITY)
      return FilterPanelItem(UUID.randomUUID().toString(), filter.id(), filter, valueRange = range,
        fromValuePressed = from != null, toValuePressed = to != null)
    }
  }
}

package atws.activity.screenersv2.criteria

/**
 * How a filter shows in the criteria list: its toggle row's title (the column's name), whether it
 * is included in the screener, and, for a filter that is also a multi-sort factor (enabled), whether
 * its range panel is unfolded. Only such a filter can be folded: its range is then left out of the
 * request, and it counts for its factor weight alone.
 */
data class FilterDisplayState(
  val id: String,
  val filterId: String,
  val title: String,
  val description: String?,
  val isEnabled: Boolean,
  val isExpanded: Boolean,
  val included: Boolean,
  val msgId: String?
) {
  val isExpandable: Boolean
    get() = isEnabled
}

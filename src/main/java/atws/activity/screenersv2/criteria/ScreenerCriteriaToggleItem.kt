package atws.activity.screenersv2.criteria

/**
 * A filter's toggle row: its label, whether the filter is on, the badge that folds its panel (shown
 * for a foldable filter, activated while unfolded) and the column whose description is its tooltip.
 */
data class ScreenerCriteriaToggleItem(
  override val id: String,
  val filterId: String,
  val label: String,
  val isChecked: Boolean,
  val isBadgeVisible: Boolean,
  val isBadgeActivated: Boolean,
  val columnId: String?
) : IScreenerCriteriaItem {
  override val itemType: IScreenerCriteriaItem.ItemType
    get() = IScreenerCriteriaItem.ItemType.CRITERIA_TOGGLE
}

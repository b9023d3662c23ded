package atws.activity.screenersv2.criteria

/**
 * The row under a filter's panel with the number of companies that pass the filters; null until the
 * count is known.
 */
data class CompanyCountItem(
  override val id: String,
  val count: Int?
) : IScreenerCriteriaItem {
  override val itemType: IScreenerCriteriaItem.ItemType
    get() = IScreenerCriteriaItem.ItemType.COMPANY_COUNT
}

package atws.activity.screenersv2.criteria

/**
 * One filter of the criteria screen: its display state (toggle row), its criteria (range panel and
 * histogram), its factor when the screen sorts by several factors, and its last count of matching
 * companies. The rows it shows follow from that state.
 */
class FilterItem(
  val filterId: String,
  val valueSet: Set<String>,
  var displayState: FilterDisplayState,
  var criteria: FilterPanelItem,
  var factorItem: FactorSortPanelItem?,
  var searchState: FilterSearchState,
  val token: FilterToken
) {
  /**
   * The toggle row always; an included filter adds its factor row (multi-sort only) and, unless it
   * is folded, its range panel and company count; a divider closes it when another filter follows.
   */
  fun listItems(showDivider: Boolean): List<IScreenerCriteriaItem> = buildList {
    add(
      ScreenerCriteriaToggleItem(
        displayState.id,
        filterId,
        displayState.title,
        displayState.included,
        displayState.isExpandable,
        displayState.isExpanded,
        displayState.msgId
      )
    )
    if (displayState.included) {
      if (displayState.isEnabled) {
        factorItem?.let { add(it) }
      }
      if (!displayState.isExpandable || displayState.isExpanded) {
        add(criteria)
        add(CompanyCountItem(searchState.id, searchState.filteredResults))
      }
    }
    if (showDivider) {
      add(DividerItem(token.id))
    }
  }

  private data class DividerItem(override val id: String) : IScreenerCriteriaItem {
    override val itemType: IScreenerCriteriaItem.ItemType
      get() = IScreenerCriteriaItem.ItemType.DIVIDER
  }
}

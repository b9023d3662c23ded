/*
 * Holds one factor's sort settings for the criteria list: the filter and factor ids plus a chosen
 * value direction and importance. Its item type is always the factor sort panel.
 */
package atws.activity.screenersv2.criteria

import atws.app.R
import resources.ResourceStrings

data class FactorSortPanelItem(
  override val id: String,
  val filterId: String,
  val factorId: String,
  val valueRange: FactorDataValueRange,
  val importance: FactorDataImportance
) : IScreenerCriteriaItem {
  override val itemType: IScreenerCriteriaItem.ItemType
    get() = IScreenerCriteriaItem.ItemType.FACTOR_SORT_PANEL

  /**
   * Labels are looked up once, when the enum class is first used; ids run from 0 to 2 in
   * declaration order.
   */
  enum class FactorDataValueRange(val id: Int, val label: String) {
    NO_PREFERENCE(0, ResourceStrings.getString(R.string.NO_PREFERENCE)),
    HIGHER_VALUES(1, ResourceStrings.getString(R.string.HIGHER_VALUES)),
    LOWER_VALUE(2, ResourceStrings.getString(R.string.LOWER_VALUES));

    companion object
  }

  enum class FactorDataImportance(val id: Int, val label: String) {
    SOMEWHAT_IMPORTANT(0, ResourceStrings.getString(R.string.SOMEWHAT_IMPORTANT)),
    IMPORTANT(1, ResourceStrings.getString(R.string.IMPORTANT)),
    VERY_IMPORTANT(2, ResourceStrings.getString(R.string.VERY_IMPORTANT));

    companion object
  }
}

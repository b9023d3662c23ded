package atws.activity.screenersv2.list.subscriptionlogic

import k5.TableSubscription
import selvetro.ScreenerCategories

/**
 * Data class containing parameters for creating instance of screener list subscription logic
 * instantiated from predefined metadata
 */
internal data class FromPredefinedMetadataParams(
    override val customCriteriaDataProvider: ScreenerListSubscriptionLogic.ItemsSource,
    override val viewPortDataHolder: TableSubscription,
    val scannerData: ScreenerCategories.ScreenerDataContainer.ScannerData
) : IScreenerListSubscriptionLogicParams {

    /**
     * Each params class returns a fixed type, so itemType tells which extra field (here
     * scannerData) comes with it.
     */
    override val itemType: IScreenerListSubscriptionLogicParams.ItemType
        get() = IScreenerListSubscriptionLogicParams.ItemType.FROM_PREDEFINED_METADATA
}

/*
 * Bundles an items source, a viewport data holder and predefined scanner data as the parameters
 * for screener list subscription logic. It reports the FROM_PREDEFINED_METADATA type and hands
 * back the items source as the listener.
 */
package atws.activity.screenersv2.list.subscriptionlogic

import viewport.ViewPortDataHolder
import selvetro.ScreenerCategories

/**
 * Data class containing parameters for creating instance of screener list subscription logic
 * instantiated from predefined metadata
 */
internal data class FromPredefinedMetadataParams(
    val customCriteriaDataProvider: ScreenerListSubscriptionLogic.ItemsSource,
    val viewPortDataHolder: ViewPortDataHolder,
    val scannerData: ScreenerCategories.ScreenerDataContainer.ScannerData
) : IScreenerListSubscriptionLogicParams {

    override fun getItemType(): IScreenerListSubscriptionLogicParams.ItemType =
        IScreenerListSubscriptionLogicParams.ItemType.FROM_PREDEFINED_METADATA

    /**
     * The listener is the same object passed in as customCriteriaDataProvider.
     */
    override fun getListener(): ScreenerListSubscriptionLogic.ItemsSource = customCriteriaDataProvider

    override fun getDataSource(): ViewPortDataHolder = viewPortDataHolder
}

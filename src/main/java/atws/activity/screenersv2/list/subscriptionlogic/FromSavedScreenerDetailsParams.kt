package atws.activity.screenersv2.list.subscriptionlogic

import selvetro.model.SavedScreenerDetailsResponse
import viewport.ViewPortDataHolder

/**
 * Data class containing parameters for creating instance of screener list subscription logic
 * instantiated from screener details response
 */
internal data class FromSavedScreenerDetailsParams(
    val customCriteriaDataProvider: ScreenerListSubscriptionLogic.ItemsSource,
    val viewPortDataHolder: ViewPortDataHolder,
    val savedScreenerDetailsResponse: SavedScreenerDetailsResponse
) : IScreenerListSubscriptionLogicParams {

    /**
     * Each params class returns a fixed type, so itemType tells which extra field (here the saved
     * response) comes with it.
     */
    override fun getItemType(): IScreenerListSubscriptionLogicParams.ItemType =
        IScreenerListSubscriptionLogicParams.ItemType.FROM_SAVED_SCREENER_DETAILS_RESPONSE

    override fun getListener(): ScreenerListSubscriptionLogic.ItemsSource = customCriteriaDataProvider

    override fun getDataSource(): ViewPortDataHolder = viewPortDataHolder
}

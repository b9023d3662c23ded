package atws.activity.screenersv2.list.subscriptionlogic

import selvetro.model.SavedScreenerDetailsResponse
import k5.TableSubscription

/**
 * Data class containing parameters for creating instance of screener list subscription logic
 * instantiated from screener details response
 */
internal data class FromSavedScreenerDetailsParams(
    override val customCriteriaDataProvider: ScreenerListSubscriptionLogic.ItemsSource,
    override val viewPortDataHolder: TableSubscription,
    val savedScreenerDetailsResponse: SavedScreenerDetailsResponse
) : IScreenerListSubscriptionLogicParams {

    /**
     * Each params class returns a fixed type, so itemType tells which extra field (here the saved
     * response) comes with it.
     */
    override val itemType: IScreenerListSubscriptionLogicParams.ItemType
        get() = IScreenerListSubscriptionLogicParams.ItemType.FROM_SAVED_SCREENER_DETAILS_RESPONSE
}

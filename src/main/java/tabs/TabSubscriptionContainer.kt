package tabs

/**
 * The subscription of a tabbed screen, which holds its pages' subscriptions (TabSubscription): the
 * page in front is the one whose tab was last selected (onMessage, with the tab's name); when the
 * screen goes to the background (complete) that page leaves the front, and comes back with the
 * screen (cancel).
 */
interface TabSubscriptionContainer {
    fun addSubscription(subscription: TabSubscription)

    fun onMessage(tabName: String)

    fun complete()

    fun cancel()
}

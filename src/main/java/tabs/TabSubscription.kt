package tabs

/**
 * The subscription of one page of a tabbed screen (TabSubscriptionContainer): getInputText is the
 * name of its tab, getSubscriptionName names its kind in the log, and the container tells it when its
 * page comes to the front or leaves it.
 */
interface TabSubscription {
    fun getSubscriptionName(): String

    fun getInputText(): String

    fun onViewAttached()

    fun onViewDetached()
}

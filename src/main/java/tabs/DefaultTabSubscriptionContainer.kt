package tabs

/** The pages' subscriptions of a tabbed screen, by their tab names (getInputText) (see TabSubscriptionContainer). */
class DefaultTabSubscriptionContainer : TabSubscriptionContainer {
    private val subscriptions = LinkedHashMap<String, TabSubscription>()
    private var selectedTab: String? = null
    private var inBackground = false

    override fun addSubscription(subscription: TabSubscription) {
        subscriptions[subscription.getInputText()] = subscription
        if (!inBackground && subscription.getInputText() == selectedTab) {
            subscription.onViewAttached()
        }
    }

    override fun onMessage(tabName: String) {
        if (tabName == selectedTab) return
        if (!inBackground) {
            selectedTab?.let { subscriptions[it]?.onViewDetached() }
        }
        selectedTab = tabName
        if (!inBackground) {
            subscriptions[tabName]?.onViewAttached()
        }
    }

    override fun complete() {
        if (inBackground) return
        inBackground = true
        selectedTab?.let { subscriptions[it]?.onViewDetached() }
    }

    override fun cancel() {
        if (!inBackground) return
        inBackground = false
        selectedTab?.let { subscriptions[it]?.onViewAttached() }
    }
}

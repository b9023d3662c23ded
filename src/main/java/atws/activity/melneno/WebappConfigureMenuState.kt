/*
 * Lists the configure menu states, and each one knows how to ask the subscription to open or close
 * its own menu. ConfigureMenuController changes the stored state only when tryOpen or tryClose
 * returns true.
 */
package atws.activity.melneno

enum class WebappConfigureMenuState {
    CLOSED,
    HOME_GENERAL {
        override fun tryClose(subscription: WebDrivenSubscription) = subscription.closeConfigureMenu() != null

        override fun tryOpen(subscription: WebDrivenSubscription) = subscription.sendAction("open_configure")
    },
    HOME_SHORTCUTS {
        override fun tryClose(subscription: WebDrivenSubscription): Boolean {
            // Only sends the cancel command and returns false, so the controller keeps this state.
            subscription.sendCommand("COD_CONFIG_CANCEL")
            return false
        }

        override fun tryOpen(subscription: WebDrivenSubscription) = subscription.sendAction("toggle_shortcuts_config")
    },
    MARKETS_GENERAL {
        override fun tryClose(subscription: WebDrivenSubscription): Boolean {
            subscription.sendCommand("COD_CONFIG_CANCEL")
            return false
        }

        override fun tryOpen(subscription: WebDrivenSubscription): Boolean {
            return subscription.sendAction("open_configure")
        }
    };

    /**
     * CLOSED uses these defaults, so calling open or close on it never changes the state.
     */
    open fun tryClose(subscription: WebDrivenSubscription) = false

    open fun tryOpen(subscription: WebDrivenSubscription) = false
}

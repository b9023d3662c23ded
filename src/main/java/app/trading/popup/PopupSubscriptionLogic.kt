package app.trading.popup

/** The data side of a long press popup: a view attaches to it while shown and detaches after. */
interface PopupSubscriptionLogic {
    fun subscribe(viewLogic: PopupViewLogic)
    fun unsubscribe()
}

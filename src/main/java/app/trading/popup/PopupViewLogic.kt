package app.trading.popup

/** The view side of a long press popup: it closes its popup, or reads its items again, when its data logic asks. */
interface PopupViewLogic {
    fun dismissView()
    fun refreshView()
}

package app.trading.popup

/** The view side of a long press popup: it closes its popup when its data logic asks. */
interface PopupViewLogic {
    fun dismissView()
}

/*
 * Owns a single ListPopup for a RecyclerView and passes subscription start and stop to a
 * PopupSubscriptionLogic, registering itself as the view to dismiss or refresh. A popup is created
 * only when none is showing, and it reads its items from a supplied lambda. While the popup is
 * showing, touches on the list are intercepted so the rows underneath get none of them.
 */
package app.trading.popup

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import utils.popup.CriteriaFlow
import utils.popup.ListPopup

class LongPressPopupViewLogic(private val longPressPopupSubscriptionLogic: PopupSubscriptionLogic) : PopupViewLogic {
    private var popup: ListPopup? = null

    /**
     * hide() is used by the subscription side, while dismissPopup() calls dismiss(); the two are
     * kept as separate calls.
     */
    override fun dismissView() { popup?.hide() }

    override fun refreshView() { popup?.refresh() }

    fun subscribe() = longPressPopupSubscriptionLogic.subscribe(this)
    fun unsubscribe() = longPressPopupSubscriptionLogic.unsubscribe()

    fun dismissPopup() { popup?.dismiss() }

    fun installTouchInterceptor(recyclerView: RecyclerView) {
        recyclerView.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // Intercepting while the popup is showing routes the gesture to the empty
            // onTouchEvent, so the rows under the popup ignore it.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = popup?.isShowing() == true
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    fun showPopup(itemProvider: () -> List<*>, onPopupListItemClickedListener:(String)->Unit, anchor: View) {
        // A popup that is already showing is kept, and the new provider, listener and anchor are
        // ignored.
        if (popup?.isShowing() != true) {
            popup = PopupItemProvider(itemProvider).also { it.show(anchor, PopupItemClickAdapter(onPopupListItemClickedListener), 16) }
        }
    }

    private class PopupItemClickAdapter(private val onClick: (String) -> Unit) : CriteriaFlow.ItemClickListener {
        override fun onItemClick(id: String) = onClick(id)
    }

    private class PopupItemProvider(private val itemProvider: () -> List<*>) : ListPopup() {
        /**
         * The lambda is called on every items() call, so each read gets the provider's current
         * list instead of a copy taken when the popup was made.
         */
        override fun items() = itemProvider()
    }
}

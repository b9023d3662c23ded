package atws.shared.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import app.popups.PopupRequest
import atws.shared.ui.tooltip.ActionTooltip
import utils.Logger

/**
 * A coachmark: a series of tooltips (getPages), each pointing at a view of the screen, one at a
 * time. It survives re-creation through saveState / restoreState.
 */
abstract class CoachmarkBase(val activity: Activity, var contentView: View) {

    /** A screen that shows coachmarks: it tells whether a popup may show while one is up. */
    interface CoachmarkListener {
        fun shouldShow(request: PopupRequest): Boolean
    }

    abstract var currentPage: Int

    abstract fun getPages(): List<BottomNavItem>

    private var tooltip: ActionTooltip? = null
    private var dismissAction: Runnable? = null

    fun setDismissAction(action: Runnable?) {
        dismissAction = action
    }

    fun isShowing(): Boolean = tooltip != null

    fun show() {
        showPage(currentPage)
    }

    /** The next page, or the end after the last one. */
    fun nextIntro() {
        if (currentPage + 1 < getPages().size) {
            currentPage++
            showPage(currentPage)
        } else {
            dismiss()
        }
    }

    fun dismiss() {
        closeTooltip()
        dismissAction?.run()
    }

    fun saveState(outState: Bundle) {
        if (isShowing()) {
            outState.putInt(KEY_PAGE, currentPage)
        }
    }

    fun restoreState(savedState: Bundle, contentView: View) {
        this.contentView = contentView
        currentPage = savedState.getInt(KEY_PAGE, 0)
        // The views are laid out again first.
        contentView.post { showPage(currentPage) }
    }

    private fun closeTooltip() {
        tooltip?.let {
            tooltip = null
            it.dismiss()
        }
    }

    private fun showPage(index: Int) {
        closeTooltip()
        val page = getPages().getOrNull(index) ?: return
        val root = contentView as? FrameLayout ?: contentView.rootView.findViewById<View>(android.R.id.content) as? FrameLayout
        val anchor = contentView.findViewById<View>(page.viewId())
        if (root == null || anchor == null || anchor.visibility != View.VISIBLE) {
            Logger.log("coachmark page ${page.name()} has no view to point at; skipped", false)
            if (index + 1 < getPages().size) {
                currentPage = index + 1
                showPage(currentPage)
            } else {
                dismiss()
            }
            return
        }
        tooltip = ActionTooltip(activity, page).apply {
            position = page.gravity()
            show(root, anchor)
        }
    }

    companion object {
        const val KEY_PAGE = "atws.coachmark.page"

        /** Whether the saved state holds a coachmark that was showing, at page or later. */
        @JvmStatic
        fun wasShown(savedState: Bundle?, page: Int): Boolean = savedState != null && savedState.getInt(KEY_PAGE, -1) >= page
    }
}

/*
 * Shows a bottom sheet that hosts the feedback web app as a child fragment, built from the screen
 * name given to present and the host activity's navigation title. While the sheet is resumed, a
 * global layout listener on the content view calls expandAndScroll on every layout pass. That
 * method expands the sheet and scrolls to the bottom when isExpandNeeded turns true. On dismissal
 * an empty fragment result is posted under KEY to the parent fragment manager. The child web app
 * closes the sheet through dismissSafely.
 */
package atws.activity.feedback

import atws.app.R
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import atws.activity.base.NavigationHost
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.ThemeUtil
import atws.shared.web.WebAppContext
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import control.AppType
import java.util.concurrent.atomic.AtomicBoolean

class FeedbackBottomSheet : TwsBottomSheetDialogFragment() {

    private var scrollView: NestedScrollView? = null
    /**
     * Remembers the last isExpandNeeded result, so expansion fires on a false-to-true change
     * rather than on every layout pass.
     */
    private val scrolled = AtomicBoolean(false)
    /**
     * Kept in a field so that onPause removes the same listener instance that onResume added.
     */
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        expandAndScroll()
    }

    /**
     * Only the impact app type picks its own style, dark or light by the current theme; a null
     * context counts as light.
     */
    override fun getTheme(): Int {
        return if (AppType.impact()) {
            if (context?.let { ThemeUtil.isDarkTheme(it) } == true) {
                R.style.BottomSheetTheme_AppCompat
            } else {
                R.style.BottomSheetTheme_AppCompatLight
            }
        } else {
            super.getTheme()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Tells listeners registered for KEY on the parent manager that the sheet closed; the
        // bundle carries no data.
        parentFragmentManager.setFragmentResult(KEY, Bundle())
        super.onDismiss(dialog)
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so at most one registration exists and layout
        // passes stop triggering expansion while paused.
        contentView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onResume() {
        super.onResume()
        contentView().viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The web app child is added only on first creation; after recreation the child fragment
        // manager restores it, and adding again would create a second copy.
        if (savedInstanceState == null) {
            val screenName = requireArguments().getString(ARG_SCREEN_NAME)

            val act = requireActivity()
            // Activities that are not a NavigationHost give a null tag.
            val currentFragmentTag = if (act is NavigationHost) act.navigationTitle else null

            val webAppFragment = FeedbackWebAppFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(
                        "atws.activity.webapp.url.data",
                        WebAppContext()
                            .screenName(screenName)
                            .currentFragmentTag(currentFragmentTag)
                    )
                }
            }
            childFragmentManager.beginTransaction()
                .add(R.id.webapp_container, webAppFragment, FeedbackWebAppFragment.TAG)
                .commit()
        }
        // Looked up on every creation, including restores; until it is set, expandAndScroll
        // returns early.
        scrollView = view.findViewById(R.id.feedback_root)
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_feedback_sheet, container, false)
    }

    /** Expands the sheet and scrolls to the bottom once expanding becomes needed. */
    private fun expandAndScroll() {
        val scrollView = this.scrollView ?: return
        val accountIsSelected = isExpandNeeded()

        // Trace: stored false and needed true, so the swap succeeds and the sheet expands. Needed
        // stays true, so the swap fails and nothing happens. Needed drops to false, so the swap
        // resets to false but the && stops here. A later true expands again.
        if (scrolled.compareAndSet(!accountIsSelected, accountIsSelected) && accountIsSelected) {
            // Assumes the dialog is a BottomSheetDialog holding the material design_bottom_sheet
            // view; otherwise the cast or !! throws.
            val bottomSheet = (dialog as BottomSheetDialog)
                .findViewById<View>(R.id.design_bottom_sheet)!!
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // With skipCollapsed, dragging the expanded sheet down hides it instead of stopping at
            // the collapsed height.
            behavior.skipCollapsed = true
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // The scroll is posted 100 ms later instead of run now, so it happens after this
            // layout pass while the expansion is under way.
            scrollView.postDelayed({ scrollToEnd(scrollView) }, 100)
        }
    }

    private fun scrollToEnd(scrollView: NestedScrollView) {
        // Targeting the first child's full height moves as far down as the view can scroll, since
        // smoothScrollTo clamps the position.
        scrollView.smoothScrollTo(0, scrollView.getChildAt(0).height)
    }

    /** Dismisses the sheet even if the state has already been saved. */
    override fun dismissSafely() {
        dismissAllowingStateLoss()
    }

    /**
     * present stores the screen name, null included, as an argument and shows the sheet under
     * FRAGMENT_TAG.
     */
    companion object Launcher {
        private const val ARG_SCREEN_NAME = "FeedbackBottomSheet.ScreenName"
        const val KEY = "atws.activity.feedback.feedback_bottom_sheet"
        const val FRAGMENT_TAG = "FeedbackBottomSheet"

        @JvmStatic
        fun present(fragmentManager: FragmentManager, screenName: String?) {
            FeedbackBottomSheet()
                .apply {
                    arguments = Bundle().apply {
                        putString(ARG_SCREEN_NAME, screenName)
                    }
                }
                .show(fragmentManager, FRAGMENT_TAG)
        }
    }
}

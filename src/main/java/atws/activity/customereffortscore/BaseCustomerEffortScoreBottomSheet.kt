/*
 * Hosts a customer effort score web app in a bottom sheet that the user cannot cancel, with each
 * subclass supplying the layout that is stubbed in above the web app. showSheetIfEligible picks
 * the subclass by app type, puts the trigger id in the arguments, marks the trigger shown and
 * shows the sheet. onViewCreated passes that trigger id on to a child
 * CustomerEffortScoreWebAppFragment, which closes the sheet through onDismissRequested. While the
 * sheet is resumed, a layout listener expands it and scrolls to the bottom each time
 * isExpansionRequired turns true.
 */
package atws.activity.customereffortscore

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import atws.impact.customereffortscore.ImpactCustomerEffortScoreBottomSheet
import atws.shared.ui.TwsBottomSheetDialogFragment
import app.ces.CesConfigMgr
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import control.AppType
import java.util.concurrent.atomic.AtomicBoolean
import utils.FeaturesHelper

abstract class BaseCustomerEffortScoreBottomSheet : TwsBottomSheetDialogFragment(), CustomerEffortScoreWebAppFragment.DismissListener {

    private var scrollView: NestedScrollView? = null
    /**
     * Holds the last result of isExpansionRequired, so the listener acts only when that result
     * changes. It starts false, so the first layout pass that returns true expands the sheet.
     */
    private val expandedState = AtomicBoolean()

    abstract fun getLayoutResId() : Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scrollView = view.findViewById(R.id.nestedScrollView)
        // Back presses and outside taps don't close the sheet, so it closes only through the close
        // button or through the child fragment.
        isCancelable = false

        view.findViewById<ViewStub>(R.id.content_stub).apply {
            layoutResource = getLayoutResId()
            inflate()
        }

        // After the sheet is recreated, the child fragment manager restores the child it already
        // had. Adding another here would put two web app fragments under the same tag.
        if (savedInstanceState == null) {
            childFragmentManager.commit {
                add(
                    R.id.fragment_container,
                    CustomerEffortScoreWebAppFragment().apply {
                        arguments = Bundle().apply {
                            // requireArguments throws if the sheet has no arguments;
                            // showSheetIfEligible always sets them.
                            putString("BUNDLE_KEY_TRIGGER_ID", this@BaseCustomerEffortScoreBottomSheet.requireArguments().getString("BUNDLE_KEY_TRIGGER_ID"))
                        }
                    },
                    "CUSTOMER_EFFORT_WEB_APP_FRAGMENT_TAG"
                )
            }
        }

        view.findViewById<View>(R.id.close).setOnClickListener {
            // The close button does something only while the web app is still loading. Once the
            // web app is ready, dismissIfNotLoaded does nothing.
            val fragment = childFragmentManager.findFragmentByTag("CUSTOMER_EFFORT_WEB_APP_FRAGMENT_TAG") as CustomerEffortScoreWebAppFragment?
            fragment?.dismissIfNotLoaded()
        }
    }

    override fun createContentView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.customer_effort_score_bottom_sheet, group, false)
    }

    override fun onDismissRequested() {
        // Allowing state loss stops a dismissal that arrives after the state is saved from
        // throwing.
        dismissAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // The same listener instance is removed in onPause, so it is never registered more than
        // once across resume cycles.
        contentView().viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onPause() {
        super.onPause()
        contentView().viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val scrollView = this.scrollView ?: return@OnGlobalLayoutListener
        val value = isExpansionRequired()
        if (expandedState.get() != value) {
            expandedState.set(value)

            if (value) {
                // auto-expand the bottom-sheet and scroll to the bottom.
                val dialog = dialog as BottomSheetDialog
                val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)!!
                BottomSheetBehavior.from(bottomSheet).apply {
                    skipCollapsed = true
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
                // The 100 ms delay lets the expanded layout settle before the scroll. Scrolling to
                // the child's full height lands at the bottom because the scroll is clamped: a
                // 1200 px child in an 800 px viewport stops at 400.
                scrollView.postDelayed({ scrollView.smoothScrollTo(0, scrollView.getChildAt(0).height) }, 100)
            }
        }
    }

    companion object {
        private val TAG = BaseCustomerEffortScoreBottomSheet::class.java.name
        fun getTag() = TAG

        // Shows the customer effort score sheet for the trigger if eligible.
        // Returns true if the sheet was shown.
        @JvmStatic
        fun showSheetIfEligible(trigger: String, fm: FragmentManager): Boolean {
            return getTag().let { tag ->
                val configMgr = CesConfigMgr

                // The trigger must be pending, no fragment may already hold this tag in fm (so the
                // sheet is never shown twice) and the feature must be enabled.
                if (configMgr.isPendingTrigger(trigger) && (fm.findFragmentByTag(tag) == null) && FeaturesHelper.instance().isCustomerEffortScoreEnabled()) {
                    val sheet = if (AppType.impact()) {
                        ImpactCustomerEffortScoreBottomSheet()
                    } else {
                        CustomerEffortScoreBottomSheet()
                    }
                    sheet.arguments = Bundle().apply {
                        putString("BUNDLE_KEY_TRIGGER_ID", trigger)
                    }
                    // The tag passed to show is the one the check above looks up.
                    configMgr.markShown(trigger)
                    sheet.show(fm, tag)
                    return@let true
                }
                return@let false
            }
        }
    }
}

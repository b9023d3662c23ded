/*
 * Shows a bottom sheet that hosts a rating view and limits how often it appears. showIfNeeded asks
 * shouldShowRating, builds the sheet with the trigger in its arguments, shows it and stores the
 * show time, which starts the next suppression window. When the view is created, the sheet cannot
 * be cancelled until a 3-second timer allows it. The child fragment is then found by tag or
 * created: native when isHsbcApp() is true, otherwise web. A child calls dismissAfterRating after
 * a submission, so onDismiss sends DISMISS telemetry only for unsubmitted sheets when isHsbcApp()
 * is true.
 */
package atws.activity.rating2

import atws.app.R
import config.ConfigFlags
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import atws.activity.base.BaseActivity
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.TwsBottomSheetDialogFragment
import control.AppType
import control.ControlRegistry
import java.util.Timer
import java.util.TimerTask
import telemetry.RatingsTelemetryHolder
import utils.FeaturesHelper
import utils.Logger

/**
 * Bottom sheet UI container for the rating views.
 *
 * Takes
 *  TRIGGER : String, passed on to the rating subscription.
 */
class RatingBottomSheet : TwsBottomSheetDialogFragment() {

    /**
     * Set only by dismissAfterRating; onDismiss reads it to tell a submitted rating from a plain
     * dismissal.
     */
    private var ratingSubmitted = false
    /**
     * Non-null from onViewCreated until the task fires or the view is destroyed; the task clears
     * it itself so onDestroyView finds nothing left to cancel.
     */
    private var timer: Timer? = null

    @VisibleForTesting
    var ratingFragment: Fragment? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log("Rating Wizard started")
        isCancelable = false
        // the sheet becomes cancelable after 3 seconds
        timer = Timer().apply {
            // java.util.Timer runs this task on its own background thread, not on the main thread.
            schedule(object : TimerTask() {
                override fun run() {
                    isCancelable = true
                    timer?.cancel()
                    timer = null
                    Logger.log("Rating Wizard dialog cancel allowed")
                }
            }, 3000)
        }

        // After a configuration change the child fragment manager restores the child, so it is
        // looked up by tag first and a new one is added only when none exists, which avoids
        // stacking duplicates.
        if (ratingFragment == null) {
            ratingFragment = childFragmentManager.findFragmentByTag(RATING_FRAGMENT_TAG)
            if (ratingFragment == null) {
                val fragment = if (isHsbcApp()) RatingNativeFragment() else RatingWebAppFragment()
                ratingFragment = fragment.apply {
                    // The child gets the sheet's own arguments, which is how BUNDLE_TRIGGER
                    // reaches the child's RatingSubscription.
                    arguments = this@RatingBottomSheet.arguments
                }

                childFragmentManager.beginTransaction()
                    .add(R.id.rating_content_holder, fragment, RATING_FRAGMENT_TAG)
                    .commit()
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.rating_sheet_layout, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // When the activity header title is null, the event uses "FeedbackFragment" as its screen
        // name.
        if (!ratingSubmitted && isHsbcApp()) {
            // requireActivity throws if the fragment is detached, and the cast fails unless the
            // host is a BaseActivity.
            val baseActivity = requireActivity() as BaseActivity
            ControlRegistry.getInstance().getOrCreateExecutionFilter().sendTelemetry(
                RatingsTelemetryHolder.createRatingEvent(
                    baseActivity.headerTitle ?: "FeedbackFragment",
                    RatingsTelemetryHolder.Companion.RatingTypes.DISMISS
                )
            )
        }
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference makes the next onViewCreated find the child again by tag.
        ratingFragment = null
        timer?.cancel()
        timer = null
    }

    fun dismissAfterRating() {
        ratingSubmitted = true
        dismiss()
    }

    @VisibleForTesting fun isHsbcApp() = AppType.hsbc()

    companion object {
        @VisibleForTesting const val RATING_FRAGMENT_TAG = "RATING_FRAGMENT_TAG"

        @VisibleForTesting const val RATING_BOTTOM_SHEET_TAG = "RATING_BOTTOM_SHEET"

        // argument key of the trigger
        const val BUNDLE_TRIGGER = "TRIGGER"

        // 130 days
        private const val MAX_SUPPRESS_TIME_MS = 130L * 24 * 60 * 60 * 1000

        // All four checks must pass. The window is 130 × 86,400,000 = 11,232,000,000 ms, so a
        // sheet last shown at T is blocked at exactly T + 11,232,000,000 and allowed one
        // millisecond later.
        fun shouldShowRating(curTimeMillis: Long): Boolean {
            return (
                !PersistentSettings.instance.isSuppressRatingWizard && curTimeMillis - PersistentSettings.instance.ratingWizardShowTime > MAX_SUPPRESS_TIME_MS &&
                    ConfigFlags.ratingAllowed() &&
                    FeaturesHelper.instance().ratingWizardEnabled()
                )
        }

        // Exposed as a static method so Java callers can use it without the Companion.
        @JvmStatic
        fun showIfNeeded(fragmentManager: FragmentManager, trigger: String?) {
            val curTime = System.currentTimeMillis()

            if (shouldShowRating(curTimeMillis = curTime)) {
                RatingBottomSheet().apply {
                    arguments = Bundle().apply {
                        putString(BUNDLE_TRIGGER, trigger)
                    }
                }.show(fragmentManager, RATING_BOTTOM_SHEET_TAG)

                // The time is stored only when the sheet is shown, so declined checks do not
                // restart the 130-day window.
                PersistentSettings.instance.ratingWizardShowTime = curTime
            }
        }
    }
}

/*
 * Native rating view with a question text, a dismiss control and a like button, backed by a
 * RatingSubscription that carries the trigger from the arguments. Liking sends the like through
 * the subscription, emits LIKE telemetry and then closes the parent through dismissAfterRating, so
 * the parent skips its DISMISS event. The dismiss control closes the sheet without marking a
 * submission.
 */
package atws.activity.rating2

import atws.app.R
import rating.RatingSubscription
import resources.ResourceStrings
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import control.ControlRegistry
import telemetry.RatingsTelemetryHolder

/**
 * Fragment for rating views.
 */
class RatingNativeFragment : BaseFragment<RatingSubscription>() {

    /**
     * Creating the subscription in onCreate means it already exists before any button can be
     * clicked.
     */
    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        // creates the subscription early
        getOrCreateSubscription2()
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_rating_content, container, false).apply {
            // The backslash stops Kotlin templating, so the text "${mobileTws}" is passed as a
            // literal argument to the resource string.
            requireViewById<TextView>(R.id.est).text = ResourceStrings.getString(R.string.RATING_QUESTION, "\${mobileTws}")

            requireViewById<View>(R.id.dismiss).setOnClickListener { dismissRatingSheet() }
            requireViewById<View>(R.id.btn_like).setOnClickListener { likeBtnClick() }
        }
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): RatingSubscription {
        return RatingSubscription(key).apply {
            updateTrigger(arguments?.getString(RatingBottomSheet.BUNDLE_TRIGGER))
        }
    }

    private fun likeBtnClick() {
        (getOrCreateSubscription2()).sendLike()
        val baseActivity = requireActivity() as BaseActivity
        ControlRegistry.getInstance().getOrCreateExecutionFilter().sendTelemetry(
            RatingsTelemetryHolder.createRatingEvent(
                baseActivity.headerTitle ?: "FeedbackFragment",
                RatingsTelemetryHolder.Companion.RatingTypes.LIKE
            )
        )
        dismissRatingSheet(ratingSubmitted = true)
    }

    /**
     * The cast requires RatingBottomSheet as parent; with the default false, the sheet closes as
     * unsubmitted and its onDismiss may send DISMISS telemetry.
     */
    fun dismissRatingSheet(ratingSubmitted: Boolean = false) {
        (parentFragment as RatingBottomSheet).apply {
            if (ratingSubmitted) {
                dismissAfterRating()
            } else {
                dismiss()
            }
        }
    }
}

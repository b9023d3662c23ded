/*
 * Web-driven rating view hosted in RatingBottomSheet that loads a RestApi_SSO web app backed by a
 * RatingSubscription carrying the trigger. Web events that carry a code, and back presses, make
 * the parent sheet cancelable, possibly before its 3-second timer does. Dismiss requests from the
 * web side close the parent with dismissAllowingStateLoss, which leaves the sheet's
 * ratingSubmitted flag false.
 */
package atws.activity.rating2

import atws.app.R
import rating.RatingSubscription
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import atws.activity.melneno.WebDrivenFragment
import atws.activity.melneno.WebDrivenFragmentHost
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.json.JSONException
import melneno.WebAppType

/**
 * Web app fragment for rating views.
 */
class RatingWebAppFragment : RestWebAppFragment<RatingSubscription>(), WebDrivenFragment.DismissCallback {

    override fun getLayoutId(): Int = R.layout.layout_web_app_fragment

    @Throws(JSONException::class)
    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        super.onCreateGuarded2(savedInstanceState)
        // A retained instance keeps the loaded web content across configuration changes.
        setRetainInstance(true)
    }

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO

    override fun onWebEvent(action: String?, code: Int?) {
        super.onWebEvent(action, code)
        // Events with only an action and a null code leave the sheet's cancelable state unchanged.
        if (code != null) {
            enableParentCancel()
        }
    }

    override fun onBackPressed(): Boolean {
        val handled = super.onBackPressed()
        enableParentCancel()
        return handled
    }

    /**
     * dismissAllowingStateLoss still closes the sheet when its state has already been saved; the
     * cast requires a BottomSheetDialogFragment parent.
     */
    override fun dismissParentSheet() {
        (parentFragment as BottomSheetDialogFragment).dismissAllowingStateLoss()
    }

    override fun getLogTag(): String = "RatingWebAppFragment"

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, context: WebAppContext?): RatingSubscription {
        return RatingSubscription(key).apply {
            updateTrigger(arguments?.getString(RatingBottomSheet.BUNDLE_TRIGGER))
        }
    }

    /**
     * Allows the parent bottom sheet to be cancelled.
     */
    @VisibleForTesting fun enableParentCancel() {
        (parentFragment as BottomSheetDialogFragment).setCancelable(true)
    }

    companion object
}

/*
 * Opens the sign-up web flow in a standalone Gen2 web view activity. Both start helpers build the
 * same intent, which carries a WebAppContext whose URL comes from LinksUtils for the given sign-up
 * type. The activity passes its intent extras to a TwsSignUpFragment as its arguments.
 */
package atws.activity.signup

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewActivity
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment
import atws.shared.util.LinksUtils
import atws.shared.web.WebAppContext

class TwsSignUpActivity : Gen2WebViewActivity() {
    override fun createMainFragment(): Gen2WebViewFragment = TwsSignUpFragment().apply { arguments = intent.extras }

    companion object {
        /**
         * Fire-and-forget start with no result returned.
         */
        @JvmStatic
        fun startSignup(activity: Activity, type: LinksUtils.TwsSignupType?) = activity.startActivity(createIntent(activity, type))

        /**
         * The result comes back to the fragment's onActivityResult under requestCode.
         */
        @JvmStatic
        fun startSignupForResult(fragment: Fragment, type: LinksUtils.TwsSignupType?, requestCode: Int) = fragment.startActivityForResult(createIntent(fragment.requireContext(), type), requestCode)

        /**
         * The type may be null and is passed unchanged to LinksUtils.getSignupUrl.
         */
        private fun createIntent(context: Context, type: LinksUtils.TwsSignupType?) =
            Intent(context, TwsSignUpActivity::class.java).apply {
                // The extra uses the same key under which the share bottom sheet stores its
                // WebAppContext argument.
                putExtra("atws.activity.webapp.url.data", WebAppContext().apply {
                    url(LinksUtils.getSignupUrl(type))
                    standalone(true)
                })
            }
    }
}

/*
 * Provides the sign-up fragment, which differs from Gen2WebViewFragment only by creating a
 * TwsSignUpSubscription from the key and the possibly null init data.
 */
package atws.activity.signup

import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import signup.TwsSignUpSubscription

class TwsSignUpFragment : Gen2WebViewFragment() {
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, initData: WebAppContext?): Gen2WebViewSubscription = TwsSignUpSubscription(key, initData)
}

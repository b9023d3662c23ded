/*
 * Shows the NEWS4_LIST REST web app. The fragment creates a nested subscription, and the
 * subscription builds its URL logic from its own raw init data. That logic binds the app name and
 * reports refresh enabled, with no pagination and no auto refresh.
 */
package atws.activity.melneno.restapiwebapp.news4

import android.os.Bundle
import atws.activity.melneno.WebDrivenHost
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import melneno.RestWebAppName
import melneno.WebAppType

class News4ListFragment : RestWebAppFragment<News4ListFragment.News4ListSubscription>() {

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        super.onCreateGuarded2(savedInstanceState)
        // Keeps the fragment, and so its subscription, across configuration changes.
        retainInstance = true
    }

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO_JSI

    fun showsTitleBar(): Boolean = true

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?): News4ListSubscription {
        // The context is passed through as is, including null.
        return News4ListSubscription(key, webAppContext)
    }

    class News4ListSubscription(key: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?) :
        RestWebAppSubscription(key, webAppContext) {
        /**
         * The URL logic is built from the subscription's raw init data, so it depends on whatever
         * context the subscription was created with.
         */
        override fun createUrlLogic(): RestWebAppUrlLogic = News4ListUrlLogic(this, rawInitData)

        class News4ListUrlLogic(webappSubscription: WebDrivenHost, initData: WebAppContext?) :
            RestWebAppInitLogic(webappSubscription, RestWebAppName.NEWS4_LIST, initData) {
            fun isRefreshEnabled(): Boolean = true

            override fun getLogicName(): String = "News4ListURLLogic"
            // The list loads as one page and refreshes only on request, never on a timer.
            fun isPaginated(): Boolean = false
            fun isAutoRefresh(): Boolean = false
        }

        override fun loggerName() = "NewsList4Subscription"
    }

    override fun getLogTag() = "News4ListFragment"
}

package atws.activity.melneno.restapiwebapp.news2

import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import newsapp.NewsLanguageSettingsSubscription

/**
 * Fragment for the news language settings web app that builds its subscription with a non-null web
 * app context.
 */
class NewsLanguageSettingsFragment : BaseNewsFragment<NewsLanguageSettingsSubscription>() {
    override fun getLogTag() = "NewsLanguageSettingsFragment"

    override fun getContentLayoutId(): Int = 2132084730

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, webAppContext: WebAppContext?): NewsLanguageSettingsSubscription {
        // A null context is replaced with a new empty WebAppContext, so the subscription never
        // receives null even when the launching intent carried no context.
        return NewsLanguageSettingsSubscription(key, webAppContext ?: WebAppContext())
    }
}

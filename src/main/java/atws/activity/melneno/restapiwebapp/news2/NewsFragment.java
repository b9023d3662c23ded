package atws.activity.melneno.restapiwebapp.news2;

import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import news.NewsSubscription;

/** The news screen (the impact app has its own). */
public class NewsFragment extends BaseNewsFragment<NewsSubscription> {
    @Override
    public NewsSubscription createSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        return new NewsSubscription(key, initData);
    }

    @Override
    public int getContentLayoutId() {
        return R.string.NEWS;
    }
}

package news;

import android.net.Uri;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news web app: the caller's page (a story) or the NEWS descriptor. The page says when it shows a story
 * ("detail_view" {on, title}) and when it goes full screen ("full_screen" {on}); links to other sites open
 * outside the app.
 */
public class NewsSubscription extends RestWebAppSubscription {
    private boolean m_detailView;
    private boolean m_fullScreen;
    private String m_newsTitle;

    public NewsSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        WebAppContext context = getRawInitData();
        if (context != null && context.getUrl() != null) {
            return new RestWebAppUrlLogic(context, this);
        }
        return new RestWebAppInitLogic(this, RestWebAppName.NEWS, context);
    }

    @Override
    public String handleAction(JSONObject message, String action) throws JSONException {
        JSONObject data = message.optJSONObject("data");
        if ("detail_view".equals(action)) {
            m_detailView = data != null && data.optBoolean("on");
            m_newsTitle = m_detailView ? data.optString("title", null) : null;
            refreshToolbar();
            return null;
        }
        if ("full_screen".equals(action)) {
            m_fullScreen = data != null && data.optBoolean("on");
            refreshToolbar();
            return null;
        }
        return super.handleAction(message, action);
    }

    public boolean isDetailView() {
        return m_detailView;
    }

    public boolean isFullScreen() {
        return m_fullScreen;
    }

    public String getNewsTitle() {
        return m_newsTitle;
    }

    /** A link to another site than the news page's opens outside the app. */
    public boolean shouldOpenExternally(String url) {
        String page = urlLogic != null ? urlLogic.loadingUrl() : null;
        String pageHost = page != null ? Uri.parse(page).getHost() : null;
        return pageHost != null && !pageHost.equals(Uri.parse(url).getHost());
    }
}

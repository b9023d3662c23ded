package marketsapp;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

import org.json.JSONException;
import org.json.JSONObject;

/** The markets web app: the MARKETS descriptor for the chosen account; the page names its current page ("page_title"). */
public class MarketsSubscription extends RestWebAppSubscription {
    private String m_pageTitle;

    public MarketsSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitLogic(this, RestWebAppName.MARKETS, getRawInitData());
    }

    @Override
    public String handleAction(JSONObject message, String action) throws JSONException {
        if ("page_title".equals(action)) {
            JSONObject data = message.optJSONObject("data");
            m_pageTitle = data != null ? data.optString("title", null) : null;
            refreshToolbar();
            return null;
        }
        return super.handleAction(message, action);
    }

    /** The title of the page the user is on (the settings page names itself), or null. */
    public String getPageTitle() {
        return m_pageTitle;
    }
}

package calendar;

import android.app.Activity;

import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import melneno.RestWebAppName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The calendar web app: the CALENDAR descriptor at the context's relative URL (search or simplified, for a
 * contract). The page reports its state: the contract it shows ("contract" {title}), whether it asks the user for
 * a contract ("select_contract" {on}) or searches inline ("inline_search" {on}); it asks the screen to search a
 * contract ("open_search") or to show an alert ("alert" {title, msg, conidex}).
 */
public class CalendarSubscription extends RestWebAppSubscription {
    private String m_contractTitle;
    private boolean m_selectContract;
    private boolean m_inlineSearch;

    public CalendarSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitLogic(this, RestWebAppName.CALENDAR, getWebAppContext());
    }

    /** The context the page is built from; a contract change goes into it before a reload. */
    public WebAppContext getWebAppContext() {
        return getInitData();
    }

    @Override
    public String handleAction(JSONObject message, String action) throws JSONException {
        JSONObject data = message.optJSONObject("data");
        CalendarCallbacks screen = getFragment() instanceof CalendarCallbacks ? (CalendarCallbacks) getFragment() : null;
        switch (action) {
            case "contract":
                m_contractTitle = data != null ? data.optString("title", null) : null;
                if (screen != null) {
                    screen.updateTitleOnUiThread();
                }
                return null;
            case "select_contract":
                m_selectContract = data != null && data.optBoolean("on");
                return null;
            case "inline_search":
                m_inlineSearch = data != null && data.optBoolean("on");
                return null;
            case "open_search":
                Activity activity = getActivity();
                if (screen != null && activity != null) {
                    runOnUi(() -> screen.handleActivityEvent(activity));
                }
                return null;
            case "alert":
                if (screen != null && data != null) {
                    String title = data.optString("title");
                    String msg = data.optString("msg");
                    long conidex = data.optLong("conidex");
                    runOnUi(() -> screen.showAlert(title, msg, conidex));
                }
                return null;
            default:
                return super.handleAction(message, action);
        }
    }

    public String getContractTitle() {
        return m_contractTitle;
    }

    public boolean isSelectContract() {
        return m_selectContract;
    }

    public boolean isInlineSearch() {
        return m_inlineSearch;
    }
}

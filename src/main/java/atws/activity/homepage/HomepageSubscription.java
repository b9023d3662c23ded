package atws.activity.homepage;

import atws.activity.crypto.IHomePageNavigationActivity;
import atws.activity.melneno.WebDrivenSubscription;
import atws.shared.activity.base.BaseSubscription;

import melneno.WebDrivenCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The homepage: a server-driven page (homepage.html) for the session's account. The page names the shortcut it
 * shows in its settings ("shortcut_title"); the app moves it to a section ("scroll_to").
 */
public class HomepageSubscription extends WebDrivenSubscription {
    private String m_shortcutTitle;

    public HomepageSubscription(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.HOMEPAGE;
    }

    @Override
    public String getHtmlFileName() {
        return "homepage.html";
    }

    @Override
    public String handleAction(JSONObject message, String action) throws JSONException {
        if ("shortcut_title".equals(action)) {
            JSONObject data = message.optJSONObject("data");
            m_shortcutTitle = data != null ? data.optString("title", null) : null;
            refreshToolbar();
            return null;
        }
        return super.handleAction(message, action);
    }

    public String getShortcutTitle() {
        return m_shortcutTitle;
    }

    public void navigateToSection(IHomePageNavigationActivity.HomepageSection section) {
        try {
            sendJsonToWebApp(new JSONObject().put("action", "scroll_to").put("data", new JSONObject().put("section", section.name().toLowerCase())));
        } catch (JSONException e) {
            logger().err(".navigateToSection " + e);
        }
    }
}

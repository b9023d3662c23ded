package webapp;

import org.json.JSONObject;

/**
 * The action a web page asks the app to confirm before it is left ({"code": the page's back action,
 * "message": its question}; see backaction.BackActionDialogs).
 */
public final class WebAppBackAction {
    private WebAppBackAction() {
    }

    /** Whether the page's data names a back action (its code). */
    public static boolean isBackAction(JSONObject data) {
        return data != null && data.optString("code", "").length() > 0;
    }
}

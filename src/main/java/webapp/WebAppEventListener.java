package webapp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the header a web page asks the app to show ("native_header": {"title", "nav": {"code","data","icon"},
 * "actions": [{"code","data","icon"}], "event": cancel|done|complete|error|back}) and tells what changed.
 */
public abstract class WebAppEventListener {

    public void parse(JSONObject header) {
        if (header == null) {
            return;
        }
        if (header.has("title")) {
            onTitleChanged(header.optString("title", null));
        }
        JSONObject nav = header.optJSONObject("nav");
        if (nav != null) {
            onNavIconAction(nav.optString("code"), nav.optString("data", null), nav.optString("icon", null));
            onEvent("native_header", "nav", nav.optString("icon", null));
        }
        JSONArray actions = header.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject a = actions.optJSONObject(i);
            if (a != null) {
                onActionRequested(a.optString("code"), a.optString("data", null), a.optString("icon", null));
            }
        }
        switch (header.optString("event")) {
            case "cancel": onCancelAction(); break;
            case "done": onDoneAction(); break;
            case "complete": onCompleteAction(); break;
            case "error": onErrorAction(); break;
            case "back": onBackAction(); break;
            default: break;
        }
    }

    /** Any event of the header: its kind, what it is about and its value. */
    public void onEvent(String webAppType, String subType, String value) {
    }

    public void onTitleChanged(String title) {
    }

    public void onNavIconAction(String actionCode, String data, String iconCode) {
    }

    public void onActionRequested(String actionCode, String data, String iconCode) {
    }

    public void onCancelAction() {
    }

    public void onDoneAction() {
    }

    public void onCompleteAction() {
    }

    public void onErrorAction() {
    }

    public void onBackAction() {
    }
}

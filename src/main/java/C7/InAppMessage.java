package C7;

import android.app.Activity;

import app.navigation.ServiceLocator;
import commands.BaseCommand;
import fix.message.ServerResponse;
import g8.InAppMessageListener;

import org.json.JSONObject;

/** An in-app message event from the server: its type (e.g. "RATING_WIZARD") and its payload. */
public class InAppMessage {
    /** The server's in-app message: JSON_PAYLOAD {"type", "payload"}. */
    public static final String TYPE = "IAM";

    /** The standing command (installed at login) that hands each in-app message to the screen in front. */
    public static final BaseCommand COMMAND = new BaseCommand() {
        @Override
        public String messageType() {
            return TYPE;
        }

        @Override
        public boolean isPersistent() {
            return true;
        }

        @Override
        public void onResponse(JSONObject json, ServerResponse response) {
            Activity activity = ServiceLocator.getTopActivity();
            if (json != null && activity instanceof InAppMessageListener) {
                InAppMessage message = new InAppMessage(json.optString("type"), json.optString("payload", null));
                activity.runOnUiThread(() -> ((InAppMessageListener) activity).onEventReceived(message));
            }
        }
    };

    private final String m_type;
    private final String m_payload;

    public InAppMessage(String type, String payload) {
        m_type = type;
        m_payload = payload;
    }

    public String getType() { return m_type; }

    public String getPayload() { return m_payload; }
}

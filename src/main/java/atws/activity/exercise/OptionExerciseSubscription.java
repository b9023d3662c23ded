/*
 * Drives the option-exercise web app. `startWebApp` starts the URL logic and registers a command
 * in the control registry, and `onUnsubscribe` undoes both. Incoming messages are read by their
 * type field "T" and payload "P". A handshake gets the user, account, locale and privacy mode.
 * Some payloads are passed through, and server and prompt actions are handled here, including a
 * request that closes the host activity.
 */
package atws.activity.exercise;

import android.app.Activity;

import atws.activity.melneno.WebDrivenSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppNamedLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.PersistentSettings;
import atws.shared.web.WebAppContext;

import common.StringUtils;

import control.ControlRegistry;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.BaseUrlBuilder;

import melneno.RestWebAppName;
import melneno.WebAppPayload;
import melneno.WebDrivenCommand;

public class OptionExerciseSubscription extends WebDrivenSubscription {
    /**
     * Context given by the fragment. It feeds only the bridge payload; `startWebApp` builds its
     * URL logic with a new empty context.
     */
    public WebAppContext webAppData;
    public RestWebAppUrlLogic urlLogic;
    /**
     * Held so that `onUnsubscribe` can unset exactly the command registered by the last
     * `startWebApp`.
     */
    public WebDrivenCommand command;

    public OptionExerciseSubscription(BaseSubscription.SubscriptionKey key, WebAppContext webAppData) {
        super(key);
        this.webAppData = webAppData;
    }

    @Override
    public WebAppPayload createWebAppBridge() {
        // Uses the init data passed in from the fragment arguments (its parameters).
        return new WebAppPayload(getVersion(), new JSONObject(webAppData.getExtraParams()));
    }

    @Override
    public void onUnsubscribe() {
        // Unset before the URL logic stops and before the superclass tears down.
        ControlRegistry.getInstance().unsetCommand(command);

        if (urlLogic != null) {
            urlLogic.stop();
        }

        super.onUnsubscribe();
    }

    public void sendUserInput(final JSONObject param) throws JSONException {
        final JSONObject data = new JSONObject();
        data.put("action", "user_input");
        data.put("data", param);
        sendToWebApp(data.toString());
    }

    @Override
    public void startWebApp() {
        // Clears the restart flag and stops any earlier URL logic, so a restart leaves only one
        // logic running.
        restartRequired.set(false);
        if (urlLogic != null) {
            urlLogic.stop();
        }

        RestWebAppNamedLogic urlLogic = new OptionExerciseWebAppLogic(RestWebAppName.OPTION_EXERCISE, new WebAppContext());
        urlLogic.start();
        this.urlLogic = urlLogic;

        onWebAppStarted();
        // The command is built after `onWebAppStarted` and registered with the option-exercise
        // command type.
        WebDrivenCommand command = new WebDrivenCommand(getCommandId(), getCommandListener(), getCommandType().type());
        ControlRegistry.getInstance().setCommand(command);
        this.command = command;
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.OPTION_EXERCISE;
    }

    @Override
    public String preProcessReceivedData(JSONObject json) {
        try {
            // The payload is read before the type, so a message without "P" fails here. The
            // exception is logged and null is returned.
            JSONObject message = json.getJSONObject("P");
            String type = json.getString("T");
            JSONObject data = new JSONObject();
            // Handshake: the reply wraps header and attribs under action "setAttribs".
            if ("HS".equals(type)) {
                JSONObject headerData = new JSONObject();
                headerData = addHeader(headerData);
                headerData = addAttribs(headerData);
                data.put("action", "setAttribs");
                data.put("data", headerData);
                return data.toString();
            } else if ("BT".equals(type)) {
                return message.toString();
            } else if ("PR".equals(type)) {
                String action = message.getString("action");
                JSONObject dataObject = message.getJSONObject("data");
                if (StringUtils.isEqual(action, "server")) {
                    String param = dataObject.optString("param");
                    // The web app asks to close the tool
                    if (param.equals("tws://closetool/")) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                            return null;
                        }
                    }
                    // Server requests other than close are dropped. A close request is also
                    // dropped when no activity is attached.
                    return null;
                } else if (StringUtils.isEqual(action, "prompt")) {
                    return serializePrompt(message);
                }
            }
        } catch (JSONException e) {
            getLogger().logMessage(e.getMessage(), true);
        }
        return null;
    }

    /** The handshake answer's header: who the page talks to (the user and the current account). */
    public JSONObject addHeader(JSONObject data) throws JSONException {
        JSONObject header = new JSONObject();
        header.put("user", ControlRegistry.getInstance().getUserName());
        // Sends a null account id when no current account is set.
        header.put("account", getCurrentAccount() != null ? getCurrentAccount().getId() : null);
        return data.put("header", header);
    }

    /** The handshake answer's attributes: the app's language and privacy mode. */
    public JSONObject addAttribs(JSONObject data) throws JSONException {
        JSONObject attribs = new JSONObject();
        attribs.put("locale", Locale.getDefault().toLanguageTag());
        attribs.put("privacyMode", PersistentSettings.instance.isPrivacyMode());
        return data.put("attribs", attribs);
    }

    public String serializePrompt(JSONObject params) {
        return params.toString();
    }

    public String getTitleSuffix() {
        return null;
    }

    @Override
    public String getLogTag() {
        return OptionExerciseSubscription.class.getSimpleName();
    }

    /**
     * Web app logic needing no back support, token or SSO. Its URL is the base URL with the
     * privacy-mode parameter appended.
     */
    public class OptionExerciseWebAppLogic extends RestWebAppInitLogic {
        public OptionExerciseWebAppLogic(RestWebAppName webapp, WebAppContext webAppContext) {
            super(OptionExerciseSubscription.this, webapp, webAppContext);
        }

        public boolean allowsBack() {
            return false;
        }

        public boolean requiresToken() {
            return false;
        }

        @Override
        public boolean requiresSso() {
            return false;
        }

        @Override
        public StringBuilder buildUrl(RestWebAppSsoParamsMgr.SsoParamsHolder params) throws RestWebAppUrlLogic.URLComposeException {
            StringBuilder sb = super.buildUrl(params);
            sb = BaseUrlBuilder.appendPrivacyMode(sb);
            return sb;
        }
    }
}

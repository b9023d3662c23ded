package atws.activity.exercise;

import android.app.Activity;

import atws.activity.melneno.WebAppRequestImpl;
import atws.activity.melneno.WebDrivenSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppNamedLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

import common.StringUtils;

import control.ControlRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.BaseUrlBuilder;

import melneno.RestWebAppName;
import melneno.WebAppRequest;
import melneno.WebDrivenCommand;

/**
 * Web-driven session for the option exercise web app. It owns the URL logic and the command it
 * registers with ControlRegistry.
 */
public class OptionExerciseSubscription extends WebDrivenSubscription {
    public WebAppContext webAppData;
    public RestWebAppUrlLogic urlLogic;
    public WebDrivenCommand command;

    public OptionExerciseSubscription(BaseSubscription.SubscriptionKey key, WebAppContext webAppData) {
        super(key);
        this.webAppData = webAppData;
    }

    @Override
    public WebAppRequest createRequest() {
        // Uses the init data passed in from the fragment arguments.
        return new WebAppRequestImpl(getWebContext(), null, webAppData.getInitData());
    }

    @Override
    public void onUnsubscribe() {
        // Undoes the registration made in startSession before the base teardown.
        ControlRegistry.getInstance().unsetCommand(command);

        if (urlLogic != null) {
            urlLogic.stop();
        }

        super.onUnsubscribe();
    }

    @Override
    public void sendUserInput(final JSONObject param) throws JSONException {
        // Wraps the input as {"action":"user_input","data":param}.
        final JSONObject data = new JSONObject();
        data.put("action", "user_input");
        data.put("data", param);
        sendText(data.toString());
    }

    @Override
    public void startSession() {
        // The previous URL logic is stopped first, so restarting a session never leaves two
        // running.
        active.set(false);
        if (urlLogic != null) {
            urlLogic.stop();
        }

        // This local shadows the field. The field is assigned only once start() has returned.
        RestWebAppNamedLogic urlLogic = new OptionExerciseWebAppLogic(RestWebAppName.OPTION_EXERCISE, new WebAppContext());
        urlLogic.start();
        this.urlLogic = urlLogic;

        loadWebApp();
        WebDrivenCommand command = new WebDrivenCommand(getUrl(), getParams(), getCommandType().type());
        ControlRegistry.getInstance().setCommand(command);
        this.command = command;
    }

    @Override
    public WebDrivenCommand.Type getCommandType() {
        return WebDrivenCommand.Type.OPTION_EXERCISE;
    }

    @Override
    public String handleMessage(JSONObject json) {
        try {
            // "P" is read before the type is checked. A message without it raises JSONException,
            // which is logged, and null is returned.
            JSONObject message = json.getJSONObject("P");
            String type = json.getString("T");
            JSONObject data = new JSONObject();
            // A handshake is answered with setAttribs carrying the header and the attributes.
            if ("HS".equals(type)) {
                JSONObject headerData = new JSONObject();
                headerData = addHeader(headerData);
                headerData = addAttribs(headerData);
                data.put("action", "setAttribs");
                data.put("data", headerData);
                return data.toString();
            } else if ("BT".equals(type)) {
                // This type is passed through unchanged.
                return message.toString();
            } else if ("PR".equals(type)) {
                String action = message.getString("action");
                JSONObject dataObject = message.getJSONObject("data");
                if (StringUtils.isEqual(action, "server")) {
                    // optString gives an empty string when "param" is absent, so the equals call
                    // below cannot hit null.
                    String param = dataObject.optString("param");
                    // The web app asks to close the tool
                    if (param.equals("tws://closetool/")) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                            return null;
                        }
                    }
                    // Server actions never produce a reply, whether or not the tool was closed.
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

    public String serializePrompt(JSONObject params) {
        return params.toString();
    }

    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public String getLogTag() {
        return OptionExerciseSubscription.class.getSimpleName();
    }

    /**
     * Init logic for this web app. Back navigation, token and SSO are off, and privacy mode is
     * appended to the URL parameters.
     */
    public class OptionExerciseWebAppLogic extends RestWebAppInitLogic {
        public OptionExerciseWebAppLogic(RestWebAppName webapp, WebAppContext webAppContext) {
            super(OptionExerciseSubscription.this, webapp, webAppContext);
        }

        @Override
        public boolean allowsBack() {
            return false;
        }

        @Override
        public boolean requiresToken() {
            return false;
        }

        @Override
        public boolean requiresSso() {
            return false;
        }

        @Override
        public StringBuilder buildParams(RestWebAppSsoParamsMgr.SsoParamsHolder params) throws RestWebAppUrlLogic.URLComposeException {
            StringBuilder sb = super.buildParams(params);
            sb = BaseUrlBuilder.appendPrivacyMode(sb);
            return sb;
        }
    }
}

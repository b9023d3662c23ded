/*
 * Subscription for the CES_and_RATING2 web app that supplies its URL logic and reacts to native
 * header commands. createUrlLogic builds a UserVoiceWebApp over an init context cached as
 * "userVoice". That logic appends a clientVersion parameter to the base URL and returns fixed
 * display options. processCommand sends a "native_header" command to m_callback on the UI thread.
 * There, the event value selects the left icon type and the toolbar's navigation drawable, and
 * isCloseIcon reports the result.
 */
package app.uservoice;

import atws.activity.melneno.WebDrivenSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription;
import atws.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.app.BuildInfo;
import atws.shared.ui.TwsToolbar;
import atws.shared.web.WebAppContext;

import webapp.WebAppEventListener;

import org.json.JSONObject;

import ssoserver.RestWebAppSsoParamsMgr;

import utils.AppSession;
import utils.BaseUrlBuilder;
import utils.Logger;

import melneno.RestWebAppName;

/**
 * This subscription handle only one type of web app: Ces_and_Rating2
 */
public class UserVoiceSubscription extends RestWebAppSubscription {
    /**
     * Null when the event value matches no code name; the toolbar then shows BACK and isCloseIcon
     * returns false.
     */
    public WebDrivenSubscription.LeftIconType m_leftIconType;

    public final WebAppEventListener m_callback = new WebAppEventListener() {
        @Override
        public void onEvent(String webAppType, String subType, String value) {
            super.onEvent(webAppType, subType, value);
            m_leftIconType = WebDrivenSubscription.LeftIconType.getByCodeName(value);
            // An unrecognized value falls back to the BACK drawable.
            setNavDrawable(m_leftIconType != null ? m_leftIconType.navDrawable() : TwsToolbar.NavDefaultDrawable.BACK);
            refreshToolbar();
        }
    };

    public UserVoiceSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    public class UserVoiceWebApp extends RestWebAppInitLogic {
        public UserVoiceWebApp(WebAppContext initData) {
            super(UserVoiceSubscription.this, RestWebAppName.CES_and_RATING2, initData);
        }

        @Override
        public StringBuilder buildUrl(RestWebAppSsoParamsMgr.SsoParamsHolder ssoHolder) throws RestWebAppUrlLogic.URLComposeException {
            StringBuilder url = super.buildUrl(ssoHolder);
            // A nightly build yields Android/Nightly/ followed by the session's version, and any
            // other build uses Prod in its place.
            String clientVersion = (BuildInfo.isNightly() ? "Nightly" : "Prod") + "/" + AppSession.getInstance().getVersion();
            BaseUrlBuilder.appendParam(url, "clientVersion", "Android/" + clientVersion);
            return url;
        }

        /**
         * These overrides return constants, so the options never vary with the init context or the
         * session.
         */
        public boolean isModal() {
            return true;
        }

        @Override
        public boolean supportsDarkMode() {
            return false;
        }

        public boolean cachesPage() {
            return false;
        }

        public boolean reloadsOnResume() {
            return false;
        }

        public boolean showsProgressBar() {
            return false;
        }

        @Override
        public boolean isAccountAware() {
            return false;
        }

        @Override
        public boolean isSessionAware() {
            return false;
        }

        public boolean usesNativeHeader() {
            return true;
        }

        public boolean closesOnBack() {
            return true;
        }
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        WebAppContext appContext = initData;
        // Missing init data is replaced with an empty context and a warning, so the cache name can
        // always be set.
        if (appContext == null) {
            getLogger().warn(".newLogicInstance no webapp init data. New one created");
            appContext = new WebAppContext();
        }
        // Sets the name on the passed context itself, so an existing initData is changed in place.
        appContext.setCacheName("userVoice");
        return new UserVoiceWebApp(appContext);
    }

    public boolean isCloseIcon() {
        return m_leftIconType == WebDrivenSubscription.LeftIconType.CLOSE;
    }

    @Override
    public String loggerName() {
        return "UserVoiceSubscription";
    }

    @Override
    public String processCommand(final JSONObject uri, String url) {
        // A URL that tryHandleUrl accepts ends processing; every path returns null.
        if (tryHandleUrl(url)) {
            return null;
        }
        // Only the "native_header" command is acted on; any other is ignored.
        if (Logger.areEqual("native_header", url)) {
            // Runs on the UI thread because the result changes the toolbar.
            runOnUi(() -> handleNativeHeader(uri));
        }
        return null;
    }

    private void handleNativeHeader(JSONObject headerData) {
        // Hands the header JSON to m_callback, whose onEvent override sets the icon and refreshes
        // the toolbar.
        m_callback.parse(headerData);
    }
}

package connection;

import account.Account;

import app.attrs.AppContext;
import app.attrs.LoginSubscription;

import atws.shared.app.BaseTwsPlatform;

import atws.shared.persistent.PersistentSettings;

import atws.shared.auth.token.OauthDhRestAPI;

import com.connection.auth2.XYZSessionTokenType;

import control.ControlRegistry;

import credentials.DhAuthCode;

import oauth.AuthParams;

import session.LoginSession;

import utils.CodecUtils;
import utils.Logger;
import utils.Services;

/**
 * Whose connection this is: the login session that the client connects with (set when a login
 * starts, dropped at logout), and the account that the server made current for it.
 */
public class ConnectionAccount {
    private volatile LoginSession m_session;

    /** What holds the tokens of this connection's login: its session (null before a login). */
    public LoginSession tokenHolder() {
        return m_session;
    }

    public LoginSession getLoginSession() {
        return m_session;
    }

    /** The user name, password or tokens and options that the current login connects with. */
    public login.Credentials getCredentials() {
        return login.LoginManager.getInstance().credentials;
    }

    /** The token the login goes on with is for the partner region picked on the login screen. */
    public void setLoginSession(LoginSession session) {
        m_session = session;
        com.connection.auth2.LoadedToken token = session != null && session.getTokenList() != null ? session.getTokenList().currentToken() : null;
        if (token != null) {
            token.setRegion(PersistentSettings.instance.getPartnerRegion());
        }
    }

    /** A session that can connect again: a user with a password or stored tokens. */
    public boolean canBeConnected() {
        LoginSession session = m_session;
        return session != null && !LoginSession.isFailed(session) && session.getUserName() != null
                && (session.getPassword() != null || session.getTokenList() != null);
    }

    /** The user's live/paper choice on the login screen, kept in the settings for the next (auto) login. */
    public PaperTradingPreference getPaperTradingPreference() {
        return PaperTradingPreference.INSTANCE;
    }

    public static final class PaperTradingPreference {
        static final PaperTradingPreference INSTANCE = new PaperTradingPreference();

        public boolean isEnabled() {
            PersistentSettings settings = PersistentSettings.instance;
            return settings != null && settings.isPaperTrading();
        }

        public void setEnabled(boolean paper) {
            PersistentSettings.instance.setPaperTrading(paper);
            login.LoginCoordinator.instance().onLoginTypeChanged();
        }
    }

    /**
     * An OAuth/DH sign-in whose authorization code came with the start (a sign-up that the user
     * authorized): the REST exchange (OauthDhRestAPI) turns the code into the session's shared key,
     * then the connection logs in as the user with that key (a Zenith token).
     */
    public void startZenithAuth(DhAuthCode authCode) {
        String authorizationId = Services.current().authorizationId();
        if (authorizationId == null) {
            Logger.logError("ConnectionAccount.startZenithAuth: no authorization in progress");
            return;
        }
        new OauthDhRestAPI(false, new OauthDhRestAPI.Callback() {
            @Override
            public void onAuthorizationReady(String authorizationUrl, String id) {
            }

            @Override
            public void onSessionEstablished(String encryptedSharedKeyHex, String encryptedUserId) {
                LoginSession session = login.LoginActLogic.createSession(CodecUtils.decryptWithMac(encryptedUserId),
                        CodecUtils.decryptWithMac(encryptedSharedKeyHex), XYZSessionTokenType.ZENITH_KEY,
                        PersistentSettings.instance.isPaperTrading());
                BaseTwsPlatform.post(() -> app.navigation.ServiceLocator.setAccountUser(session));
            }

            @Override
            public void onError(String error) {
                Logger.logError("ConnectionAccount.startZenithAuth: " + error);
                BaseTwsPlatform.post(() -> {
                    LoginSubscription login = AppContext.getInstance().getLoginSubscription();
                    login.onLoginFailed(error);
                    login.showPendingError();
                });
            }

            @Override
            public void onRequestStarted(OauthDhRestAPI.RequestType request) {
            }
        }).linkAuthorization(AuthParams.of(authCode), authorizationId);
    }

    public Account getAccount() {
        return ControlRegistry.getInstance().getAccount();
    }
}

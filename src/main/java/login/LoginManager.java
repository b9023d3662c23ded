package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.attrs.AppContext;
import app.navigation.ActivityDialogs;

import atws.activity.lorvavia.challenge.LorvaViaChallengeActivity;
import atws.app.TwsApp;

import atws.shared.app.BaseClient;
import atws.shared.app.SslCertificateController;
import atws.shared.persistent.SharedPersistentStorage;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.LoadedToken;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.SessionToken;
import com.connection.auth2.TokenStorage;
import com.connection.auth2.XYZSessionTokenType;
import com.connection.connect.BaseConnectLogic;
import com.connection.connect.ConnectListener;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionError;
import com.connection.connect.ConnectionInfo;

import control.ControlRegistry;

import credentials.CredentialsCallback;

import fix.message.ServerResponse;

import ibkeymodel.LorvaViaChangePinModel;

import session.LoginSession;

import utils.BigNumber;
import utils.Logger;

/**
 * Drives a login for the app: connects to the host of the host setting (BaseConnectLogic), sends
 * the login once connected, answers the server's challenge with the password, and reports the
 * session (or the server's refusal) to the form's callback on the main thread.
 */
public class LoginManager implements LoginHandler, ConnectListener {
    public static final LoginManager INSTANCE = new LoginManager();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile LoginSession session;
    public volatile CredentialsCallback callback;
    public volatile Credentials credentials;
    public volatile long lastLoginTime;
    /** The tokens the server issued with the last login, to log in with next time. */
    public volatile LoadedTokenDataList issuedTokens = new LoadedTokenDataList();
    public long requestId;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Connects and logs the session's user in; the callback gets the session or onFailure. */
    public void login(LoginSession loginSession, CredentialsCallback resultCallback) {
        ControlRegistry registry = ControlRegistry.getInstance();
        session = loginSession;
        callback = resultCallback;
        LorvaViaChangePinModel.onChallengeAnswered(null);
        credentials = new Credentials(loginSession.getUserName(), loginSession.getPassword(), loginSession.getTokenList(),
                loginSession.isPaperTrading() ? Credentials.PAPER : 0);
        registry.setLoginHandler(this);
        registry.setConnectionListener(this);
        registry.connect(BaseConnectLogic.instance().connectParams(ControlRegistry.CONNECT_TIMEOUT_MS));
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public boolean isLoginInProgress() {
        return callback != null;
    }

    @Override
    public void onConnected(long connectTime, boolean secure) {
        Credentials creds = credentials;
        if (creds != null) {
            ControlRegistry.getInstance().login(creds, ++requestId, false, false, null, true, false, null, null, false,
                    null, null, false);
        }
    }

    @Override
    public void onAuthMessage(AuthMessage message) {
        ControlRegistry.getInstance().sendMobileAuth(message);
    }

    @Override
    public void onAuthMessage(AuthMessage message, MobileAuthParams params) {
        if (message.responseType() == AuthMessage.RESPONSE_SECOND_FACTOR) {
            post(() -> openChallenge(message.challenge()));
            return;
        }
        Credentials creds = credentials;
        // a session without a password (an OAuth/DH sign-in) answers with its session token's key
        String secret = creds == null ? null : Logger.isEmpty(creds.secret()) && creds.hasSessionToken()
                ? creds.tokens().getSoftOrZenithToken().value() : creds.secret();
        if (secret == null) {
            Logger.error("LoginManager: challenge without a password to answer it");
            return;
        }
        ControlRegistry.getInstance().sendAuthResponse(message.challenge(), message.response(secret), null,
                message.responseType());
    }

    @Override
    public void onLoginSuccess(ServerResponse response) {
        final CredentialsCallback cb = callback;
        final LoginSession loggedIn = session;
        callback = null;
        lastLoginTime = System.currentTimeMillis();
        LorvaViaChangePinModel.onLoginAccepted();
        merchant.PreauthorizeModel.requestCards();
        BaseConnectLogic.instance().resetReconnect();
        if (cb != null) {
            post(() -> cb.onSuccess(loggedIn));
        }
    }

    @Override
    public void onTokensIssued(LoadedTokenDataList tokens) {
        issuedTokens = tokens != null ? tokens : new LoadedTokenDataList();
        LoadedToken permanent = tokens == null ? null : tokens.get(XYZSessionTokenType.PERM_TOKEN);
        if (permanent != null && permanent.data != null) {
            TokenStorage.storeToken(SessionToken.createPermanent(new BigNumber(1, permanent.data.getData())));
            BaseClient.getInstance().getSessionTokens().set(tokens);
            SharedPersistentStorage.instance().pstStorage.store(permanent);
        }
    }

    @Override
    public void onLoginFailed(Integer code, String text) {
        fail(text);
        ControlRegistry.getInstance().disconnect("login refused: " + text, false, false, false);
    }

    @Override
    public void onDisconnected(ConnectionError error, Connection connection) {
        if (error != null && callback != null) {
            fail(error.reason());
            ConnectionInfo info = connection != null ? connection.info() : null;
            if (error.code() == ConnectionError.UNTRUSTED_CERTIFICATE && info != null && info.certificate != null) {
                post(() -> checkTrust(info, error.reason()));
            }
        }
    }

    /** The server asks for a second factor: the challenge screen answers it (LorvaViaChallengeController). */
    public static void openChallenge(String challenge) {
        Activity current = ActivityDialogs.getCurrentActivity();
        Context context = current != null ? current : TwsApp.instance();
        Intent intent = new Intent(context, LorvaViaChallengeActivity.class).putExtra("atws.auth.challenge", challenge)
                .putExtra("atws.form.login.ro", current != null && current.getIntent().getBooleanExtra("atws.form.login.ro", false));
        if (current == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The server's certificate is not trusted: the login's processor checks it and asks the user to
     * trust it; accepted (by the user, or by itself where it auto-accepts), the login runs again.
     */
    public static void checkTrust(ConnectionInfo info, String message) {
        SslCertificateController trust = AppContext.getInstance().getLoginSubscription().getLoginProcessor();
        trust.checkCertificateTrust(info);
        if (trust.isCanProceed()) {
            return;
        }
        if (trust.isAutoAccept()) {
            trust.onCertificateAccepted("auto", info.host(), info.certificate);
        } else {
            trust.getProblemDialog().showProblem(info.host(), info.certificate, message);
        }
    }

    public final void fail(String text) {
        final CredentialsCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.getErrors().add(text);
            post(cb::onFailure);
        }
    }

    @Override
    public void onTimeout() {
        fail("no connection to the server");
    }

    @Override
    public void onForcedClose() {
        Logger.warning("LoginManager: the server closed the session");
    }

    @Override
    public void onMessage(String message) {
        Logger.log("LoginManager: server message " + message, true);
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void log(String message) {
        Logger.log(message, true);
    }

    @Override
    public void onRedirect(String target) {
        Logger.log("LoginManager: redirected to " + target, true);
        BaseConnectLogic.instance().redirectHost = target;
    }

    @Override
    public void onLoggedOut() {
        session = null;
        credentials = null;
        LoginSession.setCurrent(null);
    }

    @Override
    public void onSwitchToRwStopped() {
        fail("read-write access was not granted");
    }

    @Override
    public void cleanup() {
    }

    @Override
    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public boolean isSecureReconnectEnabled() {
        return false;
    }

    @Override
    public boolean isAutoReconnect() {
        return false;
    }

    @Override
    public boolean isReconnectAllowed() {
        return session != null;
    }

    @Override
    public boolean canRetryLogin() {
        return credentials != null;
    }

    @Override
    public boolean useTstToken() {
        return false;
    }

    @Override
    public XYZSessionTokenType tstTokenType() {
        return XYZSessionTokenType.TST_TOKEN;
    }

    @Override
    public boolean hasPermanentToken() {
        Credentials creds = credentials;
        return creds != null && creds.hasPermanentToken();
    }

    @Override
    public boolean hasStoredPermanentToken() {
        return issuedTokens.hasPermToken();
    }

    @Override
    public boolean hasTstToken() {
        Credentials creds = credentials;
        return creds != null && creds.hasTstToken();
    }

    @Override
    public LoadedTokenDataList loadTokens(LoadedTokenDataList.ReadTokensMode mode) {
        Credentials creds = credentials;
        return creds != null ? creds.tokens() : new LoadedTokenDataList();
    }
}

package control;

import com.connection.auth2.LoadedToken;
import com.connection.auth2.LoadedTokenDataList;
import com.connection.auth2.MobileAuthParams;

import fields.FieldDefs;

import fix.message.ServerMessage;
import fix.message.ServerResponse;

import login.Credentials;
import login.LoginCallback;
import login.LoginHandler;

/**
 * The callback of one ControlRegistry.login. On the server's success it marks the session logged
 * in, takes the user, session code, server time, accounts and allowed features from the
 * response (trading is on when the session's account may trade: enabled, not read-only), starts pinging at half the server's heartbeat interval, and hands the issued tokens
 * and the session to the login handler.
 * A refusal goes to the login handler with the server's code and text.
 */
public class ControlLoginCallback implements LoginCallback {
    public final ControlRegistry registry;
    public final Credentials credentials;
    public volatile MobileAuthParams authParams;
    public volatile boolean cancelled;

    public ControlLoginCallback(ControlRegistry registry, Credentials credentials) {
        this.registry = registry;
        this.credentials = credentials;
    }

    @Override
    public void setAuthParams(MobileAuthParams params) {
        authParams = params;
    }

    /** Sends the login's auth params again, so the server asks the second factor anew. */
    @Override
    public void changeDevice() {
        MobileAuthParams params = authParams;
        if (params != null) {
            registry.sendAuthParams(params);
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        registry.disconnect("login cancelled", false);
    }

    @Override
    public void onTokenReady() {
    }

    @Override
    public void onSuccess(Object result) {
        if (cancelled) {
            return;
        }
        ServerResponse response = (ServerResponse) result;
        ServerMessage message = response.getMessage();
        registry.userName = FieldDefs.USERNAME.get(message);
        registry.sessionCode = FieldDefs.SESSION_ID.get(message);
        registry.loginStatusCode = 0;
        registry.loggedIn = true;
        registry.sessionTracker.setMode(registry.readOnlyMode ? SessionTracker.READ_ONLY : SessionTracker.READ_WRITE);
        Long serverTime = FieldDefs.SERVER_TIME.get(message);
        if (serverTime != null) {
            registry.updateServerTimeDiff(serverTime);
        }
        registry.logger.log("Login done: user=" + registry.userName + " server build=" + FieldDefs.SERVER_BUILD.get(message), true);
        AllowedFeaturesHandler.onFeaturesUpdated(response);
        String accounts = FieldDefs.ACCOUNTS.get(message);
        if (accounts != null) {
            registry.parseAndUpdatePendingAccounts(accounts);
            registry.changeAccount(registry.getDefaultAccount(), false);
            registry.setTradingEnabled(account.Account.isEligible(registry.getDefaultAccount()));
        }
        Integer heartbeat = FieldDefs.HEARTBEAT_INTERVAL.get(message);
        if (heartbeat != null && heartbeat > 0) {
            registry.startPinging(heartbeat * 500L, heartbeat * 2000L, String.valueOf(registry.userName), true);
        }
        LoginHandler handler = registry.loginHandler;
        if (handler != null) {
            LoadedTokenDataList issued = new LoadedTokenDataList();
            for (Object text : message.getList(FieldDefs.ISSUED_TOKEN.tag())) {
                LoadedToken token = LoadedToken.fromWire(registry.userName, (String) text);
                if (token != null) {
                    issued.add(token);
                }
            }
            if (!issued.isEmpty()) {
                handler.onTokensIssued(issued);
            }
            handler.onLoginSuccess(response);
        }
    }

    @Override
    public void onError(String message) {
        onLoginRefused(null, message);
    }

    @Override
    public void onLoginRefused(Integer code, String message) {
        registry.loginStatusCode = code != null ? code : -1;
        LoginHandler handler = registry.loginHandler;
        if (handler != null && !cancelled) {
            handler.onLoginFailed(code, message);
        }
    }
}

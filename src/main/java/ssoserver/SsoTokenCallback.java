package ssoserver;

/** Gets an SSO token for another client of the session (e.g. the push service): the token and the gateway URL. */
public interface SsoTokenCallback {
    void onSuccess(String token, String url);

    void onError(String reason);
}

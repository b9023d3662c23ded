package login;

import com.connection.auth2.MobileAuthParams;

import utils.ResultCallback;

public interface LoginCallback extends ResultCallback {
    /** Ignores every answer (the callback of a logout). */
    LoginCallback NONE = new LoginCallback() {
        @Override
        public void onTokenReady() {
        }

        @Override
        public void onFail(String message) {
        }
    };

    void onTokenReady();

    /** The server refused the login, with its code (LoginErrorCode ids) and text. */
    default void onLoginRefused(Integer code, String text) {
        onError(text);
    }

    /** The auth params the login goes out with, set before it is sent. */
    default void setAuthParams(MobileAuthParams params) {
    }

    /** Asks the second factor again on another device. */
    default void changeDevice() {
    }

    /** Gives up the login in progress. */
    default void cancel() {
    }
}

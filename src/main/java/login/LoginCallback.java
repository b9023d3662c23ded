package login;

import utils.ResultCallback;

public interface LoginCallback extends ResultCallback {
    void onTokenReady();
}

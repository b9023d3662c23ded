package requests;

/** Told how a request to save settings ended: completed (with the server's error code, 0 for none) or failed. */
public interface RequestCallback {
    void onComplete(int errorCode);

    void onError(String errorMessage);
}

package utils;

/**
 * The answer to an asynchronous request: a result or an error text. An implementation overrides
 * the methods it needs (done hands on to onDone, then onSuccess, then onResult); the error methods hand on down the chain fail, onError, onFailure, onFail, so an
 * implementation of a later one also gets the earlier calls.
 */
public interface ResultCallback<T> {

    default void done(T result) {
        onDone(result);
    }

    default void onDone(T result) {
        onSuccess(result);
    }

    default void fail(String message) {
        onError(message);
    }

    default void onSuccess(T result) {
        onResult(result);
    }

    default void onResult(T result) {
    }

    default void onError(String message) {
        onFailure(message);
    }

    default void onFailure(String message) {
        onFail(message);
    }

    default void onFail(String message) {
        Logger.warning("Request failed: " + message);
    }
}

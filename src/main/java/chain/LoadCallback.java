package chain;

/** Hears the end of a load of an option chain's data: loaded, or why not. */
public interface LoadCallback {
    void onFail(String error);

    void onLoaded();
}

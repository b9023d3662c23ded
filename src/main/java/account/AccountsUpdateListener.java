package account;

/** An account listener that also hears when the session's account list changed. */
public interface AccountsUpdateListener {
    void onAccountsUpdated();
}

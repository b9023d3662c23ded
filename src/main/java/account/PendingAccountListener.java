package account;

/** An account listener that also hears of an account the server sent anew (its data changed). */
public interface PendingAccountListener {
    void onPendingAccount(Account account);
}

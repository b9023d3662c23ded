package orders;

/**
 * Hears an account's data: its values (onAccountData, also named onAccountDataChanged) and a
 * failed request (onError, also named onAccountEvent). Override either name.
 */
public interface AccountDataCallback {
    default void onAccountData(AccountRelatedData data) {
        onAccountDataChanged(data);
    }

    default void onAccountDataChanged(AccountRelatedData data) {
    }

    default void onError(String error) {
        onAccountEvent(error);
    }

    default void onAccountEvent(String event) {
    }
}

package account;

import payloads.AccountChangeResult;

/** Hears how an account change request ended. */
public interface AccountChangeCallback {
    void onFail(String message);

    void onChanged(AccountChangeResult result);
}

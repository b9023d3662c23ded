package callbacks;

import ibkeymodel.AccountInfo;

/**
 * Hears the answer to an IB Key model's request.
 */
public interface IbKeyCallbacks {
    void onAccountInfo(AccountInfo.Result result);
}

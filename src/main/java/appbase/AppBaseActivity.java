package appbase;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;

/** The base of the contract search and select screens: one contract query subscription per request. */
public abstract class AppBaseActivity extends BaseActivity {

    /** The key of the contract query subscription of a request. */
    public static BaseSubscription.SubscriptionKey queryContractKey(int reqId) {
        return new BaseSubscription.SubscriptionKey(AppBaseActivity.class.getName(), reqId);
    }
}

package appbase;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;

/** The base of the contract search and select screens: one contract query subscription per request. */
public abstract class AppBaseActivity extends BaseActivity {

    /** The key of the contract query subscription of a request. */
    public static BaseSubscription.SubscriptionKey queryContractKey(int reqId) {
        return new BaseSubscription.SubscriptionKey(AppBaseActivity.class.getName(), reqId);
    }

    /** Shows or hides the screen's type-ahead progress while a search runs; a screen without one (this base) shows nothing. */
    public void setTypeAheadLoadingVisible(boolean visible) {
    }

    /** Puts the text in the screen's search field; a screen without one (this base) ignores it. */
    public void setSearchText(String text) {
    }
}

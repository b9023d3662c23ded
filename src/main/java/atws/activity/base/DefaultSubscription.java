/*
 * A subscription that passes its key and true to BaseSubscription and leaves its subscribe,
 * unsubscribe, activity bind and unbind hooks empty.
 */
package atws.activity.base;

import android.app.Activity;

import atws.shared.activity.base.BaseSubscription;

public class DefaultSubscription extends BaseSubscription {

    public DefaultSubscription(BaseSubscription.SubscriptionKey key) {
        super(key, true);
    }

    @Override
    public void onSubscribe() {

    }

    @Override
    public void onUnsubscribe() {

    }

    @Override
    public void onActivityBound(Activity activity) {

    }

    @Override
    public void onActivityUnbound(Activity activity) {

    }
}

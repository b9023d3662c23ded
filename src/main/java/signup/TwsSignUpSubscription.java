package signup;

import atws.activity.melneno.restapiwebapp.am.Gen2WebViewSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

/** The sign-up page (a standalone Gen2 page: it opens login, paper or the home screen when done). */
public class TwsSignUpSubscription extends Gen2WebViewSubscription {
    public TwsSignUpSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }
}

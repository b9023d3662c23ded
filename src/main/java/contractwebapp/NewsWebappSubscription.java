package contractwebapp;

import app.webapp.WebAppSubscription;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.web.WebAppContext;

/**
 * The news page of a contract (the contract details' news section): a web app page whose context carries the
 * contract, so its URL names the contract's conid and exchange.
 */
public class NewsWebappSubscription extends WebAppSubscription {
    public NewsWebappSubscription(BaseSubscription.SubscriptionKey key, WebAppContext initData) {
        super(key, initData);
    }

    /** The contract of the page ("conid@exchange"), or null while none is set. */
    public String getConidExchange() {
        WebAppContext context = getRawInitData();
        return context != null ? context.getConidExchange() : null;
    }

    /** Sets the contract of the page; the next load of the page uses it. */
    public void setConidExchange(String conidExchange) {
        WebAppContext context = getRawInitData();
        if (context != null) {
            context.setConidExchange(conidExchange);
        }
    }
}

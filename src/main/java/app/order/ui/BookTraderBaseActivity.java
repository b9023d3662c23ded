/*
 * Adapts one book trader controller to the subscription lifecycle. The constructor builds a single
 * BookTraderController with this object as its first two arguments, and most BookTraderContext
 * methods forward to that controller or its model. Subscribing starts the model's subscription and
 * registers this helper with SubscriptionManager, while unsubscribing only stops the model.
 * Attaching an activity or a fragment reruns a dark-theme check and recreates the book trader
 * views on the first check or whenever the result changes.
 */
package app.order.ui;

import app.attrs.SubscriptionManager;

import android.app.Activity;
import android.content.Context;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.booktrader.BookTraderContext;
import atws.shared.activity.booktrader.BookTraderController;
import atws.shared.activity.booktrader.BookTraderModel;
import atws.shared.util.ThemeUtil;

import orders.OrderRulesResponse;

public abstract class BookTraderBaseActivity extends ActionHelper implements BookTraderContext {

    /**
     * Last result of ThemeUtil.isDarkTheme seen on attach. It stays null until the first attach
     * with a non-null context, so that attach always recreates the views.
     */
    public Boolean tabletMode = null;
    public final BookTraderController bookTrader;

    public BookTraderBaseActivity(BaseSubscription.SubscriptionKey subscriptionKey, String screenNameForLogging) {
        super(subscriptionKey);

        // bookTrader is final, so every forwarding method below reaches this same controller and
        // its model.
        bookTrader = new BookTraderController(this, this, screenNameForLogging);
    }

    @Override
    public ActionHelper asBaseSubscription() {
        return this;
    }

    @Override
    public void subscribeBookTrader() {
        logger().log(".onSubscribe", true);
        bookTrader.getModel().subscribe();
        SubscriptionManager.addSubscription(this);
    }

    @Override
    public void unsubscribeBookTrader() {
        logger().log(".onUnsubscribe", true);
        bookTrader.getModel().unsubscribe();
    }

    @Override
    public void attachActivity(Activity activity) {
        // The cast means any activity passed here must be a BaseActivity, or a ClassCastException
        // is thrown before the theme check runs.
        attachBaseActivity((BaseActivity) activity);
    }

    @Override
    public void attachFragment(ActivityCallbacks callbacks) {
        super.attachFragment(callbacks);
        Context context = callbacks.getHostFragment().getContext();
        if (context != null) {
            boolean newTabletMode = ThemeUtil.isDarkTheme(context);
            // Example: the first attach in dark theme sees null and recreates. A later attach that
            // is still dark skips. A switch to light recreates again and stores false.
            if (tabletMode == null || newTabletMode != tabletMode) {
                recreateViews(); // force re-creating book trader views
                tabletMode = newTabletMode;
            }
        }
    }

    /**
     * Starts order entry.
     */
    public void startBookTrader() {
        bookTrader.getModel().start();
    }

    public void attachBaseActivity(BaseActivity baseActivity) {
        // super.attachActivity runs even when baseActivity is null. The theme check is then
        // skipped and tabletMode keeps its previous value.
        super.attachActivity(baseActivity);
        if (baseActivity != null) {
            boolean newTabletMode = ThemeUtil.isDarkTheme(baseActivity);
            if (tabletMode == null || newTabletMode != tabletMode) {
                recreateViews(); // force re-creating book trader views
                tabletMode = newTabletMode;
            }
        }
    }

    @Override
    public void setContractId(long conId) {
        bookTrader.setConid(conId);
    }

    /**
     * Stops order entry.
     */
    public void stopBookTrader() {
        bookTrader.getModel().stop();
    }

    @Override
    public long getContractId() {
        return bookTrader.getConid();
    }

    @Override
    public Runnable getRefreshTask() {
        return refreshTask;
    }

    @Override
    public ActionHelper.DataHelper getDataHelper() {
        return bookTrader.getDataHelper();
    }

    @Override
    public BookTraderModel getBookTraderModel() {
        return bookTrader.getModel();
    }

    @Override
    public BookTraderController.BookTraderView getBookTraderView() {
        return bookTrader.getView();
    }

    public OrderRulesResponse getOrderRules() {
        // Read through the model's order params on each call, so it reflects the model's current
        // rules.
        return bookTrader.getModel().getOrderParams().getOrderRules();
    }

    @Override
    public ActionHelper.ReloadFlag getPresenter() {
        return bookTrader.getReloadFlag();
    }

}

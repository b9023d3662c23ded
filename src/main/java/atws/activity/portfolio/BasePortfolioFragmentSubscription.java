/*
 * Ties a portfolio table source to a screen subscription. Subscribing starts the source,
 * re-applies the loading guard and asks ChangeNotifier for changes; unsubscribing or unbinding the
 * fragment stops the source. The constructor registers the subscription with SubscriptionManager
 * before storing the source. One shared LoadingGuard, whose callback finishes the host activity,
 * is also handed out as the menu config. Attached and detached fragments are cast to
 * BasePortfolioFragment and told about the subscription before the base class sees them.
 */
package atws.activity.portfolio;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseActivityScreen;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.SharedActionHost;

import changes.ChangeNotifier;

import app.contract.ContractDetailsOpener;

import java.util.List;

import portfolio.Position;

import app.attrs.SubscriptionManager;

public abstract class BasePortfolioFragmentSubscription extends BaseActivityScreen implements PortfolioController {
    /**
     * Can be swapped through setPortfolioSource; each subscribe, unsubscribe and unbind acts on
     * whichever source is current at that moment.
     */
    public PortfolioTableBase portfolioSource;
    public PortfolioWebFragment webFragment;


    public BasePortfolioFragmentSubscription(PortfolioTableBase portfolioContext, BaseSubscription.SubscriptionKey subscriptionKey) {
        super(subscriptionKey);
        SubscriptionManager.addSubscription(this);
        portfolioSource = portfolioContext;
    }

    @Override
    public ActionHelper.LoadingGuard getMenuConfig() {
        return loadingGuard;
    }

    /**
     * Built with true and finishActivity as its callback; reload applies it on every subscribe and
     * unsubscribe.
     */
    public final ActionHelper.LoadingGuard loadingGuard = new ActionHelper.LoadingGuard(true, this::finishActivity);

    private void finishActivity() {
        // The activity may already be gone, in which case nothing is finished.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onActivityAttached(Activity act) {}

    @Override
    public void onActivityDetached(Activity act) {}

    @Override
    public void onFragmentAttached(ActivityCallbacks bindedFragment) {
        ((BasePortfolioFragment) bindedFragment).onSubscriptionAttached();
        super.onFragmentAttached(bindedFragment);
    }

    @Override
    public void onFragmentDetached(ActivityCallbacks bindedFragment) {
        ((BasePortfolioFragment) bindedFragment).onSubscriptionDetached();
        super.onFragmentDetached(bindedFragment);
    }

    @Override
    public void onSubscribeStart() {
        // Order is source first, then the guard, then the change request, with the base class
        // last.
        portfolioSource.subscribe();
        reload();
        getLogger().log(".onSubscribe", true);

        ChangeNotifier.INSTANCE.request(new ChangeNotifier.Callback() {
            @Override
            public void onFail(String message) {
            }

            @Override
            public void onDone(Object data) {
                onChanges((List)data);
            }

            public void onChanges(List changes) {
            }
        }
        );

        super.onSubscribeStart();
    }

    @Override
    public void resubscribe() {
        ActivityCallbacks callbacks = getBoundFragment();
        // With no bound fragment, or when that fragment has no host activity, the request is
        // marked ignored before the base resubscribe runs; the base call still happens in every
        // case.
        if (callbacks == null) {
            getLogger().log(
                "BasePortfolioFragmentSubscription.resubscribe: ignoreSubscribeRequest since no bound fragment",
                true
            );
            ignoreSubscribeRequest();
        } else if (callbacks.getHostActivity() == null) {
            getLogger().log(
                "BasePortfolioFragmentSubscription.resubscribe: ignoreSubscribeRequest since fragment is not active",
                true
            );
            ignoreSubscribeRequest();
        }
        super.resubscribe();
    }

    @Override
    public void onUnsubscribeEnd() {
        super.onUnsubscribeEnd();
        // The source stops after the base unsubscribe, and the web fragment reference is dropped
        // so it is not kept past unsubscription.
        portfolioSource.unsubscribe();
        webFragment = null;
        reload();
        getLogger().log(".onUnsubscribe", true);
    }

    @Override
    public void onFragmentUnbound(ActivityCallbacks fragment) {
        // Unbinding a fragment stops the source before the base class handles the unbind.
        portfolioSource.unsubscribe();
        super.onFragmentUnbound(fragment);
    }


    @Override
    public void reload() {
        applyLoadingGuard(loadingGuard);
    }

    @Override
    public SharedActionHost getActivityHandle() {
        return (SharedActionHost)getCachedActivityHandle();
    }

    // Used to switch between portfolio action buttons
    public PortfolioTableBase getPortfolioSource() {
        return portfolioSource;
    }

    public void setPortfolioSource(PortfolioTableBase newSource) {
        portfolioSource = newSource;
    }

    public void openContractDetails(Position leg, Runnable onCloseAction) {
        Activity activity = getActivity();
        // Contract details need a FragmentActivity; any other activity, including null, only logs
        // an error.
        if (activity instanceof FragmentActivity) {
            new ContractDetailsOpener().open(
                new ActionHelper.DialogOptions(), (FragmentActivity)activity, leg, onCloseAction);
        } else {
            getLogger().err(".openContractDetails can't open contract details. Activity is not instance of FragmentActivity. Activity: " + activity);
        }
    }

    public PortfolioWebFragment getWebFragment() {
        return webFragment;
    }

    public void setWebFragment(PortfolioWebFragment webFragment) {
        this.webFragment = webFragment;
    }
}

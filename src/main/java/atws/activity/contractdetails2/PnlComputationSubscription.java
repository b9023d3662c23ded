/*
 * Requests a profit-and-loss computation for one symbol, exchange and trading class, and drives
 * the attached bottom-sheet fragment through two load states. Subscribing enters the loading
 * state, which shows progress, and then sends the request through the control registry. A response
 * stores its criteria in pnlData and enters the result state, which passes the items to the
 * fragment. A failure clears the current state and shows the failure text, or a generic loading
 * error when there is none. Every fragment lookup is null-checked because no fragment may be
 * attached.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import contract.CacheInvalidator;
import contract.CriteriaFlowItem;
import contract.RequestFactory;
import contract.ResponseCallback;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;

import control.ControlRegistry;

import fix.message.FixMessage;

import resources.ResourceStrings;

import utils.Logger;

/**
 * Subscription to request computation of Profit n Loss calculation.
 */
public class PnlComputationSubscription extends ActionHelper {

    public final String symbol;
    public final String exchangeName;
    public final String tradingClass;
    public CriteriaFlowItem pnlData;
    /**
     * Both handlers are inner classes that read this subscription's fragment and pnlData.
     */
    public final LoadState loadingHandler = new PnlLoadingHandler();
    public final LoadState resultHandler = new PnlResultHandler();

    public PnlComputationSubscription(BaseSubscription.SubscriptionKey key, String symbol, String exchangeName, String tradingClass) {
        super(key);
        this.symbol = symbol;
        this.exchangeName = exchangeName;
        this.tradingClass = tradingClass;
    }

    @Override
    public void onUnsubscribe() {
    }

    @Override
    public void onSubscribe() {
        // Each subscribe sends a new request using the values fixed at construction; onUnsubscribe
        // does nothing, so no request is cancelled.
        requestPnlComputation(symbol, exchangeName, tradingClass);
    }

    @Override
    public void onStateChanged(ActivityCallbacks activity) {
        // If a response has arrived and the result state is current, the result is pushed to
        // the newly attached fragment without changing state.
        if (getCurrentState() == resultHandler && pnlData != null) {
            // Re-entering the result handler pushes the stored items to the newly attached
            // fragment.
            resultHandler.onEnter();
        }
    }

    /**
     * @return fragment associated with the subscription.
     */
    @Override
    public PnLComputationBottomSheetFragment getFragment() {
        return (PnLComputationBottomSheetFragment) super.getFragment();
    }

    /**
     * Sends request of Profit n Loss computation
     */
    public final void requestPnlComputation(String symbol, String exchangeName, String tradingClass) {
        // Entering the loading state before sending makes the progress indicator visible while the
        // request is in flight.
        loadingHandler.enter();

        FixMessage requestMessage = RequestFactory.createPnlRequest(exchangeName, symbol, tradingClass);
        CacheInvalidator callback = new CacheInvalidator(new ResponseCallback() {
            @Override
            public void onResponse(CriteriaFlowItem criteria) {
                pnlData = criteria;
                resultHandler.enter();
            }

            @Override
            public void onFail(String failedRequestMessage) {
                Logger.error("Pnl computation request fail: " + failedRequestMessage);
                // Clearing the state instead of entering a handler means a later onStateChanged
                // has no result to replay.
                setCurrentState(null);
                PnLComputationBottomSheetFragment fragment = getFragment();
                if (fragment != null) {
                    // A null failure message falls back to the generic ERROR_LOADING_DATA string.
                    fragment.showErrorMessage(failedRequestMessage == null ? ResourceStrings.getString(R.string.ERROR_LOADING_DATA) : failedRequestMessage);
                }            }
        });
        ControlRegistry.getInstance().sendMessage(requestMessage, callback);
    }

    /**
     * Displays progress bar
     */
    public class PnlLoadingHandler extends LoadState {

        @Override
        public void onEnter() {
            showLoading(true);
        }

        @Override
        public boolean isAlwaysVisible() {
            return true;
        }

        @Override
        public void onExit() {
            showLoading(false);
        }

        /**
         * Both onEnter and onExit go through here, so the fragment's loading flag changes only
         * when a fragment is attached.
         */
        public final void showLoading(boolean visible) {
            PnLComputationBottomSheetFragment fragment = getFragment();
            if (fragment != null) {
                fragment.setLoading(visible);
            }
        }

        @Override
        public void onReset() {
        }
    }

    /**
     * Display data.
     */
    public class PnlResultHandler extends LoadState {

        @Override
        public void onEnter() {
            PnLComputationBottomSheetFragment fragment = getFragment();
            if (fragment != null) {
                // pnlData is assigned in onResponse just before this state is entered, so it is
                // set on that path.
                fragment.updateItems(pnlData.getItems());
            }
        }

        @Override
        public void onReset() {
        }

        @Override
        public boolean isAlwaysVisible() {
            return true;
        }

        @Override
        public void onExit() {
        }
    }
}

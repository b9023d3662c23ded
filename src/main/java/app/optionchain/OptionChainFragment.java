/*
 * Adapts the option chain screen to the ChainSubscription interface by handing nearly every call
 * to one OptionChainSubscriptionLogic, built in the constructor around this object and an
 * OptionChainHost for the activity. Lifecycle calls follow the same path: onAttach and onBind
 * narrow the activity to OptionChainActivity, and onBind also replaces the logic's host. The
 * anonymous logic subclass adds two behaviours: performance messages go to PerfLogger, and chosen
 * contracts are either returned to a waiting selection callback or offered for adding to
 * watchlists.
 */
package app.optionchain;

import market.TickerField;
import app.contract.SecurityType;

import app.navigation.ServiceLocator;

import records.RecordCallback;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import atws.activity.combo.OptionChainActivity;
import atws.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.combo.ChainSubscription;
import atws.shared.activity.combo.OptionChainRow;
import atws.shared.activity.combo.OptionChainSubscriptionLogic;

import chain.ChainRequest;
import chain.ChainSettings;

import control.Record;

import contractdetails.ContractDetailsData;
import contract.ContractSelectCallback;

import quotes.OptionQuote;
import quotes.QuoteGroup;

import utils.StringList;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class OptionChainFragment extends ActionHelper implements ChainSubscription {

    public final OptionChainSubscriptionLogic subscriptionLogic;

    /**
     * The activity's subscription key goes to the ActionHelper base before the logic is made, and
     * the logic receives this object as its subscription.
     */
    public OptionChainFragment(OptionChainActivity activity, String symbol, String conid, String displayName, Record initialData) {
        super(activity.getSubscriptionKey());
        subscriptionLogic = new OptionChainSubscriptionLogic(this, new OptionChainHost(activity), symbol, conid, displayName, initialData) {

            // Messages are logged only while PerfLogger.enabled is set.
            @Override
            public void logPerformance(String message) {
                PerfLogger.logIfEnabled(message);
            }

            // Replaces the logic's selected contracts with those in dataArr, in order, then
            // decides where they go. In selection mode with a callback registered under the
            // intent's counter extra, a single contract goes to onContractSelected and any other
            // count, including none, goes to onContractsSelected, after which the activity
            // finishes with RESULT_OK. Otherwise the contracts are shown in the add-to-watchlists
            // sheet.
            @Override
            public void onContractsSelected(ContractDetailsData[] dataArr) {
                selectedContracts.clear();
                for (int i = 0; i < dataArr.length; i++) {
                    selectedContracts.add(dataArr[i].getContract());
                }

                // This activity comes from the logic's subscription, while the sheet uses this
                // fragment's own getActivity; nothing is shown when either one is null.
                Activity activity = subscription.getActivity();

                if (activity != null && host.isSelectionMode()) {
                    // Without the extra, the default -1 is passed to getSelectCallback like any
                    // other counter.
                    int counter = activity.getIntent().getIntExtra("atws.intent.counter", -1);
                    ContractSelectCallback callback = ServiceLocator.getInstance().getSelectCallback(counter);
                    if (callback != null) {
                        if (dataArr.length == 1) {
                            callback.onContractSelected(dataArr[0]);
                        } else {
                            callback.onContractsSelected(dataArr);
                        }
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        FragmentActivity activity1 = OptionChainFragment.this.getActivity();
                        if (activity1 == null) {
                            return;
                        }
                        // The raw List holds each entry's contract, in array order, for the sheet.
                        List contracts = Arrays.stream(dataArr)
                                .map(ContractDetailsData::getContract)
                                .collect(Collectors.toList());
                        AddToWatchlistsBottomSheetDialogFragment.Companion.show(contracts, activity1.getSupportFragmentManager());
                    }
                } else if (activity != null) {
                    FragmentActivity activity1 = OptionChainFragment.this.getActivity();
                    if (activity1 == null) {
                        return;
                    }
                    List contracts = Arrays.stream(dataArr)
                            .map(ContractDetailsData::getContract)
                            .collect(Collectors.toList());
                    AddToWatchlistsBottomSheetDialogFragment.Companion.show(contracts, activity1.getSupportFragmentManager());
                }
            }
        };
    }

    /**
     * Throws ClassCastException if the activity is not an OptionChainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        attachActivity((OptionChainActivity) activity);
    }

    @Override
    public void onBind(Activity activity) {
      bindActivity((OptionChainActivity) activity);
    }

    /**
     * Narrows the base activity to OptionChainActivity with an unchecked cast.
     */
    @Override
    public OptionChainActivity getActivity() {
        return (OptionChainActivity) super.getActivity();
    }

    /**
     * The base cleanup runs before the logic's own cleanup.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        subscriptionLogic.cleanup();
    }

    public void pause() {
        subscriptionLogic.pause();
    }

    public String getStatus() {
        return subscriptionLogic.getStatus();
    }

    @Override
    public OptionChainRow getSelectedRow() {
        return subscriptionLogic.getSelectedRow();
    }

    public void resume() {
        subscriptionLogic.resume();
    }

    @Override
    public boolean isFuturesOption() {
        // Compares the logic's security type string with the futures option constant's toString; a
        // null security type throws NullPointerException.
        return subscriptionLogic.getSecurityType().equals(SecurityType.FUTURES_OPTION.toString());
    }

    @Override
    public boolean canHandle(String action) {
        return subscriptionLogic.canHandle(action);
    }

    public boolean isSubscribed(String symbol) {
        return subscriptionLogic.isSubscribed(symbol);
    }

    /**
     * Always passes false to the logic, so callers cannot choose the other mode here.
     */
    public void unsubscribe() {
        subscriptionLogic.unsubscribe(false);
    }

    @Override
    public QuoteGroup getQuoteGroup() {
        return subscriptionLogic.getQuoteGroup();
    }

    public void reconnect() {
        subscriptionLogic.reconnect();
    }

    public void refresh() {
        subscriptionLogic.refresh();
    }

    @Override
    public void setSilent(boolean silent) {
        subscriptionLogic.setSilent(silent);
    }

    /**
     * Attaching keeps the current host; only bindActivity replaces it.
     */
    public void attachActivity(OptionChainActivity activity) {
        subscriptionLogic.attach(activity);
    }

    /**
     * The host is replaced before bind, so the logic reaches the newly bound activity through a
     * host that wraps it rather than the one given at construction.
     */
    public void bindActivity(OptionChainActivity activity) {
        subscriptionLogic.setHost(new OptionChainHost(activity));
        subscriptionLogic.bind(activity);
    }

    @Override
    public boolean isActive() {
        return subscriptionLogic.isActive();
    }

    @Override
    public RecordCallback getRecordCallback() {
        return subscriptionLogic.getRecordCallback();
    }

    @Override
    public OptionChainSubscriptionLogic.OnFailAction getOnFailAction() {
        return subscriptionLogic.getOnFailAction();
    }

    @Override
    public RecordCallback getSecondaryRecordCallback() {
        return subscriptionLogic.getSecondaryRecordCallback();
    }

    @Override
    public void requestChain(ChainRequest request) {
        subscriptionLogic.requestChain(request);
    }

    @Override
    public void updateChain(ChainRequest request, StringList stringList) {
        subscriptionLogic.updateChain(request, stringList);
    }

    @Override
    public void onShow() {
        subscriptionLogic.onShow();
    }

    @Override
    public void onHide() {
        subscriptionLogic.onHide();
    }

    @Override
    public void setRecordCallback(RecordCallback recordCallback) {
        subscriptionLogic.setRecordCallback(recordCallback);
    }

    @Override
    public void setSecondaryRecordCallback(RecordCallback recordCallback) {
        subscriptionLogic.setSecondaryRecordCallback(recordCallback);
    }

    @Override
    public ChainSettings getDalbeDex() {
        return subscriptionLogic.getDalbeDex();
    }

    @Override
    public String getTitle() {
        return subscriptionLogic.getTitle();
    }

    @Override
    public boolean hasData() {
        return subscriptionLogic.hasData();
    }

    @Override
    public boolean onExit(boolean volatileStatusExit) {
        return subscriptionLogic.onExit(volatileStatusExit);
    }

    @Override
    public boolean isConnected() {
        return subscriptionLogic.isConnected();
    }

    public boolean isReady() {
        return subscriptionLogic.isReady();
    }

    @Override
    public void onAction(String action) {
        subscriptionLogic.onAction(action);
    }

    @Override
    public boolean onQuoteUpdate(OptionQuote quote, TickerField field, String columnTag, boolean updateWithVolatileTicker) {
        return subscriptionLogic.onQuoteUpdate(quote, field, columnTag, updateWithVolatileTicker);
    }

    public void release() {
        subscriptionLogic.release();
    }
}

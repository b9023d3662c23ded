/*
 * Implements ChainHost as a thin adapter over one OptionChainActivity, so the subscription logic
 * can drive the screen through the interface. Almost every method forwards straight to the
 * activity with the same arguments and result. refreshTable reaches through the activity's table
 * adapter, and requestSymbols goes back through the activity's subscription to its logic. The
 * wrapped activity cannot change, so a different activity needs a new host, as
 * OptionChainFragment.bindActivity builds.
 */
package app.optionchain;

import market.TickerField;

import oca.OcaView;

import android.app.Activity;
import android.view.View;

import atws.activity.combo.OptionChainActivity;
import atws.shared.activity.combo.ChainSubscription;
import atws.shared.ui.TextBinder;

import chain.ChainHost;

import contract.ColumnSpec;

import orders.OrderParams;
import chain.ChainModel;
import chain.ChainRequest;
import chain.ChainSettings;

import quotes.OptionQuote;

import utils.CapabilitySet;

import java.util.List;

public class OptionChainHost implements ChainHost {

    /**
     * Final, so one host always serves the activity it was created with.
     */
    public final OptionChainActivity activity;

    public OptionChainHost(OptionChainActivity activity) {
        this.activity = activity;
    }

    @Override
    public ChainSettings getDalbeDex() {
        return activity.getDalbeDex();
    }

    @Override
    public void runOnUi(Runnable runnable) {
        // Activity.runOnUiThread runs the task at once when called on the UI thread and otherwise
        // posts it to that thread's queue.
        activity.runOnUiThread(runnable);
    }

    @Override
    public boolean onQuoteUpdate(OptionQuote quote, TickerField downgradedTicker, String columnTag, boolean publish) {
        return activity.onQuoteUpdate(quote, downgradedTicker, columnTag, publish);
    }

    @Override
    public OptionChainTableAdapter getTableAdapter() {
        return activity.getTableAdapter();
    }

    @Override
    public void updateTitle() {
        activity.updateTitle();
    }

    @Override
    public void refreshTable() {
        // Requires the activity's table adapter to exist; a null adapter makes this throw
        // NullPointerException.
        activity.getTableAdapter().refresh();
    }

    @Override
    public void applyCapabilities(CapabilitySet capabilitySet) {
        activity.applyCapabilities(capabilitySet);
    }

    @Override
    public void updateCapabilities(CapabilitySet c1, CapabilitySet c2, CapabilitySet c3, CapabilitySet c4) {
        activity.updateCapabilities(c1, c2, c3, c4);
    }

    @Override
    public void updateToolbar() {
        activity.updateToolbar();
    }

    @Override
    public OcaView getAlternateOcaView() {
        return activity.getAlternateOcaView();
    }

    @Override
    public void updateExpiries() {
        activity.updateExpiries();
    }

    @Override
    public void updateHeader() {
        activity.updateHeader();
    }

    /**
     * initialData is a raw List passed on as is.
     */
    @Override
    public void onRowsLoaded(ChainRequest request, List initialData) {
        activity.onRowsLoaded(request, initialData);
    }

    @Override
    public OcaView getOcaView() {
        return activity.getOcaView();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        activity.setFullScreen(fullScreen);
    }

    @Override
    public boolean handleAction(String action) {
        return activity.handleAction(action);
    }

    @Override
    public boolean applyOrderChange(OrderParams params, ColumnSpec right, String expiry, boolean sell) {
        return activity.applyOrderChange(params, right, expiry, sell);
    }

    /**
     * OptionChainFragment's contract handling reads this to decide whether chosen contracts go
     * back to a selection callback.
     */
    @Override
    public boolean isSelectionMode() {
        return activity.isSelectionMode();
    }

    @Override
    public ChainSubscription getSubscription() {
        return activity.getSubscription();
    }

    @Override
    public View findViewById(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the wrapped activity itself, typed as a plain Activity.
     */
    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public TextBinder getTextBinder() {
        return activity.getTextBinder();
    }

    @Override
    public void applyLayout(String appLayout) {
        activity.applyLayout(appLayout);
    }

    @Override
    public void showLoading() {
        activity.showLoading();
    }

    @Override
    public void hideLoading() {
        activity.hideLoading();
    }

    @Override
    public void updateFooter() {
        activity.updateFooter();
    }

    @Override
    public void showBottomSheet(String bottomSheetTag) {
        activity.showBottomSheet(bottomSheetTag);
    }

    @Override
    public void updateMenu() {
        activity.updateMenu();
    }

    @Override
    public void updateStrikes() {
        activity.updateStrikes();
    }

    @Override
    public void updateStatus() {
        activity.updateStatus();
    }

    /**
     * Does nothing when the activity has no current subscription; otherwise the request goes
     * straight to that subscription's logic.
     */
    @Override
    public void requestSymbols(ChainModel model, List<String> symbols) {
        OptionChainFragment subscription = activity.getSubscription();
        if (subscription != null) {
            subscription.subscriptionLogic.requestSymbols(model, symbols);
        }
    }
}

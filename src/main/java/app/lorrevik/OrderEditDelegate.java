/*
 * Adapts the order-entry activity base to an order-edit host. Most callbacks go straight to host,
 * and those that need the subscription cast it to OrderEditSubscription. Preview data is moved
 * onto the platform UI thread and dropped there if the host activity is gone. Submit and reset
 * look the subscription up with host.findSubscription and only log when none is found, while
 * setRecordValue, getWarnings and getTitle use host.getSubscription directly.
 */
package app.lorrevik;

import account.Account;
import account.AccountEvent;

import android.view.ViewGroup;

import atws.activity.base.BaseActivity;
import atws.shared.activity.orders.OrderPreviewState;
import atws.shared.activity.orders.OrderDataProvider;
import atws.shared.activity.orders.OrderEntryActivity;
import atws.shared.activity.orders.OrderEntryBase;
import atws.shared.activity.orders.OrderEntryView;
import atws.shared.app.BaseTwsPlatform;

import control.Record;

import java.util.Collection;

import preview.OrderPreviewResult;

import orders.OrderRequest;

import service.ServiceResponse;

import utils.Logger;

public class OrderEditDelegate extends OrderEntryActivity {

    /**
     * The view goes to the base class, which supplies the host field used by every delegating
     * method.
     */
    public OrderEditDelegate(OrderEntryView view) {
        super(view);
    }

    @Override
    public boolean isAccountReady() {
        return host.isAccountReady();
    }

    @Override
    public void showOvernightTradingSchedule() {
        host.onReset();
    }

    /**
     * The impact response may arrive off the UI thread. The hop happens before the activity check
     * in deliverPreviewData, so that check runs at delivery time.
     */
    @Override
    public void onOrderPreviewData(OrderPreviewResult.ImpactResponse impactResponse) {
        // deliver on the platform thread
        BaseTwsPlatform.runOnUiThread(() -> deliverPreviewData(impactResponse));
    }

    @Override
    public void setBusy(boolean busy) {
        host.setBusy(busy);
    }

    @Override
    public void clearForm() {
        host.clearForm();
    }

    @Override
    public boolean isPreviewAvailable() {
        return host.isPreviewAvailable();
    }

    @Override
    public void onDetach() {
        host.onDetach2();
    }

    @Override
    public boolean isDirty() {
        return host.isDirty();
    }

    @Override
    public void onPreviewUpdate(OrderPreviewResult.ImpactResponse impactResponse) {
        host.onPreviewUpdate(impactResponse);
    }

    @Override
    public void loadAccount(String accountId, AccountEvent accountEvent) {
        host.loadAccount(accountId, accountEvent);
    }

    @Override
    public void onRefreshRequested() {
        host.onRefreshRequested();
    }

    @Override
    public void submitOrder() {
        host.submitOrder();
    }

    @Override
    public void showMessage(String message) {
        host.showMessage(message);
    }

    @Override
    public boolean isOvernightAvailable() {
        return host.isOvernightAvailable();
    }

    @Override
    public void switchToOvernight() {
        host.switchToOvernight();
    }

    @Override
    public boolean isPriceAdjusted() {
        return host.isPriceAdjusted();
    }

    @Override
    public void onSubmitDone() {
        host.onSubmitDone();
    }

    @Override
    public void setEditable(boolean editable) {
        host.setEditable(editable);
    }

    @Override
    public boolean isFormValid() {
        return host.isFormValid();
    }

    @Override
    public void onTradingClosed() {
        host.onTradingClosed();
    }

    @Override
    public void onFocusLost() {
        host.onFocusLost();
    }

    @Override
    public void showError(String errorMessage) {

    }

    @Override
    public OrderRequest createOrderRequest(OrderDataProvider provider) {
        return host.createOrderRequest(provider);
    }

    @Override
    public String getLastError() {
        return host.getLastError();
    }

    @Override
    public void onTrailingToggle(boolean isOn) {
        host.onTrailingToggle(isOn);
    }

    @Override
    public void onAccountUpdated(Account account) {
        // The subscription sees the account first and is skipped if absent. The form is cleared in
        // every case, even without a subscription.
        OrderEditSubscription subscription = (OrderEditSubscription) host.getSubscription();
        if (subscription != null) {
            subscription.onAccountUpdated(account);
        }
        host.clearForm();
    }

    @Override
    public void onRetry() {
        host.onRetry();
    }

    @Override
    public void onBack() {
        host.onBack();
    }

    @Override
    public void onClear() {
        host.onClear();
    }

    @Override
    public void onAccountChanged(Account account) {
        host.onAccountChanged(account);
    }

    @Override
    public void onStart3() {
        host.onStart3();
    }

    @Override
    public void onStop3() {
        host.onStop3();
    }

    @Override
    public boolean isOptionOrder() {
        return host.isOptionOrder();
    }

    @Override
    public Account getAccount() {
        return host.getAccount();
    }

    @Override
    public String getCustomTitle() {
        return host.getCustomTitle();
    }

    @Override
    public void onLayoutChanged() {
        host.onLayoutChanged();
    }

    @Override
    public void submitOrderPayload() {

        // findSubscription can yield null here. Then no payload is submitted and only an error is
        // logged, so the caller gets no other signal.
        final OrderEntryBase os = (OrderEditSubscription) host.findSubscription();
        if (os != null) {
            os.submitOrderPayload();
        } else {
            Logger.err("OrderEditProvider: failed to request Order Preview since no order subscription available.");
        }
    }

    @Override
    public void resetOrderEditor() {

        // Same lookup as submitOrderPayload. Without a subscription the reset is skipped and
        // logged.
        final OrderEntryBase os = (OrderEditSubscription) host.findSubscription();
        if (os != null) {
            os.resetOrderEditor();
        } else {
            Logger.err("OrderEditProvider: failed to reset Order Preview data since no order subscription available.");
        }
    }

    @Override
    public boolean isExpanded() {
        return host.isExpanded();
    }

    @Override
    public void setValidator(OrderPreviewState bpd) {
        host.setValidator(bpd);
    }

    @Override
    public void setRecordValue(Record r, String methodName) {
        // Goes through host.getSubscription without a null check, so it needs a subscription to
        // exist already.
        host.getSubscription().setRecordValue(r, methodName);
    }

    @Override
    public void setQuantity(Double quantity) {
        host.setQuantity(quantity);
    }

    @Override
    public void updateView() {
        host.updateView();
    }

    @Override
    public String getTitle() {
        // The title comes from the cast subscription, not from the host.
        return subscription().getTitle();
    }

    @Override
    public ViewGroup getContentView() {
        // Returns null when the host has no activity. The cast assumes it is a BaseActivity, and
        // the content view is cast to ViewGroup.
        BaseActivity act = (BaseActivity) host.getActivity();
        if (act != null) {
            return (ViewGroup) act.getContentView();
        }

        return null;
    }

    @Override
    public void onPageSelected() {
        host.onPageSelected();
    }

    @Override
    public boolean isLoading() {
        return host.isLoading();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        host.onVisibilityChanged(isVisible);
    }

    @Override
    public void onDataUpdate(ServiceResponse svc) {
    }

    @Override
    public Collection getWarnings() {
        // The warnings are returned as a raw Collection, straight from the subscription.
        return host.getSubscription().getWarnings();
    }

    @Override
    public OrderEditSubscription subscription() {
        // Every use of the subscription through this method relies on this cast to
        // OrderEditSubscription.
        return (OrderEditSubscription) host.getSubscription();
    }

    @Override
    public void closeOrder() {
        host.closeOrder();
    }

    @Override
    public void setActionEnabled(boolean enable) {
        host.setActionEnabled(enable);
    }

    @Override
    public void onCancel() {
        host.onCancel();
    }

    /**
     * Runs on the UI thread after onOrderPreviewData. Responses that arrive once the host activity
     * is gone are logged with the host and dropped.
     */
    public final void deliverPreviewData(OrderPreviewResult.ImpactResponse response) {

        if (host.getHostActivity() != null) {
            host.onOrderPreviewData(response);
        } else {
            Logger.err("OrderPreviewData ignored: activity already destroyed: " + host);
        }
    }

    @Override
    public void refreshView() {
        host.refreshView();
    }

    @Override
    public void onInvalidate() {
        host.onInvalidate();
    }

}

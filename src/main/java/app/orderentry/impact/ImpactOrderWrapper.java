package app.orderentry.impact;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import account.Account;
import account.AccountEvent;

import atws.activity.base.BaseActivity;
import atws.shared.activity.orders.OrderEntryActivity;
import atws.shared.activity.orders.OrderEntryView;
import atws.shared.activity.orders.OrderLegoBuilder;
import atws.shared.activity.orders.OrderPreviewState;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.oe2.Oe2OrderType;
import atws.shared.orders.preview.OrderPreviewFacade;

import control.Record;

import service.ServiceResponse;

import preview.OrderPreviewResult;

import orders.OrderRequest;

/**
 * Maps OrderEntryActivity calls onto the host view. Many callbacks do nothing, and several flags
 * are fixed: no cash quantity, no algo, no attached orders, no advanced fields, transmit off.
 */
public class ImpactOrderWrapper extends OrderEntryActivity {

    public ImpactOrderWrapper(OrderEntryView activity) {
        super(activity);
    }

    // The impact data holder's questions about the ticket; the host view has no counterpart for these.
    private boolean m_overnight;

    /** Crypto trading applies: the ticket's contract is a crypto one. */
    public boolean isCryptoEnabled() {
        return OrderUtils.isCryptoRecord(host.getRecord());
    }

    /** The ticket has an overnight trading message to offer. */
    public boolean isOvernightTradingEnabled() {
        return host.getOvernightMessage() != null;
    }

    /** The key of the ticket's subscription. */
    public String getContextKey() {
        BaseSubscription.SubscriptionKey key = host.getSubscriptionStatus();
        return key != null ? key.toString() : null;
    }

    public Record getContractRecord() {
        return host.getRecord();
    }

    /** The order is for overnight trading (the holder's overnight toggle, confirmed or not). */
    public void setOvernight(boolean overnight) {
        m_overnight = overnight;
        host.updateView();
    }

    public boolean isOvernightEnabled() {
        return m_overnight;
    }

    /** Where the order comes from: the contract's order origin. */
    public String getOrderOrigin() {
        Record record = host.getRecord();
        return record != null && record.contract() != null ? record.contract().getOrderOrigin() : null;
    }

    /** The editor sheet's header: the ticket's title. */
    public String getHeaderText() {
        return host.getTitle();
    }

    public boolean isSimpleMode() {
        return host.isSimpleMode();
    }

    /** The time in force changed: the ticket's trading session may have changed. */
    public void onTifChanged() {
        host.onSessionChanged();
    }

    /** An editor's value was taken: the ticket's input loses its focus. */
    public void clearFocusAndNotify() {
        host.onFocusLost();
    }

    public String getPreviewSummary() {
        return host.getWarningText();
    }

    @Override
    public boolean isLoading() {
        return host.isLoading();
    }

    public void resetPreview() {
        host.onPriceTouched();
    }

    public boolean isConfirmed() {
        return host.isOvernightAvailable();
    }

    @Override
    public void updateAlgoParams() {
        //show dummy implementation
    }

    @Override
    public void updateView() {
        host.updateView();
    }

    public void setTitle(String title) {
        host.onMessageShown(title);
    }

    @Override
    public void setQuantity(Double price) {
        host.setQuantity(price);
    }

    public void setOrderType(Oe2OrderType orderType) {
        host.onOrderTypeChanged(orderType);
    }

    @Override
    public boolean isDirty() {
        return host.isDirty();
    }

    @Override
    public Account getAccount() {
        return host.getAccount();
    }

    @Override
    public void onOrderDataChanged() {
        host.onOrderDataChanged();
    }

    @Override
    public ImpactOrderSubscription getSubscription() {
        // Assumes the host's subscription is an ImpactOrderSubscription; any other type makes this
        // cast throw ClassCastException.
        return (ImpactOrderSubscription) host.getSubscription4();
    }

    @Override
    public OrderRequest createOrder(OrderLegoBuilder orderLegoBuilder) {
        // The builder argument is ignored; the host's last order is returned as it is.
        return host.getLastOrder();
    }


    @Override
    public void showProgress() {
        //show dummy implementation
    }

    @Override
    public void submitOrder() {
        host.submitOrder();
    }

    @Override
    public void onBack() {
        host.onBack();
    }

    @Override
    public void hideProgress() {
        //show dummy implementation
    }

    @Override
    public boolean isCashQuantity() {
        return false;
    }

    /**
     * Impact errors are dropped here without any action.
     */
    @Override
    public void onImpactError(OrderPreviewResult.ImpactResponse response) {
        // dummy
    }

    @Override
    public void onOrderUpdated() {
        host.onOrderUpdated();
    }

    @Override
    public void onReset() {
        host.onReset();
    }

    @Override
    public void setValidator(OrderPreviewState previewState) {
        host.setValidator(previewState);
    }

    @Override
    public String getPresetName() {
        // return dummy
        return null;
    }

    public void refreshPreviewFields() {
        host.refreshQuote();
    }

    @Override
    public void onInvalidate() {
        host.onInvalidate();
    }

    public void clearPreviewErrors() {
        host.onSettingsChanged();
    }

    @Override
    public void onDataUpdate(ServiceResponse response) {
        host.onDataUpdate(response);
    }

    public String buildPreviewText() {
        return OrderPreviewFacade.getOrderTitle(host.getRecord(), host.getOvernightMessage(), host.getTradingHours());
    }

    @Override
    public void onImpactResponse(OrderPreviewResult.ImpactResponse impactResponse) {
        //show dummy implementation
    }

    @Override
    public void clearForm() {
        host.clearForm();
    }

    /**
     * Quote updates are ignored by this wrapper.
     */
    @Override
    public void onQuoteUpdated() {

    }

    @Override
    public boolean supportsAttachedOrders() {
        return false;
    }

    @Override
    public ViewGroup getContentView() {
        // Only a BaseActivity host yields a view. Its content view is preferred, with the
        // fragment's container as the fallback. Any other host activity, including null, gives
        // null.
        FragmentActivity activity = host.getActivity();
        if (activity instanceof BaseActivity) {
            ViewGroup res = (ViewGroup) ((BaseActivity) activity).getContentView();
            return res != null ? res : host.getFragment2().getRootView();
        } else {
            return null;
        }
    }

    @Override
    public void setBusy(boolean isBusy) {
        host.setBusy(isBusy);
    }

    @Override
    public void setSubmitEnabled(boolean isEnabled) {
        //show dummy implementation
    }

    @Override
    public void hideOrderPreview() {
        //show dummy implementation
    }

    @Override
    public boolean showsAdvancedFields() {
        return false;
    }

    @Override
    public void showOrderError(String errmsg) {
        // show dummy implementation
    }

    @Override
    public void updateSizeFields() {
      //show dummy implementation
    }

    @Override
    public void updateRiskFields() {
        //show dummy implementation
    }

    @Override
    public void setChecked(boolean isChecked) {
        //show dummy implementation
    }

    @Override
    public void onAccountSelected(Account user) {
        //show dummy implementation
    }

    @Override
    public void updateExchange() {
        //show dummy implementation
    }

    @Override
    public void setSymbolAndExchange(String symbolAndExchString) {
        //show dummy implementation
    }

    @Override
    public void loadAccount(String accountId, AccountEvent addSimpleOrder) {
        host.loadAccount(accountId, addSimpleOrder);
    }

    @Override
    public boolean isAlgoOrder() {
        return false;
    }

    @Override
    public void updateTitle() {
        //show dummy implementation
    }

    @Override
    public void updateLegs() {
        //show dummy implementation
    }

    @Override
    public void updateQuote(boolean stableUpdate) {
        //show dummy implementation
    }

    @Override
    public void updateTradingHours() {
        //show dummy implementation
    }

    @Override
    public boolean isTransmitEnabled() {
        return false;
    }

    @Override
    public void onAccountUpdated(Account user) {
        // Account updates reach the subscription only when the host has one.
        ImpactOrderSubscription sub = getSubscription();
        if (sub != null) {
            sub.onAccountUpdated(user);
        }
    }

    @Override
    public void updateOrderButtons() {
        //show dummy implementation
    }

    @Override
    public void setWaitForAccept(boolean waitForAcceptActivated) {
        //show dummy implementation
    }

}

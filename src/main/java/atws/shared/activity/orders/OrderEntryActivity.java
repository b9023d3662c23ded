package atws.shared.activity.orders;

import account.Account;
import account.AccountEvent;
import account.AccountInfo;
import android.content.Intent;
import atws.shared.web.WebAppContext;
import control.ControlRegistry;
import control.RecordWithLegs;
import oca.OcaView;
import orders.OrderAvailability;
import orders.OrderParamValue;
import orders.OrderRulesResponse;
import orders.OrderRulesType;
import utils.TextFormatter;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;
import atws.activity.base.BaseActivity;
import atws.shared.app.BaseTwsPlatform;
import control.Record;
import java.util.Collection;
import orders.OrderRequest;
import preview.OrderPreviewResult;
import service.ServiceResponse;
import utils.Logger;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The adapter between an order ticket's logic and its view (OrderEntryView): the logic calls the
 * ticket through it, and by default each call goes to the view, or does nothing (or answers false
 * or null) where the view has no such call. A ticket's own adapter overrides what it handles
 * otherwise (OrderEditDelegate for the regular ticket, ImpactOrderWrapper for the impact one).
 */
public abstract class OrderEntryActivity implements OrderEntryHost {
    protected final OrderEntryView host;

    public OrderEntryActivity(OrderEntryView host) {
        this.host = host;
    }

    public OrderEntryView getHost() {
        return host;
    }

    public FragmentActivity getActivity() {
        return host.getActivity();
    }

    public View findViewById(int id) {
        Activity activity = getActivity();
        return activity != null ? activity.findViewById(id) : null;
    }

    /** The ticket's fragment, when its view is one. */
    public Fragment getFragment() {
        return host instanceof Fragment ? (Fragment) host : null;
    }

    public void clearForm() {
        host.clearForm();
    }

    public void closeOrder() {
        host.closeOrder();
    }

    public OrderRequest createOrder(OrderLegoBuilder orderLegoBuilder) {
        return null;
    }

    public OrderRequest createOrderRequest(OrderDataProvider provider) {
        return host.createOrderRequest(provider);
    }

    public Account getAccount() {
        return host.getAccount();
    }

    public ViewGroup getContentView() {
        return null;
    }

    public String getCustomTitle() {
        return host.getCustomTitle();
    }

    public String getLastError() {
        return host.getLastError();
    }

    public String getPresetName() {
        return null;
    }

    public OrderEntryBase getSubscription() {
        return host.getSubscription();
    }

    public String getTitle() {
        return host.getTitle();
    }

    public Collection getWarnings() {
        return null;
    }

    public void hideOrderPreview() {
    }

    public void hideProgress() {
    }

    public boolean isAccountReady() {
        return host.isAccountReady();
    }

    public boolean isAlgoOrder() {
        return false;
    }

    public boolean isCashQuantity() {
        return false;
    }

    public boolean isDirty() {
        return host.isDirty();
    }

    public boolean isExpanded() {
        return host.isExpanded();
    }

    public boolean isFormValid() {
        return host.isFormValid();
    }

    public boolean isLoading() {
        return host.isLoading();
    }

    public boolean isOptionOrder() {
        return host.isOptionOrder();
    }

    public boolean isOvernightAvailable() {
        return host.isOvernightAvailable();
    }

    public boolean isPreviewAvailable() {
        return host.isPreviewAvailable();
    }

    public boolean isPriceAdjusted() {
        return host.isPriceAdjusted();
    }

    public boolean isTransmitEnabled() {
        return false;
    }

    public void loadAccount(String accountId, AccountEvent accountEvent) {
        host.loadAccount(accountId, accountEvent);
    }

    public void onAccountChanged(Account account) {
        host.onAccountChanged(account);
    }

    public void onAccountSelected(Account user) {
    }

    public void onAccountUpdated(Account account) {
    }

    public void onBack() {
        host.onBack();
    }

    public void onCancel() {
        host.onCancel();
    }

    public void onClear() {
        host.onClear();
    }

    public void onDataUpdate(ServiceResponse svc) {
        host.onDataUpdate(svc);
    }

    public void onDetach() {
    }

    public void onFocusLost() {
        host.onFocusLost();
    }

    public void onImpactError(OrderPreviewResult.ImpactResponse response) {
    }

    public void onImpactResponse(OrderPreviewResult.ImpactResponse impactResponse) {
    }

    public void onInvalidate() {
        host.onInvalidate();
    }

    public void onLayoutChanged() {
        host.onLayoutChanged();
    }

    public void onOrderDataChanged() {
        host.onOrderDataChanged();
    }

    public void onOrderPreviewData(OrderPreviewResult.ImpactResponse impactResponse) {
        host.onOrderPreviewData(impactResponse);
    }

    public void onOrderUpdated() {
        host.onOrderUpdated();
    }

    public void onPageSelected() {
        host.onPageSelected();
    }

    public void onPreviewUpdate(OrderPreviewResult.ImpactResponse impactResponse) {
    }

    public void onQuoteUpdated() {
    }

    public void onRefreshRequested() {
        host.onRefreshRequested();
    }

    public void onReset() {
        host.onReset();
    }

    public void onRetry() {
        host.onRetry();
    }

    public void onStart3() {
        host.onStart3();
    }

    public void onStop3() {
        host.onStop3();
    }

    public void onSubmitDone() {
        host.onSubmitDone();
    }

    public void onTradingClosed() {
        host.onTradingClosed();
    }

    public void onTrailingToggle(boolean isOn) {
        host.onTrailingToggle(isOn);
    }

    public void onVisibilityChanged(boolean isVisible) {
        host.onVisibilityChanged(isVisible);
    }

    public void refreshView() {
        host.refreshView();
    }

    public void resetOrderEditor() {
    }

    public void setActionEnabled(boolean enable) {
        host.setActionEnabled(enable);
    }

    public void setBusy(boolean busy) {
        host.setBusy(busy);
    }

    public void setChecked(boolean isChecked) {
    }

    public void setEditable(boolean editable) {
        host.setEditable(editable);
    }

    public void setQuantity(Double quantity) {
        host.setQuantity(quantity);
    }

    public void setRecordValue(Record r, String methodName) {
    }

    public void setSubmitEnabled(boolean isEnabled) {
    }

    public void setSymbolAndExchange(String symbolAndExchString) {
    }

    public void setValidator(OrderPreviewState bpd) {
        host.setValidator(bpd);
    }

    public void setWaitForAccept(boolean waitForAcceptActivated) {
    }

    public void showError(String errorMessage) {
    }

    public void showMessage(String message) {
        host.showMessage(message);
    }

    public void showOrderError(String errmsg) {
    }

    public void showOvernightTradingSchedule() {
    }

    public void showProgress() {
    }

    public boolean showsAdvancedFields() {
        return false;
    }

    public void submitOrder() {
        host.submitOrder();
    }

    public void submitOrderPayload() {
    }

    public OrderEntryBase subscription() {
        return getSubscription();
    }

    public boolean supportsAttachedOrders() {
        return false;
    }

    public void switchToOvernight() {
        host.switchToOvernight();
    }

    public void updateAlgoParams() {
    }

    public void updateExchange() {
    }

    public void updateLegs() {
    }

    public void updateOrderButtons() {
    }

    public void updateQuote(boolean stableUpdate) {
    }

    public void updateRiskFields() {
    }

    public void updateSizeFields() {
    }

    public void updateTitle() {
    }

    public void updateTradingHours() {
    }

    public void updateView() {
        host.updateView();
    }

    // OrderEntryHost: what the ticket's fields and logic ask of the screen, answered by the view.

    @Override
    public Activity getHostActivity() {
        return host.getHostActivity();
    }

    @Override
    public ViewGroup getParentView() {
        return getContentView();
    }

    @Override
    public ViewGroup getView() {
        return getContentView();
    }

    @Override
    public Record getRecord() {
        return host.getRecord();
    }

    @Override
    public Record getOrderRecord() {
        return host.getRecord();
    }

    @Override
    public Record getRecord9() {
        return host.getRecordSnapshot();
    }

    @Override
    public RecordWithLegs getContract() {
        return null;
    }

    @Override
    public void setAccount(Account account) {
        onAccountChanged(account);
    }

    @Override
    public void setAccount2(Account account) {
        onAccountChanged(account);
    }

    @Override
    public AccountInfo getAccountInfo() {
        return null;
    }

    @Override
    public boolean isReadOnly() {
        return !host.isOrderEditable();
    }

    @Override
    public boolean isDisplayOnly() {
        return !host.isOrderEditable();
    }

    @Override
    public boolean isEditable() {
        return host.isOrderEditable();
    }

    @Override
    public boolean canEdit() {
        return host.isOrderEditable();
    }

    /** The ticket's view is the one that shows the order's prices. */
    @Override
    public OcaView getPriceModel() {
        return host;
    }

    @Override
    public OcaView getPriceModelOrNull() {
        return host;
    }

    @Override
    public OcaView getPriceTable() {
        return host;
    }

    @Override
    public void clearOrder() {
        host.clearForm();
    }

    @Override
    public void resetForm() {
        host.onReset();
    }

    @Override
    public void onClear2() {
        host.onFormCleared();
    }

    @Override
    public boolean hasPendingChanges() {
        return host.hasChanges();
    }

    @Override
    public void handleIntent(Intent intent) {
        host.onActivityResult(intent);
    }

    @Override
    public boolean isEnabled() {
        return host.isActive();
    }

    @Override
    public boolean isActive() {
        return host.isActive();
    }

    @Override
    public boolean isInitialized() {
        return host.getActiveData() != null;
    }

    @Override
    public void setOrderTypeSelection(OrderPreviewResult.ImpactResponse order) {
        host.onPreviewResult(order);
    }

    @Override
    public void applyOrderChange(OrderPreviewResult.ImpactResponse impactResponse) {
        onOrderPreviewData(impactResponse);
    }

    @Override
    public void showMessage(String msg, AccountEvent severity) {
        host.onAccountMessage(msg, severity);
    }

    @Override
    public void clearErrors() {
    }

    @Override
    public boolean hasError() {
        return getLastError() != null;
    }

    @Override
    public boolean hasWarnings() {
        Collection warnings = getWarnings();
        return warnings != null && !warnings.isEmpty();
    }

    @Override
    public void submit() {
        host.submitOrder();
    }

    @Override
    public void onSubmit() {
        host.onOrderSent();
    }

    @Override
    public void refresh() {
        host.refreshView();
    }

    @Override
    public void refreshOrderType() {
        host.refreshView();
    }

    @Override
    public void reload() {
        host.refreshQuote();
    }

    @Override
    public void notifyChanged() {
        host.updateView();
    }

    @Override
    public void onDataChanged() {
        onOrderDataChanged();
    }

    @Override
    public void updateLayout() {
        host.onLayoutChanged();
    }

    @Override
    public void setCompact(boolean compact) {
    }

    @Override
    public void showPreview() {
    }

    @Override
    public void validate() {
    }

    @Override
    public void beginEdit() {
    }

    @Override
    public void updateRules() {
    }

    @Override
    public void dismissKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            TextFormatter.hideKeyboard(activity);
        }
    }

    @Override
    public char getSideCode() {
        return host.getOrderSide();
    }

    @Override
    public OrderParamValue getOrderType() {
        return null;
    }

    @Override
    public void setOrderTypeValue(OrderParamValue value) {
        host.setOrderParams(value);
    }

    @Override
    public OrderAvailability getOrder() {
        return host.getOrderAvailability();
    }

    @Override
    public OrderRulesResponse getOrderRules() {
        OrderEntryBase subscription = getSubscription();
        return subscription != null ? subscription.getOrderRules() : null;
    }

    @Override
    public void onOrderRules(OrderRulesResponse rules, char selectedSide) {
        host.applyRules(rules, selectedSide);
    }

    @Override
    public void setOrderRulesType(OrderRulesType type) {
        host.setRulesType(type, false);
    }

    @Override
    public void setPreviewListener(OrderPreviewState view) {
        host.setValidator(view);
    }

    @Override
    public String getSymbolText() {
        return host.getDescription();
    }

    @Override
    public String getOrderText() {
        return null;
    }

    @Override
    public void setQuantityEnabled(boolean enabled) {
    }

    @Override
    public void setPriceEditable(boolean editable) {
    }

    @Override
    public void onDataLoaded() {
        host.onOrderRulesLoaded();
    }

    @Override
    public void setPrice(Double value) {
        if (value != null) {
            host.setPrice(value);
        }
    }

    @Override
    public void onStart() {
        onStart3();
    }

    @Override
    public void onStop() {
        onStop3();
    }

    @Override
    public boolean isConnected() {
        return ControlRegistry.getInstance().isConnected();
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public Boolean getFlag() {
        return host.getSavedFlag();
    }

    @Override
    public void setQuoteListener(ServiceResponse listener) {
        onDataUpdate(listener);
    }

    @Override
    public boolean isAlgoSupported() {
        return isAlgoOrder();
    }

    @Override
    public boolean hasValidInputs() {
        return isFormValid();
    }

    @Override
    public boolean isSubmitEnabled() {
        return isTransmitEnabled();
    }

    @Override
    public Boolean canTransmit() {
        return isTransmitEnabled();
    }

    @Override
    public void openEditor(Activity root, Long specialType, String editorName) {
        host.openOrderDialog(root, specialType, editorName);
    }

    @Override
    public WebAppContext getWebContext() {
        return null;
    }
}

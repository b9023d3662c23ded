/*
 * Declares what an order-entry screen offers its fields and helpers: order state and rules,
 * account, price models, validation and submit control, lifecycle events and user messages. It
 * merges OrderParamHost, OrderActivityCallbacks and OrderParamsProvider. Each default method is a
 * no-op or returns null, so an implementing screen overrides only what it uses.
 */
package atws.shared.activity.orders;

import preview.OrderPreviewResult;

import account.Account;
import account.AccountInfo;
import account.AccountEvent;

import android.content.Intent;

import atws.shared.web.WebAppContext;

import control.Record;
import control.RecordWithLegs;

import java.util.Collection;

import oca.OcaView;

import orders.OrderParamValue;
import orders.OrderAvailability;
import orders.OrderRulesResponse;
import orders.OrderRulesType;

import service.ServiceResponse;

public interface OrderEntryHost extends OrderParamHost, OrderActivityCallbacks, OrderParamsProvider {

    /** All sides give no record by default; a ticket with one overrides it. */
    @Override
    default Record getRecord() {
        return null;
    }

    String getTitle();

    boolean isReadOnly();

    OcaView getPriceModel();

    void setSubmitEnabled(boolean enabled);

    void clearOrder();

    boolean isEditable();

    void resetForm();

    boolean hasPendingChanges();

    void handleIntent(Intent intent);

    boolean isEnabled();

    void setOrderTypeSelection(OrderPreviewResult.ImpactResponse order);

    void clearErrors();

    void showMessage(String msg, AccountEvent severity);

    void onSubmit();

    void refresh();

    boolean isInitialized();

    void reload();

    void setCompact(boolean compact);

    AccountInfo getAccountInfo();

    void notifyChanged();

    void showPreview();

    OrderParamValue getOrderType();

    void setBusy(boolean busy);

    void validate();

    void setAccount2(Account account);

    OcaView getPriceModelOrNull();

    void updateLayout();

    boolean isDirty();

    void beginEdit();

    default void onRecordUpdated(Record record, String s) {
    }

    void dismissKeyboard();

    default void onPause() {
    }

    Account getAccount();

    default String getDefaultText() {
        return null;
    }

    void onClear2();

    /**
     * A char code for the order side; OrderValueListener declares the same method.
     */
    char getSideCode();

    void setPreviewListener(OrderPreviewState view);

    String getSymbolText();

    void onFocusLost();

    boolean isLoading();

    void setQuantityEnabled(boolean enabled);

    void onDataLoaded();

    OrderAvailability getOrder();

    boolean hasError();

    void onCancel();

    void submit();

    /**
     * Fields reach this through their data holder for help text; a null response makes them fall
     * back to default help.
     */
    OrderRulesResponse getOrderRules();

    void setPrice(Double value);

    void onStart();

    boolean isConnected();

    boolean isRequired();

    boolean isActive();

    void setOrderTypeValue(OrderParamValue value);

    void setPriceEditable(boolean editable);

    void onStop();

    OcaView getPriceTable();

    default void onRefresh4() {
    }

    /**
     * Boxed Boolean, so callers must allow for null.
     */
    Boolean getFlag();

    /**
     * Redeclared here as abstract, so each implementation must provide it.
     */
    @Override
    void setAccount(Account acct);

    void onDetach();

    Record getRecord9();

    void setQuoteListener(ServiceResponse listener);

    void updateView();

    boolean hasWarnings();

    /** The contract the order is for. */
    RecordWithLegs getContract();

    boolean canEdit();

    /** The order type changed: the screen shows the fields of the new one. */
    void refreshOrderType();

    boolean isAlgoSupported();

    /** Asks the order rules again after a change that they depend on. */
    void updateRules();

    boolean hasValidInputs();

    boolean isSubmitEnabled();

    boolean isDisplayOnly();

    /** Null while the screen doesn't know yet whether the order may be transmitted. */
    Boolean canTransmit();

    /**
     * Returns null by default, not an empty collection, so callers check for null.
     */
    default Collection getWarnings() {
        return null;
    }

    void setOrderRulesType(OrderRulesType type);

    String getOrderText();

    WebAppContext getWebContext();

}

/*
 * Declares what an order ticket screen exposes to the order-entry logic: lifecycle, focus and
 * keyboard events, account, record and rules loading, preview results, price and quantity setters,
 * and the subscription that feeds it. Most notification methods default to doing nothing, and
 * every boolean query given a default returns false, so an implementation overrides only what it
 * reacts to. Several defaults chain to other members: getEntryData falls back to getActiveData,
 * findSubscription and obtainSubscription to getSubscription, and onAccountMessage to showMessage.
 */
package atws.shared.activity.orders;

import account.AccountEvent;
import account.Account;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.SharedBaseFragment;
import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.orders.oe2.Oe2OrderType;
import atws.shared.web.WebSession;

import control.Record;

import oca.OcaView;

import orders.DisplayOverrides;
import orders.OrderAvailability;
import orders.OrderParamValue;
import orders.OrderRequest;
import orders.OrderRulesResponse;
import orders.OrderRulesType;

import preview.OrderPreviewResult;

import service.ServiceResponse;

import utils.Logger;

/**
 * Order Entry UI component interface (can be a "normal" page under fragament or a dialog).
 */
public interface OrderEntryView extends OcaView, ActivityCallbacks, PriceConsumer
{
  String getTitle();

  boolean hasChanges();

  /**
   * Both preview callbacks, this one and onPreviewResult, ignore the result unless a view
   * overrides them.
   */
  default void onPreviewUpdate( OrderPreviewResult.ImpactResponse result ) {}

  void setActionEnabled( boolean enabled );

  void updateView();

  default boolean isPriceAdjusted() { return false; }

  default void onViewReady() {}

  Record getPresetRecord();

  boolean isOrderEditable();

  default void onPreviewResult( OrderPreviewResult.ImpactResponse result ) {}

  /**
   * Unlike the other defaults, this one logs an error instead of silently doing nothing, so a view
   * that shows the overnight ad is expected to override it.
   */
  default void hideOvernightAd() {
    Logger.err("hideAndSuppressOvernightTradingAd implementation is missing");
  }

  String getCustomTitle();

  default void onSessionChanged() {}

  /**
   * Redeclared without a body, so it is abstract here and each implementing view must supply it.
   */
  @Override
  Activity getHostActivity();

  void loadAccount( String accountId, AccountEvent accountEvent );

  default void onLayoutChanged() {}

  SharedBaseFragment getHostFragment();

  /** The ticket's page as a fragment (the impact ticket sets its arguments and registers it). */
  default SharedBaseFragment getFragment2() { return getHostFragment(); }

  /** The ticket's subscription, made when the page has none yet (SharedBaseFragment). */
  OrderEntryBase getOrCreateSubscription2();

  void onSettingsChanged();

  default boolean isOptionOrder() { return false; }

  default void onMessageShown( String id ) {}

  /**
   * Like hideOvernightAd, this default only logs an error; nothing switches unless the view
   * overrides it.
   */
  default void switchToOvernight() {
    Logger.err("switchToOvernightTrading implementation is missing");
  }

  default boolean isChecked() { return false; }

  default boolean isOvernightAvailable() { return false; }

  default void onFocusLost() {}

  default void onTrailingToggle( boolean toTrailing ) {}

  void onPriceTouched();

  default void onOrderTypeChanged( Oe2OrderType orderType ) {}

  default void onSubmitDone() {}

  boolean isCancelable();

  default void onResumeOrder() {}

  default void onNavigate() {}

  WebSession getWebSession();

  /**
   * By default no order is built and null comes back, so callers have to expect null from views
   * that don't override this.
   */
  default OrderRequest buildOrder( OrderBuildContext context ) { return null; }

  default void onRecordUpdated( Record record ) {}

  String getWarningText();

  default void onRecordLoaded( Record record ) {}

  default void onKeyboardVisibilityChanged( boolean visible ) {}

  /**
   * Redeclared from an extended interface and left abstract, so each view has to implement it.
   */
  @Override
  void setPrice( double price );

  void clearForm();

  default void onKeyboardTouched() {}

  boolean isExpanded();

  /**
   * Returns the same object as getActiveData unless a view overrides it to hand out different
   * data.
   */
  default OrderEntryData getEntryData() { return getActiveData(); }

  default void onAccountChanged( Account account ) {}

  default void onTradingClosed() {}

  void openOrderDialog( Activity activity, Long initialId, String orderIntentInitialTime );

  default boolean isPreviewEnabled() { return false; }

  /**
   * The side is passed as a single char next to the rules, so one rules response can be applied
   * for either side.
   */
  void applyRules( OrderRulesResponse rules, char side );

  OrderEntryData getActiveData();

  default void onRetry() {}

  void dismiss();

  void onReset();

  String getAccountName();

  default void onOrderSent() {}

  /**
   * The default ignores all its arguments and returns a new, empty OrderEntryData on every call.
   */
  default OrderEntryData createEntryData( Object... args ) { return new OrderEntryData(); }

  Record getRecord();

  /**
   * Null means no overnight message; getTradingHours below follows the same convention for display
   * overrides.
   */
  default String getOvernightMessage() {
    return null;
  }

  default void onPriceChanged() {}

  char getOrderSide();

  default boolean isSpreadOrder() { return false; }

  void setValidator( OrderPreviewState buyingPowerDisplay );

  default void onQuantityChanged() {}

  FragmentActivity getActivity();

  Account getAccount();

  boolean isSimpleMode();

  default void onExpandChanged( boolean expanded ) {}

  default DisplayOverrides getTradingHours() {
    return null;
  }

  OcaView getAttachedView();

  String getPlaceholderText();

  BaseSubscription.SubscriptionKey getSubscriptionStatus();

  default void onAccountsLoaded() {}

  OrderAvailability getOrderAvailability();

  default void onOrderRulesLoaded() {}

  default boolean isNightMode() { return false; }

  void setRulesType( OrderRulesType mode, boolean openPrice );

  default void onPreviewStarted() {}

  void closeOrder();

  default void onActivityResult( Intent data ) {}

  default void onAdvanced() {}

  void setQuantity( Double quantity );

  void onPageSelected();

  OrderRequest getLastOrder();

  boolean isActive();

  boolean isAccountReady();

  /**
   * Does nothing by default, so onAccountMessage drops the message as well unless showMessage is
   * overridden.
   */
  default void showMessage( String message ) {}

  /** The account's order data came with a message and its event (the subscription's stored message). */
  default void onAccountMessage( String message, AccountEvent event ) { showMessage( message ); }

  boolean isPreviewAvailable();

  void setOrderParams( OrderParamValue params );

  default void onLoadingChanged( boolean loading ) {}

  default void onPreviewFinished() {}

  void onBack();

  Boolean getSavedFlag();

  void refreshView();

  Record getRecordSnapshot();

  void refreshQuote();

  default void onDataUpdate( ServiceResponse response ) {}

  void submitOrder();

  default void onFormCleared() {}

  String getLastError();

  boolean isDirty();

  default boolean isEmbedded() { return false; }

  default void onKeyboardHidden() {}

  default void onKeyboardShown() {}

  String getDescription();

  // ---- the ticket's adapter (OrderEntryActivity) forwards these to its view ----

  default OrderRequest createOrderRequest( OrderDataProvider provider ) { return null; }

  /**
   * Null by default; findSubscription and obtainSubscription both delegate here, so overriding
   * this one method changes all three.
   */
  default OrderEntryBase getSubscription() { return null; }

  /**
   * Returns the same subscription as getSubscription, typed as BaseSubscription.
   */
  default BaseSubscription findSubscription() { return getSubscription(); }

  /** The subscription whose market data the ticket's helpers set up (OrderMarketDataHelper). */
  default OrderEntryBase obtainSubscription() { return getSubscription(); }

  /**
   * A view that doesn't override this reports its form as invalid.
   */
  default boolean isFormValid() { return false; }

  default boolean isLoading() { return false; }

  default void setBusy( boolean busy ) {}

  default void setEditable( boolean editable ) {}

  default void onVisibilityChanged( boolean visible ) {}

  default void onOrderPreviewData( OrderPreviewResult.ImpactResponse response ) {}

  default void onOrderDataChanged() {}

  default void onOrderUpdated() {}

  default void onRefreshRequested() {}

  default void onInvalidate() {}

  default void onCancel() {}

  default void onClear() {}

  default void onDetach2() {}

  default void onStart3() {}

  default void onStop3() {}
}

/*
 * Abstract base for trades list fragments driven by an OrdersSubscriptionBase subscription, which
 * holds the current account filter and performs reloads. It builds the config menu: a tax
 * optimizer action, then a trade notification settings row framed by separators. It registers a
 * listener for the TP notification topic that writes incoming items into the fragment arguments,
 * and it opens trade details for a tapped row. Subclasses implement the refresh and clear hooks;
 * onPreFilterChanged routes to onTradesCleared, and onRestoreHook runs onTradesRestore before the
 * base restore.
 */
package atws.activity.trades;

import app.contract.CommissionInfo;
import app.contract.ConidExchange;
import app.contract.Contract;
import app.contract.SecurityType;

import app.navigation.ServiceLocator;

import app.notifications.AnalyticsTracker;

import app.orders.ui.OrdersSubscriptionBase;
import app.orders.ui.Refreshable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import atws.activity.base.BaseFragment;
import atws.activity.config.SettingsActivity;
import atws.impact.transactionhistory.ImpactTradeDetailsActivity;
import atws.shared.activity.config.SettingScreen;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.app.BaseClient;
import atws.shared.options.OptionsUtils;
import atws.shared.transactionhistory.TransactionHistoryUtils;
import atws.shared.util.ScreenNames;

import control.AppType;
import control.ControlRegistry;
import control.FeatureFlags;
import control.Record;

import feature.fyi.lib.model.FyiItem;

import keys.KeyBase;

import tradedata.TradeData;

import resources.ResourceStrings;

import contractdetails.ContractDetailsData;

import confirmations.Confirmation;

import flags.FlagOverrides;

import java.util.ArrayList;
import java.util.List;

import utils.FeaturesHelper;

public abstract class BaseTradesFragment<T extends OrdersSubscriptionBase> extends BaseFragment<T> implements ConfigMenuListener {

    /**
     * Writes incoming FYI items and confirmations into this fragment's arguments bundle;
     * subscribeTradeNotifications registers it under TP.
     */
    public final AnalyticsTracker.TradeListener tradesListener = new AnalyticsTracker.TradeListener() {
        @Override
        public void onFyiItem(FyiItem fyiItem) {
            ScreenNames.applyFyiItem(getArguments(), fyiItem);
        }

        @Override
        public void accept(Confirmation confirmation) {
            onConfirmation((Confirmation) confirmation);
        }

        public void onConfirmation(Confirmation confirmation) {
            ScreenNames.applyConfirmation(getArguments(), confirmation.getKey(), confirmation.getValue());
        }
    };

    public abstract void onRefreshTrades();

    public void refreshParentTrades() {
        ((OrdersSubscriptionBase) getOrCreateSubscription2()).reload();
    }

    public static boolean isLegacyTradesMode() {
        // Any one of three conditions forces legacy mode: modern trades disabled in
        // FeaturesHelper, not supported by FeatureFlags, or the FORCE_LEGACY_TRADES override.
        return !FeaturesHelper.getInstance().isModernTradesEnabled() || !FeatureFlags.isModernTradesSupported() || FlagOverrides.isEnabled("FORCE_LEGACY_TRADES");
    }

    public boolean isTaxOptimizerRequested() {
        // A contract-scoped page counts as a request for one contract's optimizer; both
        // openTaxOptimizer and isTaxOptimizerAvailable branch on this.
        return TransactionHistoryUtils.isContractScoped(getArguments());
    }

    private void openTaxOptimizer() {
        Activity activity = getActivity();
        if (activity != null) {
            // A contract-scoped page opens the tax optimizer for that contract; otherwise the
            // combo web app opens in single selection mode.
            if (isTaxOptimizerRequested()) {
                Bundle args = getArguments();
                if (args == null) {
                    getLogger().logError(".configItemsList Can't open TAX optimizer webapp due arguments missed");
                    return;
                }
                String conidExchange = args.getString("atws.activity.conidExchange");
                // The conid comes from the conidExchange argument. The symbol and description come
                // from contract details on the activity intent when present, or else from the
                // record found for the same conidExchange string.
                int conid = ConidExchange.parseConid(conidExchange);
                Intent resultIntent;
                ContractDetailsData contractDetailsData = ContractDetailsData.fromIntent(activity.getIntent());
                if (contractDetailsData != null) {
                    Contract contract = contractDetailsData.getContract();
                    // The description is taken from the record's commission info and is null when
                    // the record has none.
                    CommissionInfo commissionInfo = ControlRegistry.getInstance().getRecord(contract).getCommissionInfo();
                    resultIntent = ServiceLocator.getOptionsIntentFactory().createTaxOptimizerIntent(activity, conid, contract.getSymbol(), commissionInfo != null ? commissionInfo.getDescription() : null, null, null);
                } else {
                    Record optionRecord = ControlRegistry.getInstance().findRecord(conidExchange);
                    resultIntent = ServiceLocator.getOptionsIntentFactory().createTaxOptimizerIntent(activity, conid, optionRecord.getSymbol(), optionRecord.getDescription(), null, null);
                }
                // Started through the subscription registry, not startActivity.
                getSubscriptionRegistry().startIntent(resultIntent);
            } else {
                getSubscriptionRegistry().startIntent(ServiceLocator.getOptionsIntentFactory().createComboIntent(activity, OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION));
            }
        } else {
            getLogger().logError(".configItemsList Can't open TAX optimizer webapp due can't get activity to start");
        }
    }

    public boolean isTaxOptimizerAvailable() {
        // The session flag gates everything. With it on, missing arguments or a page that is not
        // contract scoped always allow the optimizer; a contract-scoped page allows it only for
        // stock security types.
        if (!ControlRegistry.getInstance().getSessionTracker().isTaxOptimizerEnabled()) {
            return false;
        }
        Bundle args = getArguments();
        if (args == null || !isTaxOptimizerRequested()) {
            return true;
        }
        List<SecurityType> supportedTypes = SecurityType.getStockTypes();
        SecurityType secType = SecurityType.fromCode(args.getString("atws.activity.secType"));
        if (secType == SecurityType.UNKNOWN) {
            // Resolve the security type from the contract when the arguments don't carry it
            String conidExchangeString = args.getString("atws.activity.conidExchange");
            // The security type is read from the contract that the primary filter looks up for
            // that conidExchange.
            return supportedTypes.contains(SecurityType.fromCode(ControlRegistry.getInstance().getOrCreatePrimaryFilter().lookup(new ConidExchange(conidExchangeString), null, null).getSecTypeCode()));
        } else {
            return supportedTypes.contains(secType);
        }
    }

    @Override
    public boolean hasConfigMenuItems() {
        // True when the base interface has items, the optimizer is available, or a notification
        // item exists. This check uses saveInstanceArgs, while getConfigItems looks the item up in
        // getArguments.
        return ConfigMenuListener.super.hasConfigMenuItems() || isTaxOptimizerAvailable() || ScreenNames.getNotificationItem(saveInstanceArgs()) != null;
    }

    @Override
    public void onRestoreHook() {
        // The subclass restore hook runs before the base class restore.
        onTradesRestore();
        super.onRestoreHook();
    }

    @Override
    public List<PageConfigContext> getConfigItems() {
        List<PageConfigContext> items = new ArrayList<>();
        // Order matters for the menu. With both parts present the list is action, separator,
        // notification row, separator: four items.
        if (isTaxOptimizerAvailable()) {
            Runnable action2 = new Runnable() {
                @Override
                public final void run() {
                    BaseTradesFragment.this.openTaxOptimizer();
                }
            };
            items.add(new PageConfigContext(ResourceStrings.getString(2132083177), PageConfigContext.PageConfigType.ACTION, action2, null, "WebTaxOptimizer"));
        }
        final ScreenNames.ConfigItemInfo traderNotificationItem = ScreenNames.getNotificationItem(getArguments());
        if (traderNotificationItem != null) {
            items.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
            // The row's views are bound later through bindTradeConfigItem, using the item info
            // captured here.
            items.add(new PageConfigContext(2131625525, (v, item) -> BaseTradesFragment.this.bindTradeConfigItem(traderNotificationItem, v, item), null));
            items.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
        }
        return items;
    }

    public void subscribeTradeNotifications() {
        // Subscribes only when trade notifications are enabled and the client has an FYI
        // registration; otherwise tradesListener receives nothing.
        if (FeaturesHelper.getInstance().isTradeNotificationsEnabled()) {
            AnalyticsTracker analyticsTracker = BaseClient.getInstance().getFyiRegistration();
            if (analyticsTracker != null) {
                analyticsTracker.subscribe("TP", this.tradesListener);
            }
        }
    }

    /** Shows the list of trades (after a search in the transaction history); lists that always show it do nothing. */
    public void showTrades() {
    }

    public abstract void onTradesDataChanged();

    public abstract void onTradesUpdated();

    /** Asks the trades again. */
    public abstract void refreshTrades();

    /** The trades were dropped (a new filter or account comes). */
    public abstract void onTradesCleared();

    /** A new filter is about to be applied: the trades shown no longer hold. */
    public void onPreFilterChanged() {
        onTradesCleared();
    }

    public final void onSettingsClicked(ConfigMenuListener item, View view) {
        // Opens notification settings at the TP key, the same topic subscribeTradeNotifications
        // uses, then closes the config menu.
        SettingsActivity.startSettings(requireActivity(), SettingScreen.NOTIFICATION, ScreenNames.getSettingsKey("TP"));
        item.closeMenu();
    }

    public final void bindTradeConfigItem(ScreenNames.ConfigItemInfo traderNotificationItem, View v, final ConfigMenuListener item) {
        TextView title = (TextView) v.findViewById(2131429739);
        TextView subTitle = (TextView) v.findViewById(2131429736);
        title.setText(traderNotificationItem.getTitle());
        // A null enabled state leaves the subtitle as the layout has it; true or false picks one
        // of two strings.
        Boolean enabled = traderNotificationItem.isEnabled();
        if (enabled != null) {
            subTitle.setText(ResourceStrings.getString(enabled.booleanValue() ? 2132085306 : 2132085305));
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseTradesFragment.this.onSettingsClicked(item, view);
            }
        });
    }

    public KeyBase getCurrentAccount() {
        // The current account is the subscription's filter; applyAccount writes it there and
        // returns whatever the subscription's setAccount returns.
        return ((OrdersSubscriptionBase) getOrCreateSubscription2()).getFilter();
    }

    public boolean applyAccount(KeyBase account, boolean addReuse) {
        return ((OrdersSubscriptionBase) getOrCreateSubscription2()).setAccount(account, addReuse);
    }

    public boolean hasTransactionHistoryArgs() {
        Bundle args = getArguments();
        // Any one scope in the arguments is enough: account, contract or period.
        return TransactionHistoryUtils.isAccountScoped(args) || TransactionHistoryUtils.isContractScoped(args) || TransactionHistoryUtils.isPeriodScoped(args);
    }

    /**
     * Back reached the transaction history (its hasUnsavedChanges resets the pages): true when the
     * trades page used it itself; the trades pages keep no state of their own to step back from.
     */
    public boolean onBackPressed() {
        return false;
    }

    /** The page's data is restored with the screen; the legacy trades page redraws its table. */
    public void onTradesRestore() {
    }

    public void openTradeDetails(TradesTableRow row) {
        SecurityType secType = row.getSecType();
        // Bonds send the trade's description as both the info and the symbol extras, instead of
        // the row's values.
        boolean isBond = SecurityType.isBond(secType);
        TradeData trade = row.getTrade();
        // The impact app type opens ImpactTradeDetailsActivity, otherwise TradeDetailsActivity;
        // both get the same extras.
        Intent intent = new Intent(getActivity(), AppType.impact() ? ImpactTradeDetailsActivity.class : TradeDetailsActivity.class);
        intent.putExtra("atws.trade.execId", row.getExecId());
        intent.putExtra("atws.trade.info", isBond ? trade.getDescription() : row.getInfo());
        intent.putExtra("atws.trade.symbol", isBond ? trade.getDescription() : row.getSymbol());
        intent.putExtra("atws.trade.time", trade.getTime());
        intent.putExtra("atws.activity.secType", secType.toString());
        intent.putExtra("atws.trade.liquidation", row.isLiquidation());
        startActivity(intent);
    }

    public void notifyParentFragment() {
        Fragment parent = getParentFragment();
        // Only a parent that implements Refreshable is refreshed; with any other parent, or none,
        // nothing happens.
        if (parent instanceof Refreshable) {
            ((Refreshable) parent).refresh();
        }
    }
}

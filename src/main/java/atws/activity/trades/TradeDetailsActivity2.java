/*
 * Abstract base for trade-detail screens. On creation it keeps an existing subscription or builds
 * a new one from intent extras, then parses an optional aggregated-trade JSON extra and uses it to
 * fill in a missing symbol and info text. A trade update or an aggregated-trade update is mapped
 * onto the long positional argument list of showTradeDetails, which subclasses render. It also
 * runs the liquidation explanation dialog, id 178, whose data comes from the subscription.
 * Subclasses can add a contract clarification row to their table, and that row removes itself
 * through its callback.
 */
package atws.activity.trades;

import app.attrs.SubscriptionManager;

import core.CoreHolder;
import service.ServiceResponse;

import dialog.LiquidationDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import app.format.QuoteFormatter;
import app.trades.TradeDetailsSubscription;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.table.TableListAdapter;

import clarification.ClarificationManager;

import control.OrderSide;
import control.Record;

import crypto.ContractClarificationOrigin;

import resources.ResourceStrings;

import common.StringUtils;

import tradedata.TradeData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import orders.OrderSubscription;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DateUtils2;
import utils.Logger;

import ws.services.AggTradeDataService;

public abstract class TradeDetailsActivity2 extends BaseActivity {
    /**
     * Assigned in onCreateContent, so getSubscription and getModel return null before that method
     * runs.
     */
    public TradeDetailsSubscription tradeDetails;
    /**
     * Assigned only when onCreateDialog builds dialog 178. Until then, the liquidation helper
     * methods that check it do nothing.
     */
    public LiquidationDialog liquidationDialog;
    public boolean liquidation;
    public String symbol;
    public String tradeInfo;
    /**
     * Stays null unless the JSON extra is present and parses.
     */
    public AggTradeDataService.AggTrade unlimitedTrade;

    /**
     * The arguments are positional and callers pass null or false for values they do not have.
     * Each binder below fills all 43 slots.
     */
    public abstract void showTradeDetails(final Character orderSide, final String orderConId, final String description, final String account, final String orderId,
            final String percentageFilled, final String previousCloseValue, final String symbol, final String status, final String currency, final String totalQuantity,
            final String exchange, final String filledQuantity, final String timeString, final String bid_price, final String ask_price, final String last_price,
            final boolean bidHasChanged, final boolean askHasChanged, final boolean lastHasChanged,
            final Long contractType, final String conid, final String warrantStatus, final boolean showUp, final String coupon, final String underlyingContract,
            final boolean showLeverage, final boolean showCapInflows, final boolean showCapOutflows, final String totalShares,
            final String companyName, final boolean showLiquidation, final ArrayList deltaNeutralLegs,
            final String executionId, final String strike, final String vega, final String theta, final String gamma, final String delta, final String createdFrom,
            final String unrealizedPnl, final String unrealizedRealtimePnl, final String realizedRealtimePnl);

    public abstract void onOrderUpdated(final OrderSubscription order, final boolean shouldBind);

    public abstract void onRecordUpdated(final Record record);

    public abstract int getLayoutResId();

    /**
     * Called only when getSubscription2 returns no model to reuse.
     */
    public abstract TradeDetailsSubscription createModel(final String execId, final String execTime);

    @Override
    public void onCreateContent(Bundle savedState) {
        TradeDetailsSubscription savedModel = (TradeDetailsSubscription) getSubscription2();
        liquidation = getIntent().getBooleanExtra("atws.trade.liquidation", false);
        String execId = getIntent().getStringExtra("atws.trade.execId");
        String execTime = getIntent().getStringExtra("atws.trade.time");
        // A model returned by getSubscription2 is preferred over a new one, so the intent's
        // execution id and time are used only the first time.
        tradeDetails = savedModel != null ? savedModel : createModel(execId, execTime);
        setContentView(getLayoutResId());
        TwsToolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            // The toolbar's navigation button closes the screen, the same as onNavigationClick.
            toolbar.getNavigationView().setOnClickListener(this::onNavigationClick);
        }
        Bundle extras = getIntent().getExtras();
        // When there are no extras, the value becomes an empty string, which the emptiness check
        // treats the same as an absent extra.
        String unlimitedTradeJson = extras != null ? extras.getString("atws.trade.unlimited.json") : "";
        if (StringUtils.isNotEmpty(unlimitedTradeJson)) {
            try {
                // The code-description map comes from a serializable extra and is cast without a
                // check. On a JSONException a warning is logged, unlimitedTrade stays null, and
                // the screen relies on the plain extras alone.
                unlimitedTrade = new AggTradeDataService.AggTrade(new JSONObject(unlimitedTradeJson), (HashMap) getIntent().getSerializableExtra("atws.trade.unlimited.code_desc"));
            } catch (JSONException e) {
                Logger.warning("TradeDetails: No valid unlimited trade object");
            }
        }
        // The symbol from the extras wins. The aggregated trade's symbol is used only when the
        // extra is empty and the JSON parsed.
        symbol = extras != null ? extras.getString("atws.trade.symbol") : "";
        if (StringUtils.isEmpty(symbol) && unlimitedTrade != null) {
            symbol = unlimitedTrade.getSymbol();
        }
        tradeInfo = extras != null ? extras.getString("atws.trade.info") : "";
        if (StringUtils.isEmpty(tradeInfo) && unlimitedTrade != null) {
            // The fallback chain is the extra, then the trade's info, then the trade's symbol. A
            // trade with empty info and symbol S therefore gives tradeInfo S.
            tradeInfo = StringUtils.isNotEmpty(unlimitedTrade.getInfo()) ? unlimitedTrade.getInfo() : unlimitedTrade.getSymbol();
        }
        // Passes the parsed trade, or null when there is none, so the subscription always sees the
        // current value.
        getSubscription().setAggTradeData(unlimitedTrade);
    }

    @Override
    public TradeDetailsSubscription getSubscription() {
        return tradeDetails;
    }

    /** The screen's model (its subscription), under the name the details screen reads it. */
    public TradeDetailsSubscription getModel() {
        return getSubscription();
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        return SubscriptionManager.tradeDetailsKey;
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }

    /**
     * After removeDialog, the next showDialog call for the same id runs onCreateDialog again, so
     * the dialog is rebuilt with the subscription's current CQE data instead of being reused.
     */
    public final void releaseDialog(int id) {
        removeDialog(id);
    }

    /**
     * Only calls hideProgress on the dialog; it does nothing if the dialog has not been created
     * yet.
     */
    public void dismissLiquidationDialog() {
        if (liquidationDialog != null) {
            liquidationDialog.hideProgress();
        }
    }

    /**
     * The response is dropped when the dialog has not been created.
     */
    public void updateLiquidationDialog(ServiceResponse response) {
        if (liquidationDialog != null) {
            liquidationDialog.setResponse(response);
        }
    }

    /**
     * showDialog comes first because it creates the dialog through onCreateDialog when none is
     * cached, so liquidationDialog is set before the branches below use it. With the feature off
     * no data is requested, so the progress indicator is hidden at once.
     */
    public void showLiquidationInfo() {
        // 178 is the id of the liquidation explanation dialog
        showDialog(178);
        if (CoreHolder.instance().isFeatureEnabled("explain_liquidation_trades")) {
            tradeDetails.requestCqeData(this);
        } else if (liquidationDialog != null) {
            liquidationDialog.hideProgress();
        }
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        if (id == 178) {
            // The dialog is built from the CQE data held at this moment. Its close action calls
            // releaseDialog, so the next showing builds a fresh one.
            liquidationDialog = LiquidationDialog.create(this, ResourceStrings.getString(2132084777), tradeDetails.getCqeData(), () -> releaseDialog(id));
            liquidationDialog.setTitle(2132086109);
            return liquidationDialog;
        }
        // Any id other than 178 is left to the base activity.
        return super.onCreateDialog(id, args);
    }

    public void onTradeUpdated(final TradeData tradeData) {
        // Updates are ignored while the activity reports a pending state, and null trades are
        // ignored too.
        if (tradeData != null && !hasPendingState()) {
            bindTradeDetails(tradeData, liquidation);
        }
    }

    public void onAggTradeUpdated(final AggTradeDataService.AggTrade unlimitedTradeData, AggTradeDataService.AggTradeDetails aggTradeData) {
        if (unlimitedTradeData != null && !hasPendingState()) {
            bindAggTradeDetails(unlimitedTradeData, aggTradeData);
        }
    }

    /**
     * Each of the trade's values goes to the slot where the regular screen's showTradeDetails shows
     * it (the impact screen binds its own); a trade has no legs, order ticket, amounts or P&L, so
     * those slots get null.
     */
    public void bindTradeDetails(final TradeData tradeData, final boolean showLiquidation) {
        // For example, the formatted price goes in the third slot, the conid in both the 22nd and
        // 30th, the 'S' side test in the 20th and the trade date, formatted against a fresh
        // Calendar, in the last.
        showTradeDetails(tradeData.getOrderSide(), null, QuoteFormatter.formatPrice(tradeData.getPrice()), null,
                tradeData.getCurrency(), null, null, tradeData.getAccount(), null, tradeData.getTradeId(), tradeData.getExecutionId(),
                null, null, null, null, null, null,
                false, false, Character.valueOf('S').equals(tradeData.getOrderSide()), null, tradeData.getConid(),
                null, false, null, tradeData.getStatus(), false, false, false, tradeData.getConid(), tradeData.getSymbol(), showLiquidation, null,
                tradeData.getNote(), null, null, null, tradeData.getTotalQuantity(), null, null, tradeData.getFilledQuantity(),
                null, QuoteFormatter.formatDateText(tradeData, Calendar.getInstance()));
    }

    /**
     * Each of the aggregated trade's values goes to the slot where the regular screen's
     * showTradeDetails shows it (the impact screen binds its own); the details may be null, and
     * then their values are left out. Without the details' description the
     * order is described by side, quantity, symbol and price, joined with single spaces.
     */
    public void bindAggTradeDetails(final AggTradeDataService.AggTrade unlimitedTradeData, AggTradeDataService.AggTradeDetails aggTradeData) {
        OrderSide side = unlimitedTradeData.getSide();
        // For example, label L, quantity 10, symbol S and price 1.5 give "L 10 S 1.5". The price
        // is concatenated raw here, unlike the formatted price passed as the third argument.
        String orderDescription = aggTradeData != null && StringUtils.isNotEmpty(aggTradeData.getDescription()) ? aggTradeData.getDescription() : side.getLabel() + " " + unlimitedTradeData.getQuantity()
                + " " + unlimitedTradeData.getSymbol() + " " + unlimitedTradeData.getPrice();

        // Without details, the execution id is null and the liquidation flag is false. The time
        // uses DateUtils2.DATE_TIME_FORMAT instead of QuoteFormatter.formatDateText.
        showTradeDetails(side.getCode(), side.getLabel(), QuoteFormatter.formatPrice(unlimitedTradeData.getPrice()), null,
                unlimitedTradeData.getCurrency(), null, null, null, null, unlimitedTradeData.getTradeId(), aggTradeData != null ? aggTradeData.getExecutionId() : null,
                orderDescription, null, null, null, null, null,
                false, false, side.isSell(), null, unlimitedTradeData.getConid(),
                null, false, null, unlimitedTradeData.getStatus(), false, false, false, unlimitedTradeData.getConid(), unlimitedTradeData.getSymbol(),
                aggTradeData != null && aggTradeData.isLiquidation(), unlimitedTradeData.getLegs(),
                null, null, unlimitedTradeData.orderType(), null, unlimitedTradeData.getTotalQuantity(), null, null, unlimitedTradeData.getFilledQuantity(),
                null, DateUtils2.DATE_TIME_FORMAT.format(unlimitedTradeData.getTime()));
    }

    private void onNavigationClick(View ignored) {
        finish();
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    public boolean allowsBackNavigation() {
        return true;
    }

    /**
     * A row is added only for a non-empty conid that ClarificationManager says needs clarification
     * for the POSITION origin. The row itself later requests with the POSITION_LIST origin.
     */
    public void addClarificationItem(String conId, final TableListAdapter table, List items) {
        if (StringUtils.isNotEmpty(conId) && ClarificationManager.instance().isClarificationNeeded(conId, ContractClarificationOrigin.POSITION)) {
            final ContractClarificationTable.ContractClarificationItem item = new ContractClarificationTable.ContractClarificationItem(conId);
            // The lambda captures this exact item, so the callback removes the same instance that
            // was added to the list.
            item.setCallback(removed -> removeClarificationItem(table, item, removed));
            items.add(item);
        }
    }

    /**
     * A true flag drops the item from the adapter's list. The table is redrawn either way, so a
     * clarification that stays still refreshes its row.
     */
    public static void removeClarificationItem(TableListAdapter table, ContractClarificationTable.ContractClarificationItem item, boolean removed) {
        if (removed) {
            table.getItems().remove(item);
        }
        table.notifyDataSetChanged();
    }
}

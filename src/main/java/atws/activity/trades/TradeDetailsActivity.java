/*
 * Shows the details of one trade. showTradeDetails rebuilds the label/value rows of a ListView
 * that has a header. It also lays out the action buttons (close position, alert, amend and cancel,
 * allocation, tax lots) in either a plain group or an expandable group, then passes the trade's
 * market record to the price panel. onCreateContent must run first, because it creates the
 * adapter, finds the header views and builds the DetailsPanel that every later call uses. Records
 * reach showRecord through onRecordUpdated and are kept in currentRecord. onCopyClick,
 * onAllocationClick and showAlert read currentRecord and do nothing while it is null.
 * onOrderUpdated re-enables or disables buttons as the order subscription changes.
 */
package atws.activity.trades;

import app.contract.ConidExchange;
import contract.QuoteNew;
import app.contract.SecurityType;

import contractdetails.ContractDetailsData;

import app.trades.TradeDetailsSubscription;

import common.StringUtils;

import account.Account;
import account.AllocationDataHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;

import atws.activity.contractdetails.ActivityNavigator;
import atws.activity.contractdetails.PricePanelViewModel;
import atws.activity.contractdetails2.OrderActionsHelper;
import atws.activity.trades.unlimited.UnlimitedTrades;
import atws.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.YesNoBand;
import atws.shared.ui.component.Chevron;
import atws.shared.ui.component.ChevronView;
import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;
import control.OrderSide;
import control.Record;

import resources.ResourceStrings;

import java.util.ArrayList;
import java.util.List;

import orders.Order;
import orders.OrderSubscription;

import utils.FeaturesHelper;
import utils.Logger;
import utils.TextFormatter;

/**
 * The activity is also a ConfigMenuListener, and its config menu is turned on only for debug
 * builds.
 */
public class TradeDetailsActivity extends TradeDetailsActivity2 implements ConfigMenuListener {

    /**
     * Its row list is cleared and refilled in place by each showTradeDetails call.
     */
    public TradeListAdapter adapter;
    public View headerRow;
    public ViewGroup expandHeader;
    public TextView expandTitle;
    public ChevronView expandChevron;
    public ViewGroup expandedGroup;
    public ViewGroup collapsedGroup;
    public Flow expandedFlow;
    public Flow collapsedFlow;
    /**
     * The button fields are assigned only when showTradeDetails adds the matching button, so they
     * stay null until a trade has been shown with that button eligible.
     */
    public View orderActionButton;
    public View secondOrderButton;
    public View contractButton;
    public View alertButton;
    public View allocationButton;
    public View refreshRow;
    public View refreshButton;
    public DetailsPanel pricePanel;
    /**
     * This is the last record passed to showRecord. The click handlers build their contract
     * details from it.
     */
    public Record currentRecord;
    /**
     * This flag ensures the bond report listener is attached only once, on the first showRecord
     * call.
     */
    public boolean panelInitialized = false;
    /** The trade's account, as the last showTradeDetails gave it: the tax optimizer opens on it. */
    public String accountId;

    /**
     * Inflates one icon-and-label action item and adds it both to the container and to the Flow
     * that lays it out. The view needs a generated id before flow.addView, because a
     * ConstraintLayout Flow refers to its members by id and does not take a view whose id is
     * unset. The view is added to the container first, so the Flow and the item share the same
     * parent.
     */
    public final View addItemView(ViewGroup container, Flow flow,
            int icon, int textResId) {
        View v = getLayoutInflater().inflate(2131625517,
                container, false);

        v.setId(View.generateViewId());

        container.addView(v);
        flow.addView(v);

        ImageView icon1 = v.findViewById(2131431804);
        icon1.setImageResource(icon);

        TextView text = v.findViewById(2131431805);
        text.setText(textResId);

        return v;
    }

    /**
     * Allocation is allowed only when the model has liquidation data and its record exists and
     * reports itself as allocatable. All three must hold.
     */
    public final boolean canModifyRecord() {
        TradeDetailsSubscription cc = getModel();
        Record record = cc.getRecord();

        return cc.hasLiquidationData() && record != null && record.isAllocatable();
    }

    /**
     * ListView positions count header rows, so the header count is subtracted to get an adapter
     * index. For example, with the single header added in onCreateContent, a tap on the first data
     * row arrives as 1 and becomes 0. A tap on the header itself becomes -1 and is ignored. Only
     * highlighted rows open the liquidation info.
     */
    public final void onHeaderItemClick(ListView listView, AdapterView<?> a, View v, int pos, long id) {
        pos -= listView.getHeaderViewsCount();
        if (pos >= 0 && ((ContractClarificationTable.ClarificationItemBase) adapter.getItem(pos)).isHighlighted()) {
            showLiquidationInfo();
        }
    }

    public final void showRecord(Record record) {
        currentRecord = record;
        // The lambda captures the record from this first call, and later calls do not replace the
        // listener, so the bond report link is always resolved from that first record.
        if (!panelInitialized) {
            pricePanel.setBondReportClickListener((view) -> openLink(record, view));
            panelInitialized = true;
        }
        int mdColor = BaseUIUtil.getColorCodeForRecord(record, record.getMarketDataState(), false);
        pricePanel.bindWithState(record, mdColor);

        // The allocation button is re-evaluated on every record update, because canModifyRecord
        // depends on the model's current record.
        BaseUIUtil.setEnabledWithAlpha(allocationButton, canModifyRecord());

        // The contract button is disabled only when the record is restricted and the feature flag
        // does not allow closing restricted positions. For example, a restricted record with
        // allowsRestrictedClose false is disabled, while the same record with the flag true stays
        // enabled.
        BaseUIUtil.setEnabledWithAlpha(contractButton,
                !FeaturesHelper.getInstance().allowsRestrictedClose() && record.isRestricted()
                        ? false : true);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // The parent call runs first, because tradeInfo, used below for the price panel, and the
        // base layout come from it.
        super.onCreateContent(savedInstanceState);

        adapter = new TradeListAdapter(this);

        ListView list = findViewById(2131431807);

        list.setAdapter(adapter);

        // Row taps are wired only when liquidation is an allowed feature, so without it the
        // highlighted rows are inert.
        if (ControlRegistry.getInstance().getAllowedFeatures().isLiquidationEnabled()) {
            list.setOnItemClickListener(
                    (adapterView, view1, position, id) -> TradeDetailsActivity.this.onHeaderItemClick(list, adapterView, view1, position, id));
        }

        View header = getLayoutInflater().inflate(2131625515,
                list,
                false);

        // The header is added as not selectable, so it does not react as a list item, but it still
        // counts in getHeaderViewsCount.
        list.addHeaderView(header, null, false);
        list.setNestedScrollingEnabled(true);

        headerRow = header.findViewById(2131429932);

        expandHeader = header.findViewById(2131431815);
        expandTitle = expandHeader.findViewById(2131431814);

        expandChevron = expandHeader.findViewById(2131431813);

        // The expanded and collapsed groups each hold a Flow under the same id. They are looked up
        // inside their own group so that each lookup finds the right one.
        expandedGroup = header.findViewById(2131431812);
        expandedFlow = expandedGroup.findViewById(2131431806);

        collapsedGroup = header.findViewById(2131431811);
        collapsedFlow = collapsedGroup.findViewById(2131431806);

        refreshRow = findViewById(2131428067);
        refreshButton = findViewById(2131430034);

        // Built last because it needs the contract description (tradeInfo), which super.onCreateContent provides.
        pricePanel = new DetailsPanel(this, findViewById(2131430827), tradeInfo);
    }

    public final void openLink(Record record, View view) {
        BaseUIUtil.openLinkOrFile(TradeDetailsActivity.this, record.getBondReportUrl());
    }

    /**
     * Flips the persisted "trade actions expanded" flag and shows or hides the expanded group to
     * match. When no storage API is available, nothing changes, and showTradeDetails then treats
     * the group as expanded.
     */
    public final void toggleExpanded(View v) {
        PersistentState storageApi = UserPersistentStorage.getStorageApi();
        if (storageApi != null) {
            boolean wasExpanded = storageApi.isTradeActionsExpanded();
            storageApi.setTradeActionsExpanded(!wasExpanded);

            if (!wasExpanded) {
                expandedGroup.setVisibility(View.VISIBLE);
                expandChevron.setDirection(Chevron.Direction.UP);
            } else {
                expandedGroup.setVisibility(View.GONE);
                expandChevron.setDirection(Chevron.Direction.DOWN);
            }
        }
    }

    @Override
    public boolean isConfigMenuEnabled() {
        return isDebugBuild();
    }

    /**
     * The adapter starts with an empty ContractClarificationTable. Its rows are supplied later
     * through getRows in showTradeDetails.
     */
    public static class TradeListAdapter extends BaseTableAdapter {

        public TradeListAdapter(Activity activity) {
            super(activity, 2131625516, 0, new ContractClarificationTable(new String[0]));
        }
    }

    /**
     * View model for the Price Panel.
     * Can show not only market data display fields which {@link PricePanelViewModel} is showing by default but any other.
     */
    public class DetailsPanel extends PricePanelViewModel {

        /**
         * The fields below are views inside the panel's parent view, found once in the
         * constructor. They are filled by fillRecordDetails only for records that take the locked
         * branch of updateViews.
         */
        public final atws.shared.ui.YesNoBand yesNoBand;
        public final TextView detailsTextTop;
        public final TextView detailsTextBottom;
        public final TextView subtitleText;
        public final TextView titleText;
        public final View lockedView;


        /**
         * initPanel runs right after the parent constructor, so the exchange containers are hidden
         * before any record is bound. A tap anywhere on the panel opens the model's liquidation
         * explanation, and the last-exchange container is hidden as the last step.
         */
        public DetailsPanel(Activity activity, View parentView, String contractDesc) {
            super(activity, parentView, null, false);
            initPanel();

            getContractDesc().setText(contractDesc);
            parentView.findViewById(2131429273).setVisibility(View.VISIBLE);
            parentView.setOnClickListener((view) -> {
                onLastExchangeClick(view);
            });

            this.lockedView = parentView.findViewById(2131429013);
            this.titleText = parentView.findViewById(2131429010);
            this.subtitleText = parentView.findViewById(2131429021);
            this.detailsTextTop = parentView.findViewById(2131429028);
            this.detailsTextBottom = parentView.findViewById(2131429016);
            this.yesNoBand = parentView.findViewById(2131432289);

            parentView.findViewById(2131429014).setVisibility(View.GONE);

            setLastExchangeContainerVisible(false);
        }


        /** The panel before its first record: no market data yet, so the bid and ask exchanges stay hidden. */
        public void initPanel() {
            setExchangeContainersVisible(false);
        }

        private void onLastExchangeClick(View view) {
            TradeDetailsActivity.this.getModel().openExplainLiquidation();
        }

        /**
         * Each display value prefers the quote's field and falls back to the record's field when
         * the quote's field is null.
         */
        public final void fillRecordDetails(Record record) {

            QuoteNew qnew = record.getQuote();
            titleText.setText(qnew.getContractName() != null ? qnew
                    .getContractName() : record.getContractName());

            String symbol = qnew.getSymbol() != null ? qnew
                    .getSymbol() : record.getSymbol();
            String desc = qnew.getDescription() != null ? qnew.getDescription() : record.getDescription();
            // Builds "symbol • description" from whichever parts are non-empty. For example, "ABC"
            // and "Widget" give "ABC • Widget", only "Widget" gives "Widget", and only "ABC" gives
            // "ABC". When both are empty, the subtitle keeps whatever text it had before.
            if (StringUtils.isNotEmpty(symbol) || StringUtils.isNotEmpty(desc)) {
                symbol = StringUtils.isNotEmpty(symbol) ? symbol + (StringUtils.isNotEmpty(desc) ? " \u2022 " : "") : "";
                subtitleText.setText(symbol + (desc != null ? desc : ""));
            }

            String lastExchange = record.getLastExchange();
            String bidExchange = record.getBidExchange();
            String bidSize = record.getBidSize();
            String askExchange = record.getAskExchange();
            String askSize = record.getAskSize();
            // The top line pairs the last exchange with bid data and the bottom line pairs it with
            // ask data, and the size band is drawn from the bid and ask sizes.
            detailsTextTop.setText(ActivityNavigator.formatExchangeSize(lastExchange, bidExchange, bidSize,
                    false));
            detailsTextBottom.setText(ActivityNavigator.formatExchangeSize(lastExchange, askExchange, askSize,
                    true));
            ActivityNavigator.updateSizeBand(yesNoBand, bidSize, askSize);
        }

        @Override
        public void updateContractDescription() {
            // override this empty method to avoid parent solution.
        }

        /**
         * The title goes into the parent's status badge, not into titleText.
         */
        public void setTitleText(String title) {
            BaseUIUtil.setBadgeText(getStatusText(), title);
        }

        @Override
        public void updateViews(Record record, int mdFieldCodesToUpdate) {
            if (OrderUtils.isEventContractEnabled(record)) {
                lockedView.setVisibility(View.VISIBLE);
                fillRecordDetails(record);
                bindBondHeader(record, true);
                bindPriceFields(record, true);
                return;
            }
            lockedView.setVisibility(View.GONE);
            super.updateViews(record, mdFieldCodesToUpdate);
        }
    }

    /**
     * Builds a close-position order for the given ticker from the current record's contract
     * details. Nothing happens before the first record arrives.
     */
    public final void onCopyClick(String ticker, View view) {
        if (currentRecord != null) {
            OrderActionsHelper helper = new OrderActionsHelper(this,
                    ContractDetailsData.fromRecord(currentRecord));
            helper.createClosePositionOrder(ticker);
        }
    }

    public final void onAlertClick(Character side, Long id, boolean isLiquidation, View view) {
        showAlert(side, id, isLiquidation);
    }

    /**
     * Modify and cancel share placeOrderCopyForRecord with the same data and record key. Only the
     * final flag differs: false here, true for cancel.
     */
    public final void onModifyClick(OrderDataParcelable data, String key, View view) {
        OrderActionsHelper.placeOrderCopyForRecord(this, currentRecord, data, key, false);
    }

    public final void onCancelClick(OrderDataParcelable data, String key, View view) {
        OrderActionsHelper.placeOrderCopyForRecord(this, currentRecord, data, key, true);
    }

    /**
     * Looks up the account in AllocationDataHolder and starts the activity from
     * OrderActionsHelper.createAlertIntent, passing the contract, its security type, that account
     * and the "trade_details" source.
     */
    public final void onAllocationClick(String account, View view) {
        if (currentRecord != null) {
            OrderActionsHelper helper = new OrderActionsHelper(this,
                    ContractDetailsData.fromRecord(currentRecord));
            Account acct = AllocationDataHolder.getAccount(account);
            Intent intent = OrderActionsHelper.createAlertIntent(
                    this,
                    helper.getContractDetails(),
                    helper.getContractDetails().getContract().getSecType(),
                    acct,
                    "trade_details");

            startActivity(intent);
        }
    }

    public final void onTaxlotClick(String ticker,
            String name,
            String autoId,
            String taxlotUnit,
            View view) {

        int conid = ConidExchange.parseConid(ticker);
        // parseConid signals "no conid" with Integer.MAX_VALUE, which becomes a null contract id.
        // Any other value is boxed and passed on. An empty name likewise becomes null.
        Integer contractId = conid == Integer.MAX_VALUE ? null : Integer.valueOf(conid);
        String underSymName = StringUtils.isNotEmpty(name) ? name : null;

        Intent taxOptIntent = TaxOptimizerWebAppActivity.createIntent(this,
                contractId, accountId, underSymName, autoId,
                taxlotUnit);

        taxOptIntent.putExtra("atws.activity.transparent", true);

        // The intent is opened through the subscription registry rather than by a direct
        // startActivity call.
        getSubscriptionRegistry().openActivity(taxOptIntent);
    }

    public final void onRefreshClick(View view) {
        getModel().requestRecurringInvestmentId();
    }

    /**
     * With inLiquidation set, the order id is passed, but only while the trade's order
     * subscription exists and is active. Otherwise the call is silently skipped. Without
     * liquidation, the call always goes ahead with a null id. Nothing happens before the first
     * record.
     */
    public final void showAlert(Character side, Long id, boolean inLiquidation) {
        if (currentRecord != null) {
            OrderActionsHelper helper = new OrderActionsHelper(this,
                    ContractDetailsData.fromRecord(currentRecord));
            if (inLiquidation) {
                OrderSubscription order = getModel().getTradeSubscription();
                if (order != null && order.isActive()) {
                    OrderActionsHelper.showLorreVikForOrder(this, helper.getContractDetails(), side, id);
                }
            } else {
                OrderActionsHelper.showLorreVikForOrder(this, helper.getContractDetails(), side, null);
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return 2131625514;
    }

    @Override
    public TradeDetailsSubscription createModel(String trdOrderKey, String recordKey) {
        // The model is keyed by the trade order key and record key and shares this activity's
        // subscription status.
        return new TradeDetailsSubscription(trdOrderKey, recordKey,
                getSubscriptionStatus());
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625684;
    }

    @Override
    public void onOrderUpdated(OrderSubscription tradeOrder, boolean recordNotFound) {
        // The trade counts as inactive unless its subscription is active and not yet filled.
        // Buttons are enabled only when the record was also found. For example, an active but
        // filled order disables all three buttons. The second order button additionally stays
        // disabled while the order is locked.
        boolean tradeNotActive = true;

        if (tradeOrder.isActive()) {
            tradeNotActive = tradeOrder.isFilled();
        }

        boolean enabled = !recordNotFound && !tradeNotActive;
        BaseUIUtil.setEnabledWithAlpha(alertButton, enabled);
        BaseUIUtil.setEnabledWithAlpha(orderActionButton, enabled);
        BaseUIUtil.setEnabledWithAlpha(secondOrderButton, enabled && !tradeOrder.isLocked());
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent intent) {
        // OrderActionsHelper gets the result before the parent hook does.
        OrderActionsHelper.handleLorreVikResult(this, requestCode, resultCode, intent);
        super.onActivityResultHook(requestCode, resultCode, intent);
    }

    @Override
    public void onRecordUpdated(Record record) {
        // The update is posted to the UI thread because showRecord touches views. When already on
        // the UI thread, Activity.runOnUiThread runs it at once, so the call from showTradeDetails
        // updates synchronously.
        runOnUiThread(() -> showRecord(record));
    }

    @Override
    public void showTradeDetails(Character sideCode,
            String sideText,
            String price,
            String sidePrice,
            String currency,
            String totalNetAmount,
            String commission,
            String account,
            String netAmount,
            String tradeId,
            String executionId,
            String orderDescription,
            String taxlotAccount,
            String capacity,
            String pnl,
            String realizedFxPnl,
            String unrealizedFxPnl,
            boolean showRefreshButton,
            boolean isRiskView,
            boolean isSellSide,
            Long orderId,
            String clarificationText,
            String orderTitle,
            boolean isEligibleForClosePosition,
            String ticker,
            String panelTitle,
            boolean isEligibleForSellButton,
            boolean isEligibleForAmendCancelButton,
            boolean isEligibleForTaxLotsButton,
            String recordKey,
            String underSymName,
            boolean isEligibleForLiquidation,
            ArrayList fills,
            String memo,
            String orderReference,
            String orderType,
            String tif,
            String totalQuantity,
            String orderPrice,
            String auxPrice,
            String filledQuantity,
            String orderRef,
            String lastExecutionTime
    ) {
        // The record is looked up by key here but is handed to the model and the panel only at the
        // end of this method, after all rows and buttons are built.
        Record record1 = ControlRegistry.getInstance().getRecord(recordKey);
        accountId = account;
        List items = adapter.getRows();

        // The rows are cleared in place so that a repeated call replaces earlier rows instead of
        // appending to them. The adapter is notified once the rows are rebuilt.
        items.clear();

        pricePanel.setTitleText(panelTitle);

        // This liquidation flag comes from the feature switch and the trade's eligibility. It
        // differs from the local liquidation below, which depends only on whether an order id is
        // present.
        boolean isLiquidation = ControlRegistry.getInstance().getAllowedFeatures().isLiquidationEnabled() &&
                isEligibleForLiquidation;

        OrderSide side = sideCode != null ? OrderSide.fromCode(sideCode) : null;

        if (side != null) {
            String positionSide = StringUtils.isNotEmpty(sideText) ? sideText : side.getDisplayName();
            // A liquidation side gets the resource string appended in parentheses, for example
            // "Bought (…)". Otherwise risk view formats the side through a resource string. When
            // neither applies, the side stays as it is. The row is highlighted only for
            // liquidation, which is what onHeaderItemClick checks.
            positionSide = isLiquidation ? positionSide + " (" + ResourceStrings.getString(
                    2132084776) + ")" : isRiskView ? ResourceStrings.getFormatted(
                    2132085853, positionSide) : positionSide;

            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(
                    ResourceStrings.getString(2132082740),
                    positionSide,
                    PrivacyDisplayMode.NORMAL,
                    false).setHighlighted(isLiquidation)));
        }

        // The side price is preferred when it is non-empty and the side uses side prices.
        // Otherwise the plain price is shown if non-empty. With a null side, only the plain price
        // can appear.
        if (StringUtils.isNotEmpty(sidePrice) && side != null && side.usesSidePrice()) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(
                    ResourceStrings.getString(2132085861),
                    sidePrice,
                    PrivacyDisplayMode.NORMAL,
                    false)));
        } else if (!StringUtils.isEmpty(price)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(
                    ResourceStrings.getString(2132085861),
                    price,
                    PrivacyDisplayMode.NORMAL,
                    false)));
        }

        // In effect, this row appears whenever totalNetAmount is non-empty, whatever the value of
        // commission. It is formatted with the currency.
        if (StringUtils.isNotEmpty(commission == null ? null : totalNetAmount)
                || StringUtils.isNotEmpty(totalNetAmount)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(
                    ResourceStrings.getString(2132085434),
                    TextFormatter.formatWithCurrency(currency,
                            totalNetAmount),
                    PrivacyDisplayMode.NORMAL,
                    true)));
        }
        // The fills row is added only when the fills list has elements, and its text is built by
        // UnlimitedTrades.describeLegs.
        if (Logger.hasElements(fills)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(
                    ResourceStrings.getString(2132086103),
                    UnlimitedTrades.describeLegs(this, fills),
                    PrivacyDisplayMode.NORMAL,
                    false)));
        }
        if (StringUtils.isNotEmpty(commission)) {
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132083640),
                    commission,
                    PrivacyDisplayMode.NORMAL,
                    false)));
        }
        if (StringUtils.isNotEmpty(capacity)) {
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132086046),
                    capacity,
                    PrivacyDisplayMode.NORMAL,
                    false)));
        }

        // The account value uses PrivacyDisplayMode.MASK, and the FX P&L rows below use HIDE.
        // Every other row is NORMAL.
        if (StringUtils.isNotEmpty(account)) {
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132082718),
                    account,
                    PrivacyDisplayMode.MASK,
                    true)));
        }

        if (StringUtils.isNotEmpty(netAmount)) {
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132085003),
                    netAmount,
                    PrivacyDisplayMode.NORMAL,
                    false)));
        }
        if (StringUtils.isNotEmpty(pnl)) {
            // The label switches on isSellSide between two resource strings, and the value is
            // formatted with the trade currency.
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(isSellSide ? 2132085564 : 2132083283),
                    TextFormatter.formatWithCurrency(currency,
                            pnl),
                    PrivacyDisplayMode.NORMAL,
                    false)));
        }

        if (StringUtils.isNotEmpty(memo)) {
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132085957),
                    memo,
                    PrivacyDisplayMode.NORMAL,
                    false)));
        }

        if (StringUtils.isNotEmpty(realizedFxPnl)) {
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132085037),
                    TextFormatter.formatWithCurrency(currency,
                            realizedFxPnl),
                    PrivacyDisplayMode.HIDE,
                    true)));
        }

        if (StringUtils.isNotEmpty(unrealizedFxPnl)) {
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132085537),
                    TextFormatter.formatWithCurrency(currency,
                            unrealizedFxPnl),
                    PrivacyDisplayMode.HIDE,
                    true)));
        }

        if (StringUtils.isNotEmpty(tradeId)) {

            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132083651),
                    tradeId,
                    PrivacyDisplayMode.NORMAL,
                    true)));
        }

        if (StringUtils.isNotEmpty(executionId)) {
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132083652),
                    executionId,
                    PrivacyDisplayMode.NORMAL,
                    true)));
        }

        if (StringUtils.isNotEmpty(orderDescription)) {
            items.add(TradeDetailItem.fromBuilder(
                    new TradeDetailItem.Builder(ResourceStrings.getString(2132085257),
                    orderDescription,
                    PrivacyDisplayMode.NORMAL,
                    true)));
        }

        if (isLiquidation) {
            headerRow.setVisibility(View.VISIBLE);
        }

        // The check reads currentRecord, which still holds whatever showRecord last received at
        // this point. On the very first call it is null, so no clarification row is added.
        if (currentRecord != null && SecurityType.isCrypto(
                currentRecord.getSecurityType())) {
            addClarificationItem(clarificationText, adapter, items);
        }

        // Tax-lot eligibility starts as "the trade account equals the tax-lot account". A known
        // tax-lot account then overrides that with its own isTaxlotEligible. For example, account
        // "A" with tax-lot account "B" starts false but becomes true if "B" is found and eligible.
        // An unknown account keeps the equality result.
        boolean isEligibleForTaxlot =
                account != null && account.equals(taxlotAccount);

        if (StringUtils.isNotEmpty(taxlotAccount)) {
            Account allocationAccount = AllocationDataHolder.getAccount(taxlotAccount);
            if (allocationAccount != null) {
                isEligibleForTaxlot = allocationAccount.isTaxlotEligible();
            }
        }

        // Buttons go into the collapsed group unless the trade has an order id. In that case they
        // go into the expandable group, whose header shows orderTitle and toggles it.
        ViewGroup container = collapsedGroup;
        Flow flow = collapsedFlow;

        // Expand/Dropdown section
        boolean liquidation = orderId != null;
        if (liquidation) {
            container = expandedGroup;
            flow = expandedFlow;
            expandTitle.setText(orderTitle);

            expandHeader.setOnClickListener((view) -> {
                toggleExpanded(view);

            });
        }

        // A missing storage API counts as expanded, so the expanded group and the up chevron are
        // shown.
        boolean invert = UserPersistentStorage.getStorageApi() == null ||
                UserPersistentStorage.getStorageApi().isTradeActionsExpanded();

        BaseUIUtil.setVisibleOrGone(collapsedGroup, !liquidation);
        BaseUIUtil.setVisibleOrGone(expandedGroup, liquidation && invert);
        expandChevron.setDirection(invert ? Chevron.Direction.UP : Chevron.Direction.DOWN);
        BaseUIUtil.setVisibleOrGone(expandHeader, liquidation);

        // Cleanup previous header
        container.removeViews(1, container.getChildCount() - 1);

        // Add items
        if (isEligibleForClosePosition && OrderUtils.isTaxOptimizerAvailable(
                record1)) {
            // contractButton is replaced only when this button is created. Both the close-position
            // flag and tax optimizer availability for the record must be true.
            View closePosBtn = contractButton = addItemView(container, flow,
                    2131231096, 2132083256);
            closePosBtn.setOnClickListener(
                    (view) -> onCopyClick(ticker, view));
        }

        // The trade counts as pending when it has no order reference or the model is showing
        // pending items. Pending trades get neither the alert button nor the amend and cancel
        // buttons.
        boolean isPending = orderReference == null ||
                getModel().isShowPending();

        OrderSubscription tradeOrder = getModel().getTradeSubscription();
        // An order reference alone is enough to treat the order as active, and the subscription is
        // consulted only without one.
        boolean tradeOrderActive = orderReference != null || (tradeOrder != null && tradeOrder.isActive());

        if (isEligibleForSellButton && !isPending) {
            View alertBtn = alertButton = addItemView(container, flow, 2131232274,
                    2132083664);
            alertBtn.setOnClickListener(
                    (view) -> onAlertClick(sideCode, orderId, liquidation, view));
            // The alert button is disabled for restricted records. For trades with an order id, it
            // also needs an active order.
            BaseUIUtil.setEnabledWithAlpha(alertBtn,
                    !record1.isRestricted() &&
                    (!liquidation || tradeOrderActive));
        }

        if (isEligibleForAmendCancelButton && liquidation &&
                !isPending) {
            orderActionButton = addItemView(container, flow, 2131231165,
                    2132083571);
            secondOrderButton = addItemView(container, flow, 2131232275,
                    2132085178);
            // Set Cancel/Amend Available
            OrderDataParcelable data = orderReference == null ?
                    OrderDataParcelable.fromOrder(new Order.ActiveOrder(tradeOrder, null))
                    : new OrderDataParcelable().
                    setAccount(account).
                            setSide(side.getCode()).
                            setPrice(price).
                            setTotalQuantity(
                            totalQuantity).
                            setOrderReference(
                            orderReference).
                            setOrderType(orderType).
                            setTif(tif).
                            setOrderDescription(orderDescription).
                            setOrderId(orderId).
                            setHasPrice(StringUtils.isNotEmpty(orderPrice) &&
                                               Double.parseDouble(orderPrice) > 0.0);

            orderActionButton.setOnClickListener(
                    (view) -> onModifyClick(data, recordKey, view));
            secondOrderButton.setOnClickListener(
                    (view) -> onCancelClick(data, recordKey, view));

            // Amend needs an active order and a non-empty time in force. Cancel also requires an
            // unrestricted record and unlocked order data.
            BaseUIUtil.setEnabledWithAlpha(orderActionButton,
                    tradeOrderActive &&
                    StringUtils.isNotEmpty(tif));
            BaseUIUtil.setEnabledWithAlpha(secondOrderButton,
                    !record1.isRestricted() &&
                    tradeOrderActive &&
                    !data.isLocked() &&
                    StringUtils.isNotEmpty(tif));
        }

        // The allocation button is always added, and canModifyRecord decides whether it is
        // enabled.
        View allocationBtn = allocationButton = addItemView(container, flow,
                2131231135, 2132083382);
        allocationBtn.setOnClickListener(
                (view) -> onAllocationClick(account, view));

        BaseUIUtil.setEnabledWithAlpha(allocationButton, canModifyRecord());

        // The tax-lot button needs the feature to be allowed, the trade's eligibility flag, an
        // eligible account and a trade id. The trade id is passed on as the autoId.
        if (ControlRegistry.getInstance().getAllowedFeatures().isTaxOptimizerAllowed() &&
                isEligibleForTaxLotsButton &&
                isEligibleForTaxlot &&
                StringUtils.isNotEmpty(tradeId)) {
            View taxlotBtn = addItemView(container, flow, 2131232362,
                    2132083177);

            taxlotBtn.setVisibility(View.VISIBLE);
            taxlotBtn.setOnClickListener(
                    (view) -> onTaxlotClick(recordKey,
                            underSymName,
                            tradeId,
                            taxlotAccount,
                            view));
        } else if (Logger.isDebugEnabled()) {

            // When debug logging is on, every condition that failed is listed in one message.
            Logger.debug(
                    "Taxlot button was hidden due: " +
                    (!ControlRegistry.getInstance().getAllowedFeatures().isTaxOptimizerAllowed() ? " no allowed feature received" : "") +
                    (!isEligibleForTaxLotsButton ? " no Tax eligible flag received" : "") +
                    (!isEligibleForTaxlot ? " trade was made not for accountStr" : "") +
                    (StringUtils.isEmpty(tradeId) ? " no trade id found" : ""));
        }

        adapter.notifyDataSetChanged();

        // The model gets the new record first, so canModifyRecord and the panel read it when
        // showRecord runs.
        getModel().setRecord(record1);
        onRecordUpdated(getModel().getRecord());

        // The refresh row is only ever made visible here, never hidden. Its button asks the model
        // for the recurring investment id.
        if (showRefreshButton) {
            refreshRow.setVisibility(View.VISIBLE);
            refreshButton.setOnClickListener(
                    (button) -> {
                        onRefreshClick(button);
                    });
        }
    }
}

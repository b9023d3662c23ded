/*
 * Impact-style trade details screen that turns a single or aggregated trade into a header, a title
 * and a list of labelled detail rows. bindTradeDetails and bindAggTradeDetails both pass into
 * showTradeDetails. That method looks up the contract record, rebuilds the adapter's rows from the
 * non-empty values and binds the header; the title is then set by bindTitle or bindAggTitle
 * according to security type. Record updates trigger a company-logo request, sending the basic one
 * at most once, plus a sized logo request whose bitmap goes to the header. onCreateContent must
 * run first, because it creates the adapter, header and views the bind methods use.
 */
package atws.impact.transactionhistory;

import common.StringUtils;

import resources.ResourceStrings;

import app.contract.SecurityType;
import app.format.QuoteFormatter;
import app.trades.ui.TradeRowRenderer;

import tradedata.TradeData;

import impactui.TradeDetailsPresenter;

import toppanel.TopPanelHolder;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import atws.activity.trades.ContractClarificationTable;
import atws.activity.trades.TradeDetailItem;
import atws.activity.trades.TradeDetailsActivity2;
import atws.activity.trades.unlimited.UnlimitedTrades;
import atws.shared.logos.CompanyLogoManager;
import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ConnectionUtils;

import control.AppType;
import control.Record;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import orders.OrderSubscription;

import remotefileloader.BaseRemoteFileDownloader;

import utils.DateUtils2;
import utils.Logger;
import utils.TextFormatter;

import ws.services.AggTradeDataService;

public class ImpactTradeDetailsActivity extends TradeDetailsActivity2 {
    public DetailsAdapter detailsAdapter;
    /**
     * Guard for loadCompanyLogo. Once set it stays true for the rest of the activity's life, as
     * nothing resets it.
     */
    public boolean logoRequested = false;
    public DetailsHeader detailsHeader;
    public View moreButton;
    /**
     * Read from the "atws.activity.secType" extra in onCreateContent. When that yields UNKNOWN,
     * the aggregated trade's own type replaces it.
     */
    public SecurityType secType;
    public View actionButton;
    public View actionContainer;
    public TextView subtitleView;
    public TextView titleView;
    /**
     * Held in a final field so the same listener instance that loadCompanyLogo adds is the one
     * onBeforeControllerDestroy removes.
     */
    public final BaseRemoteFileDownloader.LogoDownloadListener logoListener;

    public ImpactTradeDetailsActivity() {
        // Logo download callbacks go to onLogoLoaded, which repeats the sized request on the UI
        // thread.
        logoListener = (name, path) -> onLogoLoaded(name, path);
    }

    public final void applyLogoBitmap(Bitmap bitmap) {
        // A null bitmap leaves the header's current logo as it is.
        if (bitmap != null) {
            this.detailsHeader.setLogo(bitmap);
        }
    }

    /**
     * Runs on the UI thread through onRecordUpdated; the header is bound to the record before the
     * logo lookup starts.
     */
    private void applyRecord(Record record) {
        this.detailsHeader.bind(record, this.symbol);
        loadCompanyLogo();
    }

    private void loadCompanyLogo() {
        Record record = ((TradeDetailsPresenter) getSubscription()).getRecord();
        CompanyLogoManager.getInstance().addListener(this.logoListener);
        // The logo is requested from the server only once per screen
        if (record != null && StringUtils.isNotEmpty(record.getCompanyId()) && !this.logoRequested) {
            CompanyLogoManager.getInstance().requestLogo(record, CompanyLogoManager.CompanyLogoType.MARK_SMALL);
            this.logoRequested = true;
        }
        // The sized request runs on every call regardless of logoRequested, and its result reaches
        // the header through applyLogoBitmap.
        requestLogo(record);
    }

    public final void bindAggTitle(AggTradeDataService.AggTrade aggTrade, boolean multiLeg) {
        // Non-stock types get a formatted trade title followed by the trade info, and their
        // subtitle is hidden; stock types hand both views to TradeRowRenderer.
        if (!SecurityType.isStockOnly(this.secType) && !SecurityType.isStockType(this.secType)) {
            if (this.titleView != null) {
                // Each view is null-checked separately, so a missing title view still lets the
                // subtitle be hidden.
                this.titleView.setText(TextUtils.concat(QuoteFormatter.buildTradeTitle(aggTrade, multiLeg), " ", this.tradeInfo));
            }
            if (this.subtitleView != null) {
                this.subtitleView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        TradeRowRenderer.bindAggregateTrade(aggTrade, this.titleView, this.subtitleView);
    }

    public final void bindTitle(TradeData tradeInfo, boolean multiLeg) {
        // Follows the same split as bindAggTitle, but the non-stock label comes from
        // QuoteFormatter.buildContractLabel for a single trade.
        if (!SecurityType.isStockOnly(this.secType) && !SecurityType.isStockType(this.secType)) {
            if (this.titleView != null) {
                this.titleView.setText(TextUtils.concat(QuoteFormatter.buildContractLabel(tradeInfo, multiLeg), " ", this.tradeInfo));
            }
            if (this.subtitleView != null) {
                this.subtitleView.setVisibility(View.GONE);
                return;
            }
            return;
        }
        TradeRowRenderer.bindTradeDetails(tradeInfo, this.titleView, this.subtitleView);
    }

    @Override
    public TradeDetailsPresenter createModel(String execId, String conidKey) {
        return new TradeDetailsPresenter(execId, conidKey, subscriptionKey());
    }

    /**
     * Wired to the action button only when showTradeDetails receives hasAction as true.
     */
    public final void onActionClicked(View view) {
        ((TradeDetailsPresenter) getSubscription()).performAction();
    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625645;
    }

    @Override
    public int getLayoutResId() {
        return 2131624773;
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        enableCustomTitle();
        super.onCreateContent(bundle);
        this.detailsAdapter = new DetailsAdapter(this);
        ListView listView = (ListView) findViewById(2131431807);
        listView.setAdapter(this.detailsAdapter);
        // The list is passed only for layout parameters (attach is false), and the header joins
        // the list through addHeaderView.
        View header = getLayoutInflater().inflate(2131624774, listView, false);
        listView.addHeaderView(header);
        listView.setNestedScrollingEnabled(true);
        // Title and subtitle sit in the list header and scroll with the rows, while the action
        // container and button are looked up in the activity layout.
        this.titleView = (TextView) header.findViewById(2131428762);
        this.subtitleView = (TextView) header.findViewById(2131428773);
        this.actionContainer = findViewById(2131428067);
        this.actionButton = findViewById(2131430034);
        Bundle extras = getIntent().getExtras();
        // With no extras the type starts as UNKNOWN, and an aggregated trade then supplies its own
        // type in the next check.
        this.secType = extras != null ? SecurityType.fromCode(extras.getString("atws.activity.secType")) : SecurityType.UNKNOWN;
        AggTradeDataService.AggTrade aggTrade = this.unlimitedTrade;
        if (aggTrade != null && this.secType == SecurityType.UNKNOWN) {
            this.secType = aggTrade.getSecType();
        }
        View moreButton = header.findViewById(2131429932);
        this.moreButton = moreButton;
        // The button opens the liquidation info; only showTradeDetails makes it visible.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ImpactTradeDetailsActivity.this.onMoreClicked(view);
            }
        });
        // Built after secType is settled because the header takes it; the content view serves as
        // both root and container.
        this.detailsHeader = new DetailsHeader(this, (ViewGroup) getContentView(), (ViewGroup) getContentView(), this.secType);
        // For an aggregated trade, the title first shows the plain trade info with the subtitle
        // hidden, until bindAggTitle replaces it.
        if (this.unlimitedTrade != null) {
            if (this.titleView != null) {
                this.titleView.setText(this.tradeInfo);
            }
            if (this.subtitleView != null) {
                this.subtitleView.setVisibility(View.GONE);
            }
        }
    }

    private void requestLogo(Record record) {
        // The header's hashCode is passed with the request, and the returned bitmap is applied to
        // the header through applyLogoBitmap.
        CompanyLogoManager.getInstance().requestLogoWithSize(record, CompanyLogoManager.CompanyLogoType.MARK_SMALL, this.detailsHeader.hashCode(), bitmap -> applyLogoBitmap(bitmap));
    }

    private void onMoreClicked(View view) {
        // The clicked view is ignored; any click shows the liquidation info.
        showLiquidationInfo();
    }

    /** The trade's values go to the slots where this screen's showTradeDetails shows them (the base's bind fills the regular screen's). */
    @Override
    public void bindTradeDetails(TradeData tradeInfo, boolean multiLeg) {
        // Side 'B' marks a buy. getOrderSide() equal to 'B' makes isBuy true, and any other side
        // or null makes it false; the date is formatted against the current Calendar.
        showTradeDetails(tradeInfo.getOrderSide(), tradeInfo.getTradeId(), tradeInfo.getSymbol(), null, tradeInfo.getCurrency(), tradeInfo.getQuantity(), null,
                tradeInfo.getAccount(), null, tradeInfo.getExecutionId(), QuoteFormatter.formatDateText(tradeInfo, Calendar.getInstance()),
                QuoteFormatter.formatPrice(tradeInfo.getPrice()), null, null, null, null, null, false, Character.valueOf('B').equals(tradeInfo.getOrderSide()), false, null,
                null, null, false, tradeInfo.getNote(), null, false, false, false, tradeInfo.getConid(), tradeInfo.getDescription(), multiLeg, null,
                null, null, null, null, null, null, null, null, null, null);
        // Runs after showTradeDetails has rebuilt the rows and bound the header.
        bindTitle(tradeInfo, multiLeg);
    }

    @Override
    public void onRecordUpdated(final Record record) {
        // Posted to the UI thread because applyRecord touches the header; showTradeDetails also
        // calls this method directly.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ImpactTradeDetailsActivity.this.applyRecord(record);
            }
        });
    }

    private void onLogoLoaded(String name, String path) {
        // Name and path are ignored, so any finished download triggers a fresh sized request for
        // the current record.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ImpactTradeDetailsActivity.this.refreshDetails();
            }
        });
    }

    private void refreshDetails() {
        requestLogo(((TradeDetailsPresenter) getSubscription()).getRecord());
    }

    @Override
    public void onBeforeControllerDestroy() {
        // Removes the listener that loadCompanyLogo adds, before the base teardown runs.
        CompanyLogoManager.getInstance().removeListener(this.logoListener);
        super.onBeforeControllerDestroy();
    }

    @Override
    public void onOrderUpdated(OrderSubscription order, boolean updated) {
    }

    @Override
    public void onBackPressed() {
        // The header cleanup runs first, then the base back handling.
        this.detailsHeader.handleBack();
        super.onBackPressed();
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Explanation dialog opened from the history amount row on HSBC
        if (id == 203) {
            Dialog dialog = BaseUIUtil.createTitledDialog(this, ResourceStrings.getString(2132086154), 2132083551, 0, null, null, ResourceStrings.getString(2132086153));
            // Cancelable, so the back key dismisses the dialog.
            dialog.setCancelable(true);
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.detailsHeader.pause();
    }

    /** The aggregated trade's values go to this screen's slots too, its details' (account, execution id) once they came. */
    @Override
    public void bindAggTradeDetails(AggTradeDataService.AggTrade aggTrade, AggTradeDataService.AggTradeDetails aggTradeExtras) {
        // When aggTradeExtras is null, the account and execution id are passed as null and the
        // liquidation and multi-leg flags as false.
        boolean details = aggTradeExtras != null;
        // The conid fills both the clarification slot and conidEx, the filled quantity stands as
        // the quantity, and the time is formatted with DateUtils2.DATE_TIME_FORMAT.
        showTradeDetails(aggTrade.getSide().getCode(), aggTrade.getTradeId(), aggTrade.getSymbol(), null, aggTrade.getCurrency(), aggTrade.getFilledQuantity(), null,
                details ? aggTradeExtras.getAccount() : null, null, details ? aggTradeExtras.getExecutionId() : null, DateUtils2.DATE_TIME_FORMAT.format(aggTrade.getTime()),
                QuoteFormatter.formatPrice(aggTrade.getPrice()), aggTrade.orderType(), null, null, null, null, false, aggTrade.getSide().isBuy(), false, null,
                aggTrade.getConid(), null, false, null, null, false, false, false, aggTrade.getConid(), aggTrade.getName(), details && aggTradeExtras.isLiquidation(), aggTrade.getLegs(),
                null, null, null, null, null, null, null, null, null, null);
        // The multi-leg flag comes from the details, so until they are present the title is built
        // as single-leg.
        bindAggTitle(aggTrade, details && aggTradeExtras.isMultiLeg());
    }

    @Override
    public void showTradeDetails(Character side, String tradeId, String ticker, String companyName, String currency, String quantity, String exchange, String account, String orderRef, String executionId, String tradeTime, String price, String orderType, String nationalExchangeId, String grossAmount, String netAmount, String settlementAmount, boolean hasAction, boolean isBuy, boolean projected, Long timestamp, String clarification, String orderDescription, boolean isClosing, String notes, String badgeText, boolean showCommission, boolean isCancelled, boolean isCombo, String conidEx, String description, boolean hasLiquidationInfo, ArrayList legs, String commission, String commissionCurrency, String realizedPnl, String settleDate, String exchangeTime, String liquidationInfo, String customAmountLabel, String customAmount, String settlePrice, String historyAmount) {
        ((TradeDetailsPresenter) getSubscription()).setRecord(ControlRegistry.getInstance().findRecord(conidEx));
        onRecordUpdated(((TradeDetailsPresenter) getSubscription()).getRecord());
        // The adapter's own list is cleared and refilled in place. Rows appear only for non-empty
        // values, in the fixed order below; for example, a trade with only a quantity and a price
        // yields two rows.
        List items = this.detailsAdapter.getItems();
        items.clear();
        // Showing the More button needs both the liquidation-info permission and the
        // hasLiquidationInfo flag.
        boolean showMore = ControlRegistry.getInstance().getPermissions().canViewLiquidationInfo() && hasLiquidationInfo;
        if (StringUtils.isNotEmpty(account)) {
            // The account row uses MASK privacy, amount rows use HIDE and the remaining rows use
            // NORMAL.
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132082718), account, PrivacyDisplayMode.MASK, true)));
        }
        if (StringUtils.isNotEmpty(quantity)) {
            // Quantity and the amount rows below are formatted with the trade currency through
            // TextFormatter.formatAmount.
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132082983), TextFormatter.formatAmount(currency, quantity), PrivacyDisplayMode.NORMAL, true)));
        }
        if (Logger.hasItems(legs)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132086103), UnlimitedTrades.describeLegs(this, legs), PrivacyDisplayMode.NORMAL, false)));
        }
        if (StringUtils.isNotEmpty(exchange)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132083640), exchange, PrivacyDisplayMode.NORMAL, false)));
        }
        if (StringUtils.isNotEmpty(nationalExchangeId)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132086046), nationalExchangeId, PrivacyDisplayMode.NORMAL, false)));
        }
        if (StringUtils.isNotEmpty(orderRef)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132085003), orderRef, PrivacyDisplayMode.NORMAL, false)));
        }
        if (StringUtils.isNotEmpty(netAmount)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132085037), TextFormatter.formatAmount(currency, netAmount), PrivacyDisplayMode.HIDE, true)));
        }
        boolean hsbc = AppType.hsbc();
        // Under the hsbc flag the gross row is left out; otherwise projected switches its label
        // between two strings.
        if (StringUtils.isNotEmpty(grossAmount) && !hsbc) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(projected ? 2132085564 : 2132083283), TextFormatter.formatAmount(currency, grossAmount), PrivacyDisplayMode.HIDE, true)));
        }
        if (StringUtils.isNotEmpty(historyAmount)) {
            // Dialog id 203 is attached only under the hsbc flag, and onCreateDialog turns it into
            // the explanation dialog; otherwise the row has no dialog.
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132086153), TextFormatter.formatAmount(currency, historyAmount), PrivacyDisplayMode.HIDE, true).setDialogId(hsbc ? Integer.valueOf(203) : null)));
        }
        if (StringUtils.isNotEmpty(customAmount)) {
            // An empty customAmountLabel falls back to a fixed string resource.
            String label = StringUtils.isNotEmpty(customAmountLabel) ? customAmountLabel : ResourceStrings.getString(2132086263);
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(label, TextFormatter.formatAmount(currency, customAmount), PrivacyDisplayMode.HIDE, true)));
        }
        if (StringUtils.isNotEmpty(settlePrice)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132086089), TextFormatter.formatAmount(currency, settlePrice), PrivacyDisplayMode.HIDE, true)));
        }
        if (StringUtils.isNotEmpty(settlementAmount)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132085537), TextFormatter.formatAmount(currency, settlementAmount), PrivacyDisplayMode.HIDE, true)));
        }
        if (StringUtils.isNotEmpty(price)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132085257), price, PrivacyDisplayMode.NORMAL, true)));
        }
        if (StringUtils.isNotEmpty(executionId)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132083651), executionId, PrivacyDisplayMode.NORMAL, true)));
        }
        if (StringUtils.isNotEmpty(tradeTime)) {
            items.add(TradeDetailItem.fromBuilder(new TradeDetailItem.Builder(ResourceStrings.getString(2132083652), tradeTime, PrivacyDisplayMode.NORMAL, true)));
        }
        if (showMore) {
            this.moreButton.setVisibility(View.VISIBLE);
        }
        // The clarification row is added only for crypto security types.
        if (SecurityType.isCrypto(this.secType)) {
            addClarificationItem(clarification, this.detailsAdapter, items);
        }
        // The header is bound and the adapter notified only after the list is rebuilt, so the new
        // rows show together.
        this.detailsHeader.bindContract(this.symbol, this.secType, description, exchange, badgeText);
        this.detailsAdapter.notifyDataSetChanged();
        // The action button is wired only when hasAction is true; both bind methods in this class
        // pass false.
        if (hasAction) {
            this.actionContainer.setVisibility(View.VISIBLE);
            this.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ImpactTradeDetailsActivity.this.onActionClicked(view);
                }
            });
        }
    }

    @Override
    public List getPrivacyToggles() {
        // Before onCreateContent creates the header, an empty list is returned.
        DetailsHeader detailsHeader = this.detailsHeader;
        return detailsHeader != null ? detailsHeader.getCheckBoxes() : Collections.emptyList();
    }

    /**
     * Adapter for the detail rows, using a fixed row layout and a ContractClarificationTable built
     * from an empty string array; showTradeDetails fills its item list directly.
     */
    public static class DetailsAdapter extends BaseTableAdapter {
        public DetailsAdapter(Activity activity) {
            super(activity, 2131624775, 0, new ContractClarificationTable(new String[0]));
        }
    }

    /**
     * Top panel for this screen. It overrides bindDates with an empty body, so no dates are bound
     * from a record, and adds back handling, pause handling and contract title binding.
     */
    public static class DetailsHeader extends TopPanelHolder {
        @Override
        public void bindDates(Record record) {
        }

        public DetailsHeader(FragmentActivity fragmentActivity, ViewGroup rootView, ViewGroup container, SecurityType securityType) {
            super(fragmentActivity, fragmentActivity.getSupportFragmentManager(), rootView, container, securityType);
        }

        /** Back closes the contract's preview, when it shows. */
        public void handleBack() {
            // Clearing binder after dismiss makes a second call, from onPause or onBackPressed, do
            // nothing.
            if (binder != null) {
                binder.dismiss();
                binder = null;
            }
        }

        /** The screen went to the background: its preview closes, as on back. */
        public void pause() {
            handleBack();
        }

        public void bindContract(String symbol, SecurityType securityType, String description, String exchange, String badgeText) {
            CharSequence title = symbol;
            // Stock types use the base bindTitle. Other types build a single title, decorated only
            // when needsDecoration says so and styled only when an activity exists, and put it in
            // both text views.
            if (SecurityType.isStockType(securityType)) {
                bindTitle(symbol, description, exchange);
            } else {
                if (this.activity != null) {
                    if (ConnectionUtils.needsDecoration(Boolean.TRUE, exchange, securityType.getCode(), null, badgeText, null, securityType.getKey())) {
                        Activity activity = this.activity;
                        title = ConnectionUtils.decorate(activity, symbol, BaseUIUtil.buildDecoration(activity, securityType, exchange, exchange, null));
                    }
                    title = BaseUIUtil.applyTitleStyle(title);
                }
                if (this.primaryText != null) {
                    this.primaryText.setText(title);
                }
                if (this.secondaryText != null) {
                    this.secondaryText.setText(title);
                }
            }
            // Badge text is set only when both date views exist, so if either is missing, both are
            // skipped.
            if (this.dateText != null && this.dateTextAlt != null) {
                BaseUIUtil.setBadgeText(this.dateText, badgeText);
                BaseUIUtil.setBadgeText(this.dateTextAlt, badgeText);
            }
        }
    }
}

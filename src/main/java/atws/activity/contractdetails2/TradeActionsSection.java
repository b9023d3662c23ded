/*
 * Shows the trade actions and position details of the contract's record in an expandable section.
 * bindData builds two column sets, a small one for the collapsed section and a larger one for the
 * expanded one, each extended by security type and allowed features, and createState picks between
 * them by expansion. Each record update decides visibility, sets the exercised or expired status,
 * and refreshes the info panel, plus the action buttons while expanded. The inner ActionButtons
 * holder creates buy, sell, exchange, cancel, close position, roll and adjust buttons and puts
 * each into a numbered adapter slot, or clears the slot, depending on the record. The sell button
 * opens a close-side sheet, and a fragment result listener clears the stored sheet when it is
 * dismissed.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import app.attrs.AppContext;

import app.contract.Contract;
import app.contract.SecurityType;

import resources.ResourceStrings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import atws.activity.base.BaseActivity;
import atws.activity.contractdetails.CloseSideBottomSheet;
import atws.activity.contractdetails.ContractDetailsHeaderHolder;
import atws.activity.contractdetails.ContractDetailsSectionHolder;
import atws.activity.contractdetails.ContractDetailsUtils;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.persistent.SectionDescriptor;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ExchangeUtils;

import common.StringUtils;

import control.Record;
import control.ControlRegistry;

import columns.ActionBarConfig;
import columns.ColumnIds;

import portfolio.PortfolioUtils;

import utils.Logger;

public class TradeActionsSection extends ExpandableTextCdSection {
    public static SectionDescriptor persistentConfig = SectionDescriptor.TRADE_ACTIONS;
    public TextView statusLabel;
    public ActionButtons actionButtons;
    public ContractDetailsHeaderHolder infoPanel;

    /**
     * Columns for the expanded section; bindData adds the same extra columns here as to the
     * collapsed set.
     */
    public static final ActionBarConfig allColumns = new ActionBarConfig(
            ColumnIds.MARK_PRICE, ColumnIds.LAST_PRICE, ColumnIds.BID, ColumnIds.ASK, ColumnIds.CHANGE,
            ColumnIds.CHANGE_PERCENT, ColumnIds.VOLUME, ColumnIds.POSITION, ColumnIds.MARKET_VALUE, ColumnIds.AVERAGE_COST
    );

    public static final ActionBarConfig minimalColumns = new ActionBarConfig(ColumnIds.POSITION);

    public ActionBarConfig collapsedColumns;
    public ActionBarConfig expandedColumns;

    public TradeActionsSection(
            ViewGroup parent,
            ContractDetailsHost host,
            Contract contract,
            boolean isRecordMode
    ) {
        super(persistentConfig.getKey(), parent, host, contract, R.layout.contract_details_2_section, ResourceStrings.getString(persistentConfig.getTitleResId()), isRecordMode);
    }

    @Override
    public ActionBarConfig createState() {
        // Both sets are built in bindData, so before it runs this returns null.
        return isExpanded() ? expandedColumns : collapsedColumns;
    }

    @Override
    public void bindData(Object data) {
        View view = getView();

        // The section starts hidden, and updateVisibility decides on the first record update
        // whether it is shown.
        view.setVisibility(View.GONE);
        infoPanel = new ContractDetailsHeaderHolder(view);

        collapsedColumns = new ActionBarConfig(minimalColumns);
        expandedColumns = new ActionBarConfig(allColumns);

        // Bonds add yield and other types add close price; then each enabled feature adds its
        // column to both sets. For example, a stock with daily PnL enabled and no other allowed
        // features collapses to POSITION, CLOSE_PRICE and DAILY_PNL.
        if (SecurityType.isBond(SecurityType.fromCode(getDataSource().getSecType()))) {
            collapsedColumns.add(ColumnIds.BOND_YIELD);
            expandedColumns.add(ColumnIds.BOND_YIELD);
        } else {
            collapsedColumns.add(ColumnIds.CLOSE_PRICE);
            expandedColumns.add(ColumnIds.CLOSE_PRICE);
        }

        if (AppContext.getInstance().isDailyPnlEnabled()) {
            collapsedColumns.add(ColumnIds.DAILY_PNL);
            expandedColumns.add(ColumnIds.DAILY_PNL);
        }

        if (ControlRegistry.getInstance().getAllowedFeatures().isUnrealizedPnlAllowed()) {
            collapsedColumns.add(ColumnIds.UNREALIZED_PNL);
            expandedColumns.add(ColumnIds.UNREALIZED_PNL);
        }

        if (ControlRegistry.getInstance().getAllowedFeatures().isRealizedPnlAllowed()) {
            collapsedColumns.add(ColumnIds.REALIZED_PNL);
            expandedColumns.add(ColumnIds.REALIZED_PNL);
        }

        if (ControlRegistry.getInstance().getAllowedFeatures().isCostBasisAllowed()) {
            collapsedColumns.add(ColumnIds.COST_BASIS);
            expandedColumns.add(ColumnIds.COST_BASIS);
        }
    }

    @Override
    public View bindHeader(String title) {
        View header = super.bindHeader(title);
        statusLabel = header.findViewById(R.id.status);
        ViewGroup wrapper = header.findViewById(R.id.content_container);
        LayoutInflater.from(header.getContext()).inflate(
                R.layout.close_side_button,
                wrapper
        );
        return header;
    }

    @Override
    public void onContentCreated() {
        super.onContentCreated();
        actionButtons = new ActionButtons(getView(), getHost());
    }

    @Override
    public void onRecordUpdated(Record record) {
        // The record is stored before the visibility check, so a hidden section still holds the
        // latest record.
        setRecord(record);

        if (updateVisibility(record)) {
            return;
        }

        final int defaultTextColor = BaseUIUtil.getHexForRecord(record, record.getDirection(), false);
        // The label shows the exercised text for exercised records and the expired title for all
        // others.
        statusLabel.setText(record.isExercised() ? R.string.EXERCISED : R.string.EXPIRED_TITLE);

        // Action buttons are rebound only while expanded; the info panel is updated whenever it
        // exists.
        if (isExpanded()) {
            actionButtons.bind(record, defaultTextColor);
        }

        if (infoPanel != null) {
            infoPanel.bind(record, defaultTextColor);
        }

        updateText();
    }

    @Override
    public void clearListeners() {
        actionButtons.clearClarification();

        super.clearListeners();
    }

    // Returns true when the section is hidden for the record.
    public final boolean updateVisibility(Record record) {
        // Hidden only when the record is ineligible or the section is not clickable, and it also
        // is not expired or is already settled. For example, an ineligible but expired, unsettled
        // record stays visible.
        boolean conditions = (!isRecordEligible(record) || !isClickable())
                && (!record.isExpired() || ContractDetailsUtils.isSettled(record));

        int visibility = conditions ? View.GONE : View.VISIBLE;

        if (getView().getVisibility() != visibility) {
            getView().setVisibility(visibility);
        }

        return conditions;
    }

    public class ActionButtons extends ContractDetailsSectionHolder {

        public Button buyButton;
        public Button sellButton;
        public Button exchangeButton;
        public Button cancelButton;
        public CloseSideBottomSheet closeSheet;

        public final Button closePositionButton;
        public final Button rollButton;
        public final Button adjustButton;
        public final int defaultTextColor;

        public ActionButtons(View section, ContractDetailsHost host) {
            super(section, host);

            buyButton = createButton(host, R.layout.cd_action_button, R.string.BUY_BUTTON,
                    view -> onBuyClick(host, view));
            sellButton = createButton(host, R.layout.cd_action_button, R.string.SELL_BUTTON,
                    view -> showCloseSheet(host, view));

            // Dismissing the close-side sheet sends a result here, which clears closeSheet so the
            // sell button can open a new sheet; the host must be a BaseActivity for this cast.
            host.getSupportFragmentManager().setFragmentResultListener(
                    "CloseSideBottomSheet.DISMISS_REQUEST_ID", (BaseActivity) host,
                    (requestKey, result) -> onCloseSheetDismissed(requestKey, result));

            exchangeButton = createButton(host, R.layout.cd_action_button, R.string.PRIMARY_LISTING_EXCHANGE,
                    view -> onDetailsClick(view));
            cancelButton = createButton(host, R.layout.cd_action_button, R.string.CANCEL_ORDER_BUTTON,
                    view -> onCancelClick(view));
            // Initial slots use the holder's record at construction time; updateButtons sets them
            // again later.
            getAdapter().setButton(3,
                    PortfolioUtils.canCancel(record) ? cancelButton : null);

            closePositionButton = createButton(host, R.layout.cd_action_button, R.string.CLOSE_POSITION,
                    view -> host.getActivity().closePosition());
            rollButton = createButton(host, R.layout.cd_action_button, R.string.ROLL_BUTTON,
                    view -> onRollClick(view));
            getAdapter().setButton(6,
                    TradeActionsSection.this.isRecordEligible(record) ? rollButton : null);

            adjustButton = createButton(host, R.layout.cd_action_button, R.string.ADJUST_BUTTON,
                    view -> onAdjustClick(view));
            // When a mutual fund exchange is available, the adjust button is shown and the
            // matching tooltip is marked to be shown.
            boolean canTrade = PortfolioUtils.isMutualFundExchangeAvailable(record);
            if (canTrade) {
                TooltipType.MFUND_EXCHANGE_AD.shouldBeShown();
            }
            getAdapter().setButton(9,
                    canTrade ? adjustButton : null);

            // Theme text color used for button text when the record cannot trade.
            defaultTextColor = BaseUIUtil.getColorFromAttr(section.getContext(), R.attr.atws_theme_general_text_color);
        }

        @Override
        public void bind(Record record, int hex) {
            super.bind(record, hex);
            // After the base bind, the sell slot holds the button only when the record reports a
            // closing side.
            boolean canSell = StringUtils.isNotNull(record.getClosingSide());
            getAdapter().setButton(1,
                    canSell ? sellButton : null);
        }

        @Override
        public void updateButtons(String secType, boolean isDisabled) {
            super.updateButtons(secType, isDisabled);

            boolean canTrade = record != null && record.canTrade();
            // Tradable records get the accent color for their security type; otherwise the buttons
            // use the theme's default text color.
            int textColor = canTrade ? getAccentColor(secType) : defaultTextColor;

            // Event contracts keep whatever the base update set; every other record, or no record,
            // has all slots set again here.
            if (record == null || !record.isEventContract()) {
                buyButton.setTextColor(textColor);
                getAdapter().setButton(4,
                        canTrade ? buyButton : null);

                sellButton.setTextColor(textColor);
                getAdapter().setButton(1,
                        canTrade ? sellButton : null);

                exchangeButton.setTextColor(textColor);
                getAdapter().setButton(2, ExchangeUtils.hasPrimaryExchange(record) ? exchangeButton : null);

                getAdapter().setButton(3,
                        PortfolioUtils.canCancel(record) ? cancelButton : null);

                getAdapter().setButton(6,
                        TradeActionsSection.this.isRecordEligible(record) ? rollButton : null);

                boolean canTradeMFund = PortfolioUtils.isMutualFundExchangeAvailable(record);
                if (canTradeMFund) {
                    TooltipType.MFUND_EXCHANGE_AD.shouldBeShown();
                }
                getAdapter().setButton(9,
                        canTradeMFund ? adjustButton : null);

                // While an account change is pending, the close position slot keeps its previous
                // content and the skip is logged.
                if (!ControlRegistry.getInstance().isAccountChangePending()) {
                    boolean optOpen = record != null && record.canTrade();
                    getAdapter().setButton(5,
                            optOpen && PortfolioUtils.canClose(record) ? closePositionButton : null);
                } else {
                    Logger.log("onRecordChanged ignored - AccountChangePending");
                }
            }
        }

        @Override
        public void onActionRequested() {
            TradeActionsSection.this.getHost().showActions(null);
        }

        public final void onAdjustClick(View v) {
            TradeActionsSection.this.getHost().onExchangePosition2();
        }

        private void onCancelClick(View v) {
            TradeActionsSection.this.getHost().cancelOrders();
        }

        private void onDetailsClick(View v) {
            TradeActionsSection.this.getHost().showExchangeDetails();
        }

        public final void onRollClick(View v) {
            TradeActionsSection.this.getHost().rollPosition2();
        }

        public final void showCloseSheet(ContractDetailsHost host, View v) {
            // A second tap while the sheet is open is only logged; closeSheet is reset by the
            // dismissal callback, not here.
            if (closeSheet == null) {
                closeSheet = new CloseSideBottomSheet();
                closeSheet.show(host.getSupportFragmentManager(), "close_side");
            } else {
                Logger.log("CloseSideBottomSheet show is skipped because it is already shown. Possible FastClicks.");
            }
        }

        public final Button createButton(ContractDetailsHost host, int layout, int title, View.OnClickListener clickListener) {
            // The button is inflated with no parent; the adapter slot it is given decides where it
            // appears.
            Button button = (Button) host.getLayoutInflater().inflate(layout, null);
            button.setText(title);
            button.setOnClickListener(clickListener);

            return button;
        }

        private static void onBuyClick(ContractDetailsHost host, View v) {
            host.openOrderEntry('B', true, null);
        }

        public final void onCloseSheetDismissed(String requestKey, Bundle result) {
            // Clearing the reference lets the next sell tap show a new sheet.
            closeSheet = null;
        }
    }
}

/*
 * Extends the contract-details price panel for event contracts with a price-type label, an
 * optional alternate label, a side panel for the chosen side and action, and a quote-permission
 * section. Callers feed in the current side, order rules and order status, and the side and status
 * updates rebind the record so the title and views pick them up. For event contracts, updateViews
 * shows the side panel and binds the header and price fields directly; any other record hides it
 * and falls back to the parent layout. priceVisibility is computed in updateDialogButtonVisibility
 * and applied later by applyBondReportState, so the former must run first for the label to appear.
 */
package app.lorrevik;

import atws.app.R;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import atws.activity.contractdetails.PricePanelViewModel;
import atws.activity.contractdetails.quoteinfopermission.QuoteInfoPermissionSection;
import atws.shared.activity.orders.OrderUtils;
import atws.shared.orders.preview.OrderPreviewFacade;
import atws.shared.util.BaseUIUtil;

import app.contract.Contract;

import control.EventContractData;
import control.Record;

import orders.OrderRulesResponse;
import orders.OrderStatusRecord;

import common.StringUtils;

public class EventContractPricePanel extends PricePanelViewModel {
    public final TextView priceTypeView;
    public final TextView priceTypeViewAlt;
    public final EventContractPricePanel2 sidePanel;
    public final QuoteInfoPermissionSection quoteInfoPermission;
    public final String previewTitle;
    /**
     * Visibility for whichever price-type label is active. It starts GONE, is recomputed in
     * updateDialogButtonVisibility and only takes effect when applyBondReportState runs.
     */
    public int priceVisibility = View.GONE;
    /**
     * Last status passed to setOrderStatus and read by formatRecordTitle. It stays null until that
     * call.
     */
    public OrderStatusRecord orderStatus;

    public EventContractPricePanel(FragmentActivity activity, View parentView, Contract contract, boolean live, Record r, boolean isPaperAccount, String previewTitle) {
        super(activity, parentView, contract, live);
        priceTypeView = (TextView) parentView.findViewById(R.id.price_type_view);
        BaseUIUtil.setTextStyle(priceTypeView, null, "PRICE_TYPE_S");
        priceTypeViewAlt = (TextView) parentView.findViewById(R.id.price_type_view_alt);
        // The alternate label is optional in the layout, so every later use of it checks for null.
        if (priceTypeViewAlt != null) {
            BaseUIUtil.setTextStyle(priceTypeViewAlt, null, "PRICE_TYPE_S");
        }
        quoteInfoPermission = new QuoteInfoPermissionSection(parentView, r, isPaperAccount, false);
        BaseUIUtil.setVisible(parentView.findViewById(R.id.orders_properties), false);
        sidePanel = new EventContractPricePanel2(parentView, true);
        this.previewTitle = previewTitle;
    }

    public void clearPriceText() {
        // The price holder is reset to zero only in snapshot mode, but the label text is cleared
        // in every case.
        if (snapshotEnabled) {
            priceHolder.update(0L, priceField);
        }
        priceTypeView.setText("");
    }

    public void updateSide(EventContractData.Side side, Record r, boolean isVisible) {
        sidePanel.setSide(side, isVisible);
        // A null record only updates the side panel. Otherwise the price label's visibility and
        // text are recomputed before the rebind, so bind sees the fresh state.
        if (r != null) {
            updateDialogButtonVisibility(r);
            bind(r);
        }
    }

    public void updateFromRules(OrderRulesResponse rules, Record r, EventContractData.Side side) {
        sidePanel.setAction(rules.action());
        // The action from the rules is applied for every response, but the side row is refreshed
        // only for event-contract records.
        if (OrderUtils.isEventContract(r)) {
            sidePanel.updateSide(r, side);
        }
    }

    public void setOrderStatus(Record r, OrderStatusRecord orderStatus) {
        // Stored before bind so the title formatted during the rebind already uses this status.
        this.orderStatus = orderStatus;
        bind(r);
    }

    @Override
    public String formatRecordTitle(Record r) {
        // The title combines the record, the preview title given to the constructor and the last
        // status from setOrderStatus.
        return StringUtils.notNull(OrderPreviewFacade.formatTitle(r, previewTitle, orderStatus));
    }

    @Override
    public void bindWithState(Record r, int state) {
        super.bindWithState(r, state);
        // Refreshed after the parent binding on every bind, whatever the state.
        quoteInfoPermission.update(r);
    }

    @Override
    public void applyBondReportState(boolean hasBondReport) {
        // Example: with a bond report and an alternate label, a priceVisibility of VISIBLE shows
        // the alternate label and hides the main one. Without an alternate label the main label is
        // used even when hasBondReport is true.
        if (hasBondReport && priceTypeViewAlt != null) {
            priceTypeViewAlt.setVisibility(priceVisibility);
            priceTypeView.setVisibility(View.GONE);
        } else {
            priceTypeView.setVisibility(priceVisibility);
            if (priceTypeViewAlt != null) {
                priceTypeViewAlt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateViews(Record r, int state) {
        // Event contracts skip the parent's view update, which runs only in the else branch.
        if (OrderUtils.isEventContract(r)) {
            sidePanel.setContainerVisible(true);
            sidePanel.updateSide(r, sidePanel.getSide());
            bindBondHeader(r, true);
            bindPriceFields(r, true);
        } else {
            sidePanel.setContainerVisible(false);
            super.updateViews(r, state);
        }
    }

    @Override
    public void updateDialogButtonVisibility(Record r) {
        super.updateDialogButtonVisibility(r);
        // Snapshot mode and event contracts keep the price-type label hidden and leave its text as
        // is. Otherwise the flag derived from the record's market data type decides both
        // visibility and text, and both labels get the same text.
        if (snapshotEnabled || OrderUtils.isEventContract(r)) {
            priceVisibility = View.GONE;
        } else {
            String txt;
            final int price_flag = BaseUIUtil.getPriceFlag(r, r.marketDataType(), false);
            priceVisibility = BaseUIUtil.isPriceFlagVisible(price_flag) ? View.VISIBLE : View.GONE;
            txt = BaseUIUtil.getPriceFlagText(price_flag, false);
            priceTypeView.setText(txt);
            if (priceTypeViewAlt != null)
                priceTypeViewAlt.setText(txt);

        }
    }

    @Override
    public void setDialogButtonVisible(boolean visible) {
        super.setDialogButtonVisible(visible);
        // The main label opens the dialog on tap only while the dialog button is visible; passing
        // null removes the listener.
        priceTypeView.setOnClickListener(visible ? showDialogListener : null);

    }

    public EventContractData.Side getSide() {
        return sidePanel.getSide();
    }

}

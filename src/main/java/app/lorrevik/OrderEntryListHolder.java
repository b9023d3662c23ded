/*
 * Lists municipal bond comparable orders in an order panel. onUpdate finds the list container in
 * the panel content. showOrders fills it with one inflated row per comparable and hides the panel
 * when there are none. Each row shows the symbol, description, quantity and trade info, with the
 * trade value colored by side, and a tap opens contract details for that row's contract. The buy
 * and sell colors are read from the theme once, in the constructor.
 */
package app.lorrevik;

import atws.app.R;
import app.navigation.ServiceLocator;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import atws.shared.ui.OrderPanelBase;
import atws.shared.util.BaseUIUtil;

import app.contract.ConidExchange;

import contractdetails.ContractDetailsData;

import java.util.List;

import fields.FieldDefs;

import launch.ContractDetailsLaunch;

import orders.MuniCompliance;

import resources.ResourceStrings;

import common.StringUtils;

public class OrderEntryListHolder extends OrderPanelBase {
    public LinearLayout entriesContainer;
    public final Context context;
    public final LayoutInflater inflater;

    /**
     * Theme colors of the active buy and sell prices, used to tint the trade value of a row.
     */
    public final int buyColor;
    public final int sellColor;

    public OrderEntryListHolder(Context context, View titleView, int containerId, int headerViewId, String headerText, boolean indented) {
        super(titleView, containerId, headerViewId, headerText, indented);
        this.context = context;
        inflater = LayoutInflater.from(context);
        buyColor = BaseUIUtil.getThemeColor(context, R.attr.color_order_buy_price_active);
        sellColor = BaseUIUtil.getThemeColor(context, R.attr.color_order_sell_price_active);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        refreshState();
        // The container is looked up here, so showOrders needs onUpdate to have run first; before
        // that, entriesContainer is null.
        entriesContainer = (LinearLayout) getContentView().findViewById(R.id.muni_compliance_orders);
    }

    public final void bindEntry(final MuniCompliance.MuniComparable order, View view, char side) {
        // Only 'B' counts as buy; every other side char is shown as sell.
        boolean buyOrder = 'B' == side;

        TextView tvSymbol = (TextView) view.findViewById(R.id.muni_compliance_list_item_symbol);
        TextView tvShortDesc = (TextView) view.findViewById(R.id.muni_compliance_list_item_short_desc);
        TextView tvQuantity = (TextView) view.findViewById(R.id.muni_compliance_list_item_price);
        TextView tvTradeInfo = (TextView) view.findViewById(R.id.muni_compliance_list_item_trade_info);

        // Null parts become empty, so symbol ABC with no suffix shows as ABC.
        tvSymbol.setText(StringUtils.nullToEmpty(order.getMdField(FieldDefs.SYMBOL)) + StringUtils.nullToEmpty(order.getMdField(FieldDefs.SYMBOL_SUFFIX)));

        tvShortDesc.setText(order.getMdField(FieldDefs.SHORT_DESCRIPTION));

        StringBuilder quantityInfo = new StringBuilder();
        // With quantity 100, note "min" and suffix "K", this gives the quantity label, then ": 100
        // (min) K"; without a note the parentheses are left out.
        quantityInfo.append(ResourceStrings.getString(R.string.QUANTITY)).append(": ");
        quantityInfo.append(StringUtils.nullToEmpty(order.getQuantity())).append(" ");
        if (StringUtils.isNotEmpty(order.getQuantityNote())) {
            quantityInfo.append("(").append(StringUtils.nullToEmpty(order.getQuantityNote())).append(") ");
        }
        quantityInfo.append(StringUtils.nullToEmpty(order.getQuantitySuffix()));
        tvQuantity.setText(quantityInfo.toString());

        // Trade info needs both a size and a price. If either is missing, the cannot-calculate bid
        // or offer text for the side is shown instead.
        if (order.getTradeSize() != null && order.getTradePrice() != null) {
            StringBuilder tradeInfo = new StringBuilder();
            tradeInfo.append(buyOrder ? ResourceStrings.getString(R.string.SORT_BUY) : ResourceStrings.getString(R.string.SORT_SELL)).append(": ");
            // the colored part starts after the label
            int valueStart = tradeInfo.length();
            tradeInfo.append(StringUtils.nullToEmpty(order.getTradeSize())).append("@").append(StringUtils.nullToEmpty(order.getTradePrice()));
            if (StringUtils.isNotEmpty(order.getTradeNote())) {
                tradeInfo.append(" (").append(StringUtils.nullToEmpty(order.getTradeNote())).append(")");
            }
            String text = tradeInfo.toString();
            SpannableString tradeSpan = new SpannableString(text);
            tradeSpan.setSpan(new ForegroundColorSpan(buyOrder ? buyColor : sellColor), valueStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTradeInfo.setText(tradeSpan);
        } else {
            tvTradeInfo.setText(ResourceStrings.getString(buyOrder ? R.string.CANNOT_CALCULATE_BID : R.string.CANNOT_CALCULATE_OFFER));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractDetailsData contractDetailsData = new ContractDetailsData(new ContractDetailsLaunch.Builder(new ConidExchange(order.getConid()))
                        .setSecType(order.getMdField(FieldDefs.SEC_TYPE)).setSymbol(order.getMdField(FieldDefs.SYMBOL), null, null, null).build());

                // The tap opens the contract details activity that the service locator provides,
                // with the contract data stored under the contract details extra key.
                Intent intent = new Intent(context, ServiceLocator.instance().getContractDetailsActivity());
                intent.putExtra("atws.contractdetails.data", contractDetailsData);
                context.startActivity(intent);
            }
        });
    }

    public void showOrders(MuniCompliance compliance, char side) {
        if (compliance != null) {
            // Old rows are removed first, so repeated calls do not stack rows; a null compliance
            // leaves the list and its visibility unchanged.
            entriesContainer.removeAllViews();
            List<MuniCompliance.MuniComparable> orders = compliance.getComparables();
            // The panel is hidden when the comparables list is empty and shown otherwise.
            getContentView().setVisibility(orders.size() > 0 ? View.VISIBLE : View.GONE);
            for (MuniCompliance.MuniComparable order : orders) {
                View itemView = inflater.inflate(R.layout.muni_orders_list_item, entriesContainer, false);
                bindEntry(order, itemView, side);
                entriesContainer.addView(itemView);
            }
        }
    }
}

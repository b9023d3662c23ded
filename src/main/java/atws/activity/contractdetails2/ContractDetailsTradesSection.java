/*
 * Shows a contract's trades as rows in a details section. The trade text comes from the data
 * source in bindData and from each record update. parseTradeRows splits that text into rows of
 * words, and fillTradeRows draws one row layout per trade, coloring buy and sell from the theme.
 * bindHeader must run before bindData, which reads the count view from the body it inflated, and
 * onContentCreated finds the list the rows go into.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import resources.ResourceStrings;

import android.content.Context;
import android.text.BidiFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contract.Contract;

import atws.shared.persistent.SectionDescriptor;
import atws.shared.ui.table.AdjustableTextView;
import atws.shared.util.BaseUIUtil;

import control.Record;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import common.StringUtils;

import utils.Logger;

import columns.ActionBarConfig;
import columns.ColumnIds;

public class ContractDetailsTradesSection extends BaseCdSectionWrapper {
    public static SectionDescriptor sectionDescriptor = SectionDescriptor.TRADES;

    public static final ActionBarConfig TRADE_FIELDS = new ActionBarConfig(ColumnIds.SIDE, ColumnIds.QUANTITY, ColumnIds.PRICE);
    public LinearLayout tradesList;
    public TextView countView;
    public View tradesContainer;
    public Button showAllButton;
    public String tradesText;
    public int buyColor;
    public int sellColor;


    public ContractDetailsTradesSection(ViewGroup parent, ContractDetailsHost host, Contract contract) {
        super(sectionDescriptor.getId(), parent, host, contract, R.layout.cd_post_orders_tr_section, sectionDescriptor.getTitle());
    }

    /**
     * Replaces every row in the layout. Each trade fills at most as many cells as the row layout
     * has children, so extra words are dropped and missing ones leave cells as inflated; every
     * child must be an AdjustableTextView. Text equal to Buy or Sell, in English or as the
     * localized string, gets the buy or sell color.
     */
    public static void fillTradeRows(ViewGroup tradesLayout, List tradeRows, int buyColor, int sellColor) {
        if (tradesLayout != null && tradeRows != null) {
            Context ctx = tradesLayout.getContext();
            tradesLayout.removeAllViews();
            for (Iterator it = tradeRows.iterator(); it.hasNext(); ) {
                List values = (List) it.next();

                final LinearLayout contractRow = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.order_trades_tr_row, tradesLayout, false);
                int N = Math.min(contractRow.getChildCount(), values.size());
                for (int i = 0; i < N; i++) {
                    AdjustableTextView tv = (AdjustableTextView) contractRow.getChildAt(i);
                    String text = (String) values.get(i);
                    if (Logger.sameText(text, "Buy") || Logger.sameText(text, ResourceStrings.get(2132083074))) {
                        tv.setTextColor(buyColor);
                    } else if (Logger.sameText(text, "Sell") || Logger.sameText(text, ResourceStrings.get(2132085784))) {
                        tv.setTextColor(sellColor);
                    }

                    CharSequence wrappedText = text;
                    // Exchange cells go through BaseUIUtil.wrapBidi and side cells through
                    // BidiFormatter.unicodeWrap, so they keep their own direction next to
                    // right-to-left text.
                    if (tv.getId() == R.id.exchange) {
                        wrappedText = BaseUIUtil.wrapBidi(wrappedText);
                    } else if (tv.getId() == R.id.side) {
                        BidiFormatter bidiFormatter = BidiFormatter.getInstance();
                        wrappedText = bidiFormatter.unicodeWrap(text);
                    }

                    tv.setText(wrappedText);
                    tv.setVisibility(View.VISIBLE);
                }
                tradesLayout.addView(contractRow);
            }
        }
    }

    /**
     * Splits the text on "<br>" into rows and each row on single spaces, so "Buy 100 1.5<br>Sell
     * 50 1.6" gives two rows of three words each. Null gives an empty list.
     */
    public static List parseTradeRows(String nativeValue) {
        ArrayList list = new ArrayList();
        if (nativeValue != null) {
            String[] rows = nativeValue.split("<br>");
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    String row = rows[i];
                    String[] values = row.split(" ");
                    if (values != null) list.add(new ArrayList(Arrays.asList(values)));
                }
            }
        }
        return list;
    }

    @Override
    public ActionBarConfig createState() {
        return TRADE_FIELDS;
    }

    @Override
    public View bindHeader(String title) {
        View header = super.bindHeader(title);

        ViewGroup body = (ViewGroup) header.findViewById(R.id.cd_body_wrapper_inflatable_from_layout);
        // Because a root is given, inflate attaches the body layout to the wrapper and returns the
        // wrapper, so tradesContainer is that wrapper.
        tradesContainer = LayoutInflater.from(header.getContext()).inflate(R.layout.cd_post_orders_tr_section_body, body);

        return header;
    }

    @Override
    public void onContentCreated() {
        final View v = getView();

        tradesList = (LinearLayout) v.findViewById(R.id.cd_trade_rows);
        showAllButton = (Button) v.findViewById(R.id.cd_show_all_trades);
        showAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getHost().openComboLegsQuotes();
            }
        });
        // Draws whatever tradesText holds at this point; null draws nothing.
        updateTradeRows(parseTradeRows(tradesText));
    }

    @Override
    public void bindData(Object dataObject) {
        // The colors are read here, so any rows drawn before bindData use 0 for both.
        buyColor = BaseUIUtil.getThemeColor(getHost().getActivity3(), R.attr.trade_buy_text_color);
        sellColor = BaseUIUtil.getThemeColor(getHost().getActivity3(), R.attr.trade_sell_text_color);


        countView = (TextView) tradesContainer.findViewById(R.id.orders_count);

        List tradeRows = parseTradeRows(tradesText = getDataSource().getValue());
        // The count is set only when there is at least one trade.
        if (tradeRows.size() > 0) {
            if (countView != null) countView.setText("" + tradeRows.size());
        }
    }

    @Override
    public void onRecordUpdated(Record record) {
        String nativeValue = record.getTradesText();
        // Runs only after onContentCreated has found the list, and only when the text has changed.
        // When the new text gives no rows, the rows and count already shown stay as they are.
        if (tradesList != null && !StringUtils.areEqual(tradesText, StringUtils.notNull(nativeValue))) {

            tradesText = nativeValue;
            List tradeRows = parseTradeRows(nativeValue);
            if (tradeRows.size() > 0) {
                updateTradeRows(tradeRows);
            }
        }
    }

    public final void updateTradeRows(List tradeRows) {
        if (tradeRows.size() > 0) {
            if (countView != null) countView.setText("" + tradeRows.size());
            fillTradeRows(tradesList, tradeRows, buyColor, sellColor);
        }
    }
}

/*
 * Order settings panel for the book trader. It has spinner editors for quantity, price, aux price
 * and trailing amount, an order type spinner, and two tabs that switch between simple and preview
 * mode. initControls fills each editor from the subscription's order state and wires every change
 * to activityHost.updateOrder(true). saveSettings copies the selections back into that order state
 * and then applies the adapter's settings. The previewMode flag decides whether the cash, margin,
 * comparison and stop rows are shown, and the stop row also requires a market order type.
 */
package app.order.ui;

import atws.app.R;
import orderpanel.OrderStateHolder;
import orderpanel.PanelHost;
import orderpanel.OrderTypeItem;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import atws.shared.ui.editor.PriceAdapter;
import atws.shared.ui.editor.QuantityAdapter;
import atws.shared.ui.editor.TwsSpinnerEditor;

import com.google.android.material.tabs.TabLayout;

import control.LastPriceInfo;
import control.PriceRule;

public class OrderSizeSettingsView extends BookTraderPanel {

    public TabLayout tabLayout;
    public TwsSpinnerEditor quantityEditor;
    public TwsSpinnerEditor priceEditor;
    public View cashRow;
    public TwsSpinnerEditor auxPriceEditor;
    public View marginRow;
    public TwsSpinnerEditor trailEditor;
    public View stopRow;
    public Spinner modelSpinner;
    public View extraRow;

    public OrderSizeSettingsView(PanelHost activityHost, Intent intent) {
        super(activityHost, intent);
    }

    @Override
    public void bind(BookTraderSubscription context) {
        super.bind(context);

        // tabLayout is null until bind runs, and initTabs and toggleMode2 rely on it being set.
        tabLayout = (TabLayout) activityHost.findViewById(R.id.tab_layout);

        initTabs();
    }

    @Override
    public int getSpinnerLayoutId() {
        return R.layout.book_trader_spinner2;
    }

    @Override
    public void saveSettings() {
        // The casts expect the quantity selection to be an Integer and the price selections to be
        // Doubles. The order state is changed in place before the adapter's settings are applied.
        OrderStateHolder order = subscription.getOrderState();
        order.setQuantity((Integer) quantityEditor.getSelection());
        order.setPrice((Double) priceEditor.getSelection());
        order.setAuxPrice((Double) auxPriceEditor.getSelection());
        order.setOrderType(getSelectedType().getValue().getCode());
        order.setTrailingAmount((Double) trailEditor.getSelection());
        order.setPreviewMode(previewMode);
        order.setSide(getOrderSide());

        subscription.applySettings(orderAdapter.getSettings());
    }

    @Override
    public void updateRowVisibility() {
        int visibility = previewMode ? View.VISIBLE : View.GONE;
        cashRow.setVisibility(visibility);
        marginRow.setVisibility(visibility);
        extraRow.setVisibility(visibility);
        // In preview mode the stop row follows the other rows only for market orders and is gone
        // otherwise. updateStopRowVisibility applies the same rule on its own.
        stopRow.setVisibility(isMarketOrder() ? visibility : View.GONE);
    }

    public final TwsSpinnerEditor setupSpinner(int id, PriceRule priceRule, double value) {
        // The value is formatted by the order rules and parsed back to learn its precision, so the
        // adapter offers the same number of decimals the rules print for that value.
        LastPriceInfo priceInfo = priceRule.parsePriceAuto(subscription.getOrderRules().formatPrice(value));
        PriceAdapter adapter = new PriceAdapter(activityHost.getActivity(), priceRule, priceInfo.getPrecision());

        TwsSpinnerEditor slot = (TwsSpinnerEditor) findView(id);
        slot.setAdapter(adapter);
        // The selection is matched by the string of the rule's price object built from the raw
        // double.
        slot.setSelection(priceRule.createPrice(value).toString());
        return slot;
    }

    public final void initTabs() {
        // The second argument selects the tab, so exactly one of the two starts selected, matching
        // the current previewMode.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.TWS_SIMPLE), !previewMode);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.PREVIEW), previewMode);

        // The listener is registered after both tabs are added, so the initial selection does not
        // toggle the mode. Only onTabSelected acts.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                toggleMode2();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    public final void toggleMode2() {
        // This flips the flag rather than reading which tab was picked. With two tabs, each change
        // of the selected tab flips it once and keeps it in step.
        previewMode = !previewMode;
        updateRowVisibility();
        updateVisibility();
        activityHost.updateOrder(true);
    }

    public final void updateStopRowVisibility() {
        // Visible only in preview mode with a market order type. Any other combination is gone.
        int visibility = previewMode && isMarketOrder() ? View.VISIBLE : View.GONE;
        stopRow.setVisibility(visibility);
    }

    @Override
    public void initControls() {
        // One listener is shared by the quantity editor and all three price editors, and each
        // change recomputes the order through the host.
        TwsSpinnerEditor.OnChangeListener onChangeHandler = new TwsSpinnerEditor.OnChangeListener() {
            @Override
            public void onValueChanged(TwsSpinnerEditor view, int position) {
                activityHost.updateOrder(true);
            }
        };

        Integer maxQty = subscription.getOrderRules().getMaxQuantity();
        QuantityAdapter quantityAdapter = new QuantityAdapter(activityHost.getActivity(), true, maxQty);
        quantityEditor = (TwsSpinnerEditor) findView(R.id.quantity_spinner);
        quantityEditor.setAdapter(quantityAdapter);
        quantityEditor.setSelection(Double.toString(subscription.getOrderState().getQuantity()));
        quantityEditor.setOnItemSelectedListener(onChangeHandler);

        // The PriceRule from buildOrder is reused for the price, aux price and trailing editors,
        // so all three share one rule.
        PriceRule priceRule = buildOrder();
        priceEditor = setupSpinner(R.id.price_settings_value, priceRule, subscription.getOrderState().getPrice());
        priceEditor.setOnItemSelectedListener(onChangeHandler);

        cashRow = findView(R.id.cash_row);
        auxPriceEditor = setupSpinner(R.id.auxPrice_spinner, priceRule, subscription.getOrderState().getAuxPrice());
        auxPriceEditor.setOnItemSelectedListener(onChangeHandler);

        marginRow = findView(R.id.margin_row);
        trailEditor = setupSpinner(R.id.traiAmount_spinner, priceRule, subscription.getOrderState().getTrailingAmount());
        trailEditor.setOnItemSelectedListener(onChangeHandler);

        stopRow = findView(R.id.stop_row);
        modelSpinner = (Spinner) findView(R.id.order_spinner);
        // The spinner is filled before its listener is attached. updateStopRowVisibility is then
        // called once directly, for the initially selected type.
        setupOrderTypeSpinner(modelSpinner);
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateStopRowVisibility();
                activityHost.updateOrder(true);
            }
        });
        updateStopRowVisibility();

        extraRow = findView(R.id.comparison_row);
    }


    @Override
    public OrderTypeItem getSelectedType() {
        // The cast expects every item in the order type spinner to be an OrderTypeItem.
        return (OrderTypeItem) modelSpinner.getSelectedItem();
    }
}

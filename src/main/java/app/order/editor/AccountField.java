/*
 * Keeps the order's account choice in sync with the account registry and the order rules. The
 * constructor subscribes a listener and loads a default account. Each later account change re-runs
 * refreshState until onDetach unsubscribes it. When rules load, the choice list is filled with the
 * primary allocation accounts. Orders apply their account either as an object or by name lookup,
 * and every stored value also sets the editor's label. The field is visible only while allocation
 * is inactive.
 */
package app.order.editor;

import account.Account;
import account.AccountListener;
import account.AllocationDataHolder;

import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.OrderParamValueHolder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderSubscriptionLogic;
import atws.shared.activity.orders.oe2.Oe2EditorType;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;

import orderbase.OrderEntryDataHost;
import orderbase.OrderDataHolder;
import orderbase.OrderEditorView;

import orders.Order;
import orders.OrderRulesResponse;

import utils.Logger;

public class AccountField extends OrderDataHolder {
    /**
     * Refreshes the field state when notified.
     */
    public final AccountListener accountSelector =
            new AccountListener("ImpactOrderParamAccount") {
                @Override
                public void onChanged() {
                    AccountField.this.refreshState();
                }
            };

    public AccountField(OrderEntryDataHost dataHolder, OrderEntryViewBuilder orderEntryViewBuilder) {
        super(dataHolder, orderEntryViewBuilder);

        // With reset true, an account that is already present is still passed through
        // chooseOrderAccount whenever allocation is inactive.
        accountSelector.subscribe();
        loadDefaultAccount(true);
    }

    @Override
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return new TextFieldEditor(Oe2EditorType.ACCOUNT, this, builder);
    }

    @Override
    public String formatValue(Object value) {
        return getAccountText((OrderParamValueHolder) value);
    }

    @Override
    public void applyOrderParam(Order order) {
        final Object value = order.getAccount();
        // An order account that is not an Account is looked up by its string form; if that lookup
        // finds nothing, the current value stays as it was.
        final Account account = value instanceof Account
                ? (Account) value
                : AllocationDataHolder.findAccount(StringUtils.asString(value));

        if (account != null) {
            setValue(new OrderParamValueHolder(account));
        }
    }

    public String getAccountText(OrderParamValueHolder holder) {
        final Account account = holder != null ? (Account) holder.getValue() : null;
        return account != null ? account.getName() : "";
    }

    /**
     * Uses the current account or the default one; unless allocation is active, picks an account from the allowed range.
     */
    public void loadDefaultAccount(boolean reset) {
        final OrderParamValueHolder holder = (OrderParamValueHolder) getHolder();
        // An account already in the holder wins; the registry default is used only when there is
        // none.
        Account inputAccount = holder != null ? (Account) holder.getValue() : null;

        final ControlRegistry controlRegistry = ControlRegistry.getInstance();
        if (inputAccount == null) {
            inputAccount = controlRegistry.getDefaultAccount();
        }
        if (!ControlRegistry.getInstance().getAllocationHolder().isAllocationActive()) {
            OrderRulesResponse orderRules = getOrderRules();

            final OrderEntryDataHost dataHolder = getDataHost();
            // Example: with reset false and a known account, that account is kept; with reset true
            // or no account, the rules, account mode, scope and hint decide.
            Account account = inputAccount != null && !reset
                    ? inputAccount :
                    OrderUtils.chooseOrderAccount(inputAccount, orderRules, dataHolder.getAccountMode(),
                            dataHolder.getAccountScope(), dataHolder.getAccountHint());
            // Only logs the replacement; the chosen account is stored either way.
            if (!StringUtils.areEqual(inputAccount, account)) {
                Logger.info(String.format("ImpactOrderParamAccount.postInit: ignoring default account %s " +
                        "since is out of range, selecting %s", inputAccount, account));
            }

            // Locking is only switched on here; this method never unlocks.
            if (dataHolder.isAccountLocked()) {
                setLocked(true);
            }
            inputAccount = account;
        }
        // While allocation is active, the input account, possibly null, is stored without any
        // range check.
        setValue(new OrderParamValueHolder(inputAccount));
    }

    public void setAccountHolder(OrderParamValueHolder holder) {
        super.setHolder(holder);

        // The editor shows getLabel, while formatValue goes through getAccountText and getName, so
        // the two texts can differ.
        final Account text = holder != null ? (Account) holder.getValue() : null;
        final OrderEditorView orderEditorView = getEditor();
        if (orderEditorView != null) {
            orderEditorView.setText(text != null ? text.getLabel() : "");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        accountSelector.unsubscribe();
    }

    @Override
    public void refreshState() {
        final OrderEditorView control = getEditor();
        final boolean allocEnabled = !ControlRegistry.getInstance().getAllocationHolder().isAllocationActive();
        // Without an editor view yet, the container view is shown or hidden instead.
        if (control != null && control.hasView()) {
            control.setVisible(allocEnabled);
        } else {
            BaseUIUtil.setVisible(getContainerView(), allocEnabled);
        }
    }

    @Override
    public void onRulesLoaded(OrderRulesResponse orderRules) {
        super.onRulesLoaded(orderRules);

        final List<Account> source = OrderSubscriptionLogic.getPrimaryAllocationAccounts(orderRules);

        List/*<OrderParamValueHolder>*/ accounts = new ArrayList();
        // Each account is wrapped in a holder so that data entries have the same type as the
        // values passed to setValue.
        for (Account a : source) {
            accounts.add(new OrderParamValueHolder(a));
        }
        setData(accounts);
    }

    @Override
    public void setHolder(Object holder) {
        OrderParamValueHolder orderParamValueHolder = (OrderParamValueHolder) holder;
        setAccountHolder(orderParamValueHolder);
    }
}

/*
 * Concrete close-currencies screen that adds two time editors, one for the order time and one for
 * the cancel time. They are shown only when there is balance data and the current account is
 * eligible. The close button opens a bottom sheet and passes it the selected currencies joined
 * with commas, the order origin from the arguments and both editor values. Editor values survive
 * recreation through saved state and follow account changes; with no saved value, they start from
 * the account defaults. A FAQ action is offered in the config menu.
 */
package atws.activity.converter;

import account.Account;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import atws.activity.fxconversion.BaseCloseCurrencyBottomSheetFragment;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderParamValidator;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import control.ControlRegistry;

import currency.CurrencyBalance;

import resources.ResourceStrings;

import common.StringUtils;

import timefields.TimeEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import utils.Logger;

public class CloseCurrenciesFragment extends BaseCloseCurrenciesFragment<CloseCurrenciesActivity> implements ConfigMenuListener, OrderParamValidator {
    public TimeEditor orderTimeEditor;
    public View orderTimeView;

    public TimeEditor cancelTimeEditor;
    public View cancelTimeView;

    public View emptyView;

    public CloseCurrenciesFragment() {
    }

    @Override
    public int getLayoutId3() {
        return 2131624110;
    }

    public final void showInfoDialog(View v) {
        BaseUIUtil.createDialogWithResId(this.getHostActivity2(), 2132083127, null).show();
    }

    /**
     * The current account's eligibility decides whether the time editor rows are shown.
     */
    @Override
    public boolean isValid() {
        return Account.isEligible(ControlRegistry.getInstance().getCurrentAccount());
    }

    @Override
    public void initViews(View parentView, Bundle savedInstanceState) {
        // closeButton must be set here, because the base class attaches its click listener only
        // after initViews returns.
        this.setActionButton((Button)parentView.findViewById(2131428597));
        this.emptyView = parentView.findViewById(2131428076);
        TextView hintText = (TextView)parentView.findViewById(2131428493);
        ConverterFragment.showPrivacyModeHint(hintText, this.emptyView, BaseUIUtil.getViewThemeColor(parentView, 2130968934), ResourceStrings.getString(2132083385));
        this.initOrderTimeEditor(parentView, savedInstanceState);
        this.initCancelTimeEditor(parentView, savedInstanceState);
        this.onViewVisibilityChanged(parentView, false);
    }

    public final void initOrderTimeEditor(View parentView, Bundle savedInstanceState) {
        this.orderTimeView = parentView.findViewById(2131428260);
        TextView titleLabel = (TextView)this.orderTimeView.findViewById(2131428269);
        // Both rows use the same title-label id, so the lookup runs inside each row's own view
        // rather than the parent.
        titleLabel.setText(2132084869);
        String savedTime = null;
        if (savedInstanceState != null) {
            savedTime = savedInstanceState.getString("atws.close.currencies.order.time.extra");
        }

        this.orderTimeEditor = new TimeEditor(this, this.getHostActivity2(), this.orderTimeView, OrderEntryFieldBase2.ValueChangeListener.NO_OP);
        // A non-empty saved string wins; a null or empty one, as on first creation, falls back to
        // the current account's defaults.
        if (StringUtils.isNotEmpty(savedTime)) {
            this.orderTimeEditor.setValueFromString(savedTime);
        } else {
            this.orderTimeEditor.applyAccountDefaults(ControlRegistry.getInstance().getCurrentAccount());
        }

    }

    public final void initCancelTimeEditor(View parentView, Bundle savedInstanceState) {
        this.cancelTimeView = parentView.findViewById(2131428258);
        TextView titleLabel = (TextView)this.cancelTimeView.findViewById(2131428269);
        titleLabel.setText(2132084868);
        // Only the cancel-time row shows this button, and tapping it opens the info dialog.
        View disclaimerButton = this.cancelTimeView.findViewById(2131428251);
        disclaimerButton.setVisibility(View.VISIBLE);
        disclaimerButton.setOnClickListener(view -> showInfoDialog(view));

        String savedTime = null;
        if (savedInstanceState != null) {
            savedTime = savedInstanceState.getString("atws.close.currencies.order.cancel.time.extra");
        }

        this.cancelTimeEditor = new TimeEditor(this, this.getHostActivity2(), this.cancelTimeView, OrderEntryFieldBase2.ValueChangeListener.NO_OP);
        if (StringUtils.isNotEmpty(savedTime)) {
            this.cancelTimeEditor.setValueFromString(savedTime);
        } else {
            this.cancelTimeEditor.applyAccountDefaults(ControlRegistry.getInstance().getCurrentAccount());
        }

    }

    @Override
    public void openBottomSheet() {
        StringBuilder builder = new StringBuilder();
        List balances = ((ConfigMenuProvider)this.getSubscription4()).getSelectedBalances();
        // With no selection nothing opens and only a warning is logged. Otherwise each currency is
        // followed by a comma, so USD and EUR give "USD,EUR," with a trailing comma.
        if (Logger.isNullOrEmpty(balances)) {
            Logger.warning("Trying to open Close Currency bottom sheet w/o selection...");
        } else {
            Iterator iterator = balances.iterator();

                while(iterator.hasNext()) {
                    CurrencyBalance balance = (CurrencyBalance)iterator.next();
                    builder.append(balance.getCurrency()).append(",");
                }

                // getArguments must be non-null; CloseCurrenciesActivity sets it from its intent
                // extras.
                BaseCloseCurrencyBottomSheetFragment.showWhenActivityReady(getHostActivity2(), getChildFragmentManager(), builder.toString(), getArguments().getString("atws.act.contractdetails.orderOrigin"), orderTimeEditor.getValue(), cancelTimeEditor.getValue());
            }

    }

    @Override
    public List getConfigMenuItems() {
        List items = new ArrayList<>();
        // The menu holds a single ACTION item, and it runs openFaq.
        items.add(new PageConfigContext(2132083718, PageConfigContext.PageConfigType.ACTION, () -> openFaq(), null, "FAQ", 2131231502));
        return items;
    }

    public static void openFaq() {
        UserSettings.openFaqPage("all_close_nominal_fx", ResourceStrings.getString(2132083244), false);
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void onAccountChanged(Account account) {
        TimeEditor editor = this.orderTimeEditor;
        // Account changes are passed on only when both editors exist, so a change before initViews
        // has no effect.
        if (editor != null && cancelTimeEditor != null) {
            editor.setAccount(account);
            cancelTimeEditor.setAccount(account);
        }

    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Saved under the same keys that initOrderTimeEditor and initCancelTimeEditor read back.
        if (this.orderTimeEditor != null && cancelTimeEditor != null) {
            outState.putString("atws.close.currencies.order.time.extra", this.orderTimeEditor.getValueString());
            outState.putString("atws.close.currencies.order.cancel.time.extra", cancelTimeEditor.getValueString());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy releases the adapter first; each editor is destroyed only if it was
        // built.
        if (orderTimeEditor != null) {
            orderTimeEditor.destroy();
        }

        if (cancelTimeEditor != null) {
            cancelTimeEditor.destroy();
        }

    }

    @Override
    public void updateViewState() {
        // The base class first chooses between list and empty text. Then the time rows are hidden
        // when there is no data; otherwise they follow isValid, and an eligible account also makes
        // emptyView visible.
        super.updateViewState();
        if (this.orderTimeView != null && cancelTimeView != null) {
            ConfigMenuProvider subscription = (ConfigMenuProvider)this.getSubscription4();
            List balances = subscription.getBalances();
            if (!hasData(balances)) {
                this.orderTimeView.setVisibility(8);
                cancelTimeView.setVisibility(8);
            } else {
                BaseUIUtil.setVisibleOrGone(this.orderTimeView, this.isValid());
                BaseUIUtil.setVisibleOrGone(cancelTimeView, this.isValid());
                if (this.isValid()) {
                    this.emptyView.setVisibility(0);
                }
            }
        }

    }
}

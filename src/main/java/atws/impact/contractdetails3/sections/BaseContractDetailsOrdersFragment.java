/*
 * Base class for contract-details order sections built on the shared contract orders list. The
 * content view is inflated once from the subclass's layout id and reused until clearRootView
 * resets the table and forgets it; that first inflation also creates the orders subscription.
 * After view creation, the subscription's orders model, when one exists, is bound to the list.
 * Visibility follows account readiness. Picking an order either shows an unsupported-order sheet
 * or opens the order editor.
 */
package atws.impact.contractdetails3.sections;

import atws.app.R;
import app.contract.SecurityType;

import contractdetails.ContractDetailsOrdersSubscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import atws.activity.base.BaseActivity;
import atws.impact.transactionhistory.UnsupportedOrderBottomSheetFragment;
import atws.shared.activity.base.FragmentStateMask;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.activity.orders.ContractOrdersFragment;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.util.BaseUIUtil;

import control.AppType;
import control.Record;

import utils.Logger;

abstract public class BaseContractDetailsOrdersFragment extends ContractOrdersFragment<ContractDetailsOrdersSubscription> {

    /**
     * Stored through setRecord; this class only keeps it for subclasses.
     */
    public Record record;
    public View contentView;

    public void setRecord(Record record) {
        this.record = record;
    }

    @Override
    public void onResumeGuarded() {
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {

    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view unchanged, and the subscription is requested only
        // together with the first inflation.
        if (contentView == null) {
            contentView = inflater.inflate(getOrdersLayoutId(), container, false);
            getOrCreateSubscription2();
        }
        return contentView;
    }

    @Override
    public void clearRootView() {
        // The table reset and the dropped view come before super, so the next createViewGuarded
        // inflates a fresh view and requests the subscription again.
        resetTable();
        contentView = null;
        super.clearRootView();
    }

    @Override
    public void updateVisibility() {
        // When the account is not ready, the whole content view is hidden and the empty state is
        // left as it was.
        boolean hasData = isAccountReady();
        if (hasData) {
            updateEmptyState();
        }
        BaseUIUtil.setVisibleOrGone(contentView, hasData);
    }

    @Override
    public void onRestoreHook() {
        // Recurring investments are refreshed before the parent's restore logic runs.
        RecurringInvestmentManager.getInstance().refresh(requireContext());
        super.onRestoreHook();
    }

    public abstract int getOrdersLayoutId();

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);
        findEmptyViews();
        // The subscription may not exist yet: the model is bound only when it does, while the
        // empty state is updated either way.
        ContractDetailsOrdersSubscription orders = (ContractDetailsOrdersSubscription) getSubscription4();
        if (orders != null) {
            bindOrdersModel(orders.getOrdersModel());
        }
        updateEmptyState();
    }

    @Override
    public FragmentStateMask getAccountPanel() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getFragmentStateMask() : null;
    }

    @Override
    public boolean hasRootLayout() {
        return false;
    }

    @Override
    public int getListViewId() {
        return R.id.list;
    }

    @Override
    public void onOrderSelected(orders.OrderInfo order, Double portion) {
        FragmentActivity activity = (FragmentActivity) getHostActivity();
        if (activity != null) {
            SecurityType securityType = SecurityType.fromCode(order.getSecType());
            if (AppType.impact() && !SecurityType.allowedInListWithFlag(securityType, order.isTradable())) {
                UnsupportedOrderBottomSheetFragment.createFragment(order).showImpactSwap(getParentFragmentManager());
            } else {
                Intent intent = BaseOrderEditFragment.buildIntentFromOrder(activity, order, Boolean.TRUE, portion);
                getSubscriptionRegistry().startActivity(intent);
            }
        } else {
            Logger.error("ContractDetailsOrdersFragment.openOrderEditActivity: failed due none-safe state");
        }
    }
}

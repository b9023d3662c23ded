/*
 * Shows the legs of a combo record inside an order-edit screen, and hides the legs view when the
 * record has none. The side used to build the legs comes from the enclosing order-edit fragment,
 * which is looked up lazily and dropped on detach.
 */
package atws.impact.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import atws.impact.contractdetails3.sections.ContractDetailsLegsFragment;
import atws.shared.activity.orders.BaseOrderEditFragment;
import atws.shared.util.BaseUIUtil;

import control.OrderSide;
import control.Record;

public class ImpactComboOrderLegsFragment extends ContractDetailsLegsFragment {
    /**
     * Cached parent editor; it stays null when the parent fragment is not a BaseOrderEditFragment,
     * and then legs are never built.
     */
    public BaseOrderEditFragment orderEditFragment = null;

    @Override
    public View createViewGuarded(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(2131624152, viewGroup, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.orderEditFragment = null;
    }

    @Override
    public void updateMarketData(Record record) {
        boolean empty = record.getLegs().isEmpty();
        BaseUIUtil.setVisible(this.legsView, !empty);
        if (!empty && this.legsView != null) {
            // The parent is looked up only while nothing is cached, and onDetach clears the cache
            // so a later parent is found again.
            if (this.orderEditFragment == null) {
                Fragment fragment = this.getParentFragment();
                if (fragment instanceof BaseOrderEditFragment) {
                    this.orderEditFragment = (BaseOrderEditFragment) fragment;
                }
            }
            BaseOrderEditFragment baseOrderEditFragment = this.orderEditFragment;
            if (baseOrderEditFragment != null) {
                this.legsView.buildLegs(record, OrderSide.of(baseOrderEditFragment.getOrderSide()));
            }
        }
    }
}

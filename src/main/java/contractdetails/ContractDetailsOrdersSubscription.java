/*
 * Holds an orders table model for one contract, restricted by a specific status filter, and keeps
 * it alive across fragment bind and unbind. The constructor builds the model from the record's
 * contract and exchange and registers this helper with SubscriptionManager. subscribe starts the
 * model if it is not running and listens for recurring investment changes; unsubscribe reverses
 * both. bind and unbind apply or reset the table adapter, but only for a
 * BaseContractDetailsOrdersFragment whose adapter table exists. cleanup releases the model.
 */
package contractdetails;

import app.attrs.SubscriptionManager;

import app.contract.ConidExchange;

import app.orders.table.OrdersModel;

import androidx.fragment.app.Fragment;

import atws.activity.base.ActivityCallbacks;
import atws.activity.contractdetails.ContractDetailsModel;
import atws.activity.contractdetails.RequestStateViewHolder;
import atws.impact.contractdetails3.sections.BaseContractDetailsOrdersFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.orders.ContractOrdersFragment;
import atws.shared.recurringinvestment.RecurringChangeListener;
import atws.shared.recurringinvestment.RecurringInvestmentManager;

import control.Record;

import resources.ResourceStrings;

import managers.ManagerHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orders.OrdersStatusFilter;

import columns.ColumnIds;

public class ContractDetailsOrdersSubscription extends ActionHelper {

    public final OrdersModel ordersModel;

    /**
     * Arrays.asList gives a fixed-size list, so callers pass a fresh ArrayList copy wherever the
     * list may be changed.
     */
    public final static List ORDER_FIELD_IDS = Arrays.asList(
            ColumnIds.SYMBOL,
            ColumnIds.LAST,
            ColumnIds.BID,
            ColumnIds.ASK,
            ColumnIds.REALTIME_CHANGE,
            ColumnIds.NET_LIQUIDATION,
            ColumnIds.POSITION,
            ColumnIds.LAST_DAY_BID_ASK);


    public ContractDetailsOrdersSubscription(BaseSubscription.SubscriptionKey key, Record record, ContractDetailsModel contractDetailsModel) {
        super(key);
        // The model gets its own mutable copy of the field ids, so changes to it never reach the
        // shared constant.
        ordersModel = createModel(record, new ArrayList<>(ORDER_FIELD_IDS), contractDetailsModel);

        ordersModel.getFilter().setStatusFilter(OrdersStatusFilter.buildSpecificFilter());
        // Registration happens once per instance, at construction, not on each subscribe.
        SubscriptionManager.addSubscription(this);
    }

    @Override
    public String loggerName() {
        return "ContractDetailsOrderSubscription";
    }

    @Override
    public void subscribe(){
        // The check keeps a repeated subscribe from starting the model twice; unsubscribe has the
        // matching check.
        if (!ordersModel.isSubscribed()) {
            ordersModel.startSubscription();
        }
        RecurringInvestmentManager.instance().registerListener(recurringListener);
    }

    @Override
    public void unsubscribe(){
        if (ordersModel.isSubscribed()) {
            ordersModel.stopSubscription();
        }
        RecurringInvestmentManager.instance().unregisterListener(recurringListener);
    }

    @Override
    public void unbind(ActivityCallbacks containerFragment) {
        Fragment subscrFragment = containerFragment.fragment();
        if (subscrFragment instanceof BaseContractDetailsOrdersFragment) {
            // Only fragments that already have an adapter table are reset; other fragment types
            // are passed straight to super.unbind.
            ContractOrdersFragment ordersFragment = (BaseContractDetailsOrdersFragment) subscrFragment;
            if (ordersFragment.getAdapterTable() != null) {
                ordersFragment.resetTable();
            }
        }
        super.unbind(containerFragment);
    }

    @Override
    public void bind(ActivityCallbacks containerFragment) {
        super.bind(containerFragment);
        Fragment f = containerFragment.fragment();
        if(f instanceof BaseContractDetailsOrdersFragment){
            ContractOrdersFragment ordersFragment = (BaseContractDetailsOrdersFragment) f;
            if(ordersFragment.getAdapterTable() != null) {
                ordersFragment.applyAdapter();
            }
        }
    }

    public OrdersModel createModel(Record rec, List fields, ContractDetailsModel contractDetailsModel) {
        return new OrdersModel(rec.conidExchange(), fields) {
            @Override
            public List getColumns() {
                // The columns from super are copied before the extra columns are appended, so the
                // list returned by super is left unchanged.
                List result = new ArrayList(super.getColumns());
                result.addAll(OrdersModel.EXTRA_COLUMNS);
                return result;
            }

            @Override
            public String getModelName() {
                return "ContractDetailsOrderSubscription.ContractLiveOrdersTableModel";
            }

            @Override
            public String getHeader() {
                return ResourceStrings.getString(2132085111);
            }

            @Override
            public String getPrefix() {
                return "cd";
            }

            @Override
            public ManagerHolder createAdapter(ConidExchange cex, List fields, int columnsId) {
                // The adapter receives the contract details model captured from createModel's
                // argument, together with this model's columns, table settings and prefix.
                return new RequestStateViewHolder(this, this, cex, getColumns(), fields, columnsId, getTableSettings(), getPrefix(), contractDetailsModel);
            }
        };
    }

    public final RecurringChangeListener recurringListener = new RecurringChangeListener() {
        @Override
        public void onRecurringInvestmentsChanged() {
            // The refresh goes through postUpdate instead of running on the listener's thread; it
            // re-runs the filter and then notifies table observers.
            ordersModel.postUpdate(() -> refreshTable());
        }

        private void refreshTable() {
            ordersModel.getFilter().refresh();
            ordersModel.notifyChanged();
        }
    };

    public OrdersModel getOrdersModel() {
        return ordersModel;
    }

    @Override
    public void cleanup(ActivityCallbacks watchlistFragment) {
        // The model is released before super.cleanup runs.
        ordersModel.release();
        super.cleanup(watchlistFragment);
    }
}

/*
 * Shows the orders of the host's orders model in a list inside a contract-details section, with a
 * header label counting cancellable orders over all rows. The constructor registers
 * ordersChangedRunnable on the shared model and clearListeners removes it, so each instance must
 * be cleared to stop receiving model changes. onContentCreated builds the adapter, hands it to
 * both the model and the list, binds the table to the activity and fills the count, but only when
 * the host activity is a ContractDetailsActivity2. After that, every model change toggles the
 * section's visibility and forwards the adapter's orders to the activity.
 */
package atws.activity.contractdetails2;

import atws.app.R;
import orderlist.OrderRowAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.contract.Contract;

import app.orders.table.OrderRow;
import app.orders.table.OrdersModel;

import atws.shared.activity.orders.OrderUtils;
import atws.shared.orders.OrderStatus;
import atws.shared.persistent.SectionDescriptor;
import atws.shared.util.BaseUIUtil;

import orderrows.BaseOrderRow;

import java.util.List;

import rows.TableRow;

import orders.OrderInfo;

public class ContractDetailsOrdersSection extends BaseCdSectionWrapper {

    /**
     * Runs on each orders-model change: the section is shown only when a row exists, the list
     * height and count are refreshed only while shown, and the adapter's orders are always pushed
     * to a ContractDetailsActivity2 host.
     */
    public final Runnable ordersChangedRunnable = new Runnable() {
        @Override
        public void run() {
            boolean hasOrders = hasOrders();
            setRootVisible(hasOrders);
            if (hasOrders) {
                refreshCount();
            }
            Activity act = getHost().getActivity3();
            if (act instanceof ContractDetailsActivity2) {
                ContractDetailsActivity2 activity = (ContractDetailsActivity2) act;
                activity.updateOrderRows(ContractDetailsOrdersSection.this.adapter.getOrders());
            }

        }
    };
    public OrderRowAdapter adapter;
    public ListView listView;
    public TextView countText;

    public ContractDetailsOrdersSection(ViewGroup container, ContractDetailsHost host, Contract contract) {
        super(SectionDescriptor.ORDERS.getSectionKey(), container, host, contract, R.layout.contract_details_orders_section, SectionDescriptor.ORDERS.getTitle());
        // Registered before any view exists; clearListeners is the matching removal.
        getOrderModel().addListener(this.ordersChangedRunnable);
    }

    @Override
    public View bindHeader(String title) {
        // The base header is extended with the new-orders actions layout, and the count label
        // found in it is kept for refreshCount.
        View view = super.bindHeader(title);
        ViewGroup container = (ViewGroup) view.findViewById(R.id.section_header_actions);
        LayoutInflater.from(view.getContext()).inflate(R.layout.cd_new_orders_header, container);
        countText = (TextView) container.findViewById(R.id.modified_order_id);

        return view;
    }

    @Override
    public void onContentCreated() {
        super.onContentCreated();
        Activity fragmentActivity = getHost().getActivity3();
        if (fragmentActivity instanceof ContractDetailsActivity2) {
            OrdersModel orderTable = getOrderModel();
            ContractDetailsActivity2 activity = (ContractDetailsActivity2) fragmentActivity;
            adapter = new OrderRowAdapter(fragmentActivity, orderTable, activity);
            // The model and the list share one adapter; onRefresh puts it back on the model if the
            // model's adapter changes.
            orderTable.setAdapter(adapter);
            View root = getBody();
            ListView listView = this.listView = (ListView) root.findViewById(R.id.cd_orders);
            this.listView.setAdapter(adapter);
            this.listView.setOnItemClickListener(new OrderItemClickListener());
            adapter.notifyDataSetChanged();
            // The activity receives the same list and adapter; refreshCount then sizes the list
            // and fills the label.
            activity.bindTable(listView, adapter);
            refreshCount();
        }
    }

    /**
     * Rows come from the orders model through the adapter, not from the data tree, so there is
     * nothing to bind.
     */
    @Override
    public void bindData(final Object orders) {
    }

    @Override
    public void onRefresh() {
        if (getHost().getActivity3() instanceof ContractDetailsActivity2) {
            OrdersModel orderTable = getOrderModel();
            // Re-attaches this section's adapter only when the model's current adapter is a
            // different object.
            if (orderTable.getAdapter() != adapter) {
                orderTable.setAdapter(adapter);
            }
        }
    }

    /**
     * True when the model has at least one row of any kind, order row or not.
     */
    public boolean hasOrders() {
        return getOrderModel().getRows().size() > 0;
    }

    public final OrdersModel getOrderModel() {
        return getHost().getActivity().getOrdersModel();
    }

    public void refreshCount() {
        // Sizes the list through BaseUIUtil.resizeListView before the label is written.
        BaseUIUtil.resizeListView(adapter, listView, true);
        if (this.countText != null) {
            // Active counts only BaseOrderRow rows whose status allows cancellation; total counts
            // every row. With 5 rows of which 2 are cancellable orders the label reads "2 / 5".
            // Nothing is written until bindHeader has set countText.
            List<TableRow> rows = getOrderModel().getRows();
            int totalCount = rows.size();
            int activeCount = 0;
            for (TableRow row : rows) {
                if ((row instanceof BaseOrderRow) && OrderStatus.cancellationAllowed(((BaseOrderRow) row).getOrder().getStatus())) {
                    activeCount += 1;
                }
            }
            this.countText.setText(activeCount + " / " + totalCount);
        }
    }

    @Override
    public void clearListeners() {
        // The listener is removed before the base cleanup, so later model changes no longer reach
        // this section.
        getOrderModel().removeListener(this.ordersChangedRunnable);
        super.clearListeners();
    }

    public class OrderItemClickListener implements AdapterView.OnItemClickListener {
        public OrderItemClickListener() {
        }

        /**
         * Only an order whose status still allows cancellation is opened; rows without an order,
         * or with any other status, ignore the tap.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The cast requires every adapter item to be an OrderRow.
            OrderRow row = (OrderRow) adapter.getItem(position);
            OrderInfo order = row.getOrder();
            if (order != null) {
                if (OrderUtils.isCancellationAllowed(order.getStatus())) {
                    Activity fragmentActivity = ContractDetailsOrdersSection.this.getHost().getActivity3();
                    if (fragmentActivity instanceof ContractDetailsActivity2) {
                        ContractDetailsActivity2 activity = (ContractDetailsActivity2) fragmentActivity;
                        activity.showOrder(row);
                    }
                }
            }
        }
    }
}

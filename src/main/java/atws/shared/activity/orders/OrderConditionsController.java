package atws.shared.activity.orders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import app.contract.SecurityType;
import app.navigation.ServiceLocator;
import atws.activity.orders.orderconditions.AvailableCondition;
import atws.activity.orders.orderconditions.AvailableConditionList;
import atws.activity.orders.orderconditions.OrderConditionType;
import atws.activity.orders.orderconditions.OrderConditionsMessage;
import atws.activity.orders.orderconditions.OrderConditionsFragmentParams;
import atws.app.R;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The order ticket's conditions panel (the form's conditions_panel frame): the conditions of the
 * order, kept by the ticket's conditions view model; clearing them drops the conditions' rules and
 * requests. The panel's row opens the conditions screen (ServiceLocator.openOrderConditions)
 * for the ticket's contract; the conditions it returns (setConditions) go with the order.
 */
public class OrderConditionsController {

    /** Where the panel is shown. */
    public enum DisplayMode { ORDER_ENTRY }

    private final View m_view;
    private final OrderConditionsViewModel m_viewModel;
    private String m_conditionsJson;

    public OrderConditionsController(View view, OrderEntryHost host, BaseOrderEntryDataHolder holder, DisplayMode mode,
                                     OrderConditionsViewModel viewModel, LifecycleOwner owner) {
        m_view = view;
        m_viewModel = viewModel;
        TextView row = new TextView(view.getContext());
        row.setText(R.string.ORDER_INTRO_CONDITIONAL_TITLE);
        row.setOnClickListener(v -> openConditions(host, holder));
        ((ViewGroup) view).addView(row);
    }

    private void openConditions(OrderEntryHost host, BaseOrderEntryDataHolder holder) {
        List<String> types = new ArrayList<>();
        for (SecurityType type : SecurityType.supportedSearchableSecTypesNoEc()) {
            types.add(type.code());
        }
        List<AvailableCondition> available = new ArrayList<>();
        for (OrderConditionType type : OrderConditionType.values()) {
            available.add(new AvailableCondition(type.key(), types));
        }
        OrderConditionsFragmentParams params = new OrderConditionsFragmentParams(m_conditionsJson,
                new GsonBuilder().create().toJson(new AvailableConditionList(available)), false, false, "", false, false,
                holder.getAccount() != null ? holder.getAccount().getAccountId() : "", host.getRecord().getConidEx(),
                Collections.emptyList(), null, null, false);
        ServiceLocator.openOrderConditions(host.getActivity(), ((BaseOrderEditFragment) ((OrderEntryActivity) host).getFragment()).activityResultLauncher, params);
    }

    /** The conditions screen's result (its OrderConditionsMessage JSON; null for none). */
    public void setConditions(String json) {
        m_conditionsJson = json;
    }

    /** The conditions as the order sends them (their details), or null for none. */
    public String getConditions() {
        OrderConditionsMessage message = m_conditionsJson != null ? new GsonBuilder().create().fromJson(m_conditionsJson, OrderConditionsMessage.class) : null;
        return message != null && !message.getDetails().getConditions().isEmpty() ? new GsonBuilder().create().toJson(message.getDetails()) : null;
    }

    public void clearConditions() {
        m_conditionsJson = null;
        m_viewModel.getRequestStates().clear();
        m_viewModel.getRules().clear();
        m_viewModel.setConIds(Collections.emptyList());
        m_viewModel.reset();
    }
}

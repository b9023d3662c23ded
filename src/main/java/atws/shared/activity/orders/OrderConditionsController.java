package atws.shared.activity.orders;

import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.util.Collections;

/**
 * The order ticket's conditions panel (the form's conditions_panel frame): the conditions of the
 * order, kept by the ticket's conditions view model; clearing them drops the conditions' rules and
 * requests and empties the panel.
 */
public class OrderConditionsController {

    /** Where the panel is shown. */
    public enum DisplayMode { ORDER_ENTRY }

    private final View m_view;
    private final OrderConditionsViewModel m_viewModel;

    public OrderConditionsController(View view, OrderEntryHost host, BaseOrderEntryDataHolder holder, DisplayMode mode,
                                     OrderConditionsViewModel viewModel, LifecycleOwner owner) {
        m_view = view;
        m_viewModel = viewModel;
    }

    public void clearConditions() {
        m_viewModel.getRequestStates().clear();
        m_viewModel.getRules().clear();
        m_viewModel.setConIds(Collections.emptyList());
        m_viewModel.reset();
        if (m_view instanceof ViewGroup) {
            ((ViewGroup) m_view).removeAllViews();
        }
    }
}

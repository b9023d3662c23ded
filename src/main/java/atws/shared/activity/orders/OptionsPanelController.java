package atws.shared.activity.orders;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The regular order ticket's options panel (the form's options_panel frame, shown by its form
 * holder): the order option the ticket carries is shown in it by the ticket's fragment; removing
 * the current option empties and hides the panel and refreshes the form.
 */
public class OptionsPanelController {
    private final View m_view;
    private final OrderEntryHost m_host;
    private Fragment m_fragment;

    public OptionsPanelController(View view, OrderEntryHost host, BaseOrderEntryDataHolder holder) {
        m_view = view;
        m_host = host;
    }

    /** The fragment whose child views fill the panel. */
    public void setFragment(Fragment fragment) {
        m_fragment = fragment;
    }

    /** The panel shows an order option. */
    public boolean hasOptions() {
        return m_fragment != null && m_view.getVisibility() == View.VISIBLE;
    }

    public void removeCurrentOption() {
        if (m_view instanceof ViewGroup) {
            ((ViewGroup) m_view).removeAllViews();
        }
        m_view.setVisibility(View.GONE);
        m_host.refresh();
    }
}

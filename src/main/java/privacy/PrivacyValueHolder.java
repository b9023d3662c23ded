package privacy;

import android.view.View;

import atws.shared.ui.component.PrivacyDisplayMode;

/**
 * A row with one private value: the row's view and the value cell in it.
 */
public class PrivacyValueHolder {
    private final View m_rootView;
    private final PrivacyCell m_cell;

    public PrivacyValueHolder(View rootView, int valueViewId, PrivacyDisplayMode mode) {
        m_rootView = rootView;
        m_cell = new PrivacyCell(rootView, valueViewId, mode);
    }

    public View getRootView() {
        return m_rootView;
    }

    public void setValue(CharSequence value) {
        m_cell.setText(value);
    }
}

package atws.activity.alerts.v2;

import android.view.View;
import android.widget.CompoundButton;

import atws.shared.activity.alerts.AlertView;
import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderEntryViewBuilder;

import resources.ResourceStrings;

/**
 * A yes/no field of the alert editor: a switch (the view of the given id) that reads its title, or
 * else its label. Its value is the switch's state.
 */
public abstract class AlertOrderFieldItem extends OrderEntryFieldBase2 {
    private final CompoundButton m_switch;

    public AlertOrderFieldItem(int labelRes, AlertView provider, int viewId) {
        this(labelRes, provider, viewId, null, null);
    }

    public AlertOrderFieldItem(int labelRes, AlertView provider, int viewId, String title, String subtitle) {
        super(new OrderEntryViewBuilder().activity(provider.getActivity()).container(provider.requireViewById(viewId)));
        m_switch = (CompoundButton) getFieldView();
        m_switch.setText(title != null ? title : ResourceStrings.getString(labelRes));
        if (subtitle != null) {
            m_switch.setContentDescription(subtitle);
        }
        m_switch.setOnCheckedChangeListener((button, checked) -> {
            setRawValue(checked);
            refresh();
        });
    }

    @Override
    public Boolean getCurrentValue() {
        return m_switch.isChecked();
    }

    @Override
    public void onValueSet(Object value) {
        m_switch.setChecked(Boolean.TRUE.equals(value));
    }

    @Override
    public String toText(Object value) {
        return String.valueOf(value);
    }

    @Override
    public Object findValue(String saved) {
        return Boolean.valueOf(saved);
    }
}

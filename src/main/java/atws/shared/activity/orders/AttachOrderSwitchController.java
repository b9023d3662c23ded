/*
 * A switch row whose value is an AttachOrderDisplayStatus. The switch is checked exactly when that
 * status expands the attach order, and contentView is shown or hidden with the row. Subclasses
 * pull the status from an Order in extractStatus, as a String or a status object. Applying an
 * expanding status also expands parentController. The row starts in HIDDEN_CONTROLS.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import orders.AttachOrderDisplayStatus;
import orders.AttachOrderDisplayStatus.Status;
import orders.Order;
import orders.OrderRulesType;

public abstract class AttachOrderSwitchController extends AttachController {
    public final AttachOrderToggleController parentController;
    public final View contentView;
    public final SwitchCompat switchView;
    private boolean m_applyingStatus;

    public AttachOrderSwitchController(View fieldRoot, int switchViewId, View content, AttachOrderToggleController controller, Activity activity, OrderEntryFieldBase2.ValueChangeListener valueChangeListener, DropDownOrderField dropDownOrderField) {
        super(fieldRoot, activity, valueChangeListener, dropDownOrderField);
        this.parentController = controller;
        this.switchView = (SwitchCompat) fieldRoot.findViewById(switchViewId);
        // Edits the status object held as the value in place. It is skipped while applyStatus
        // calls setChecked, so the status just stored is kept.
        this.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!m_applyingStatus) {
                    ((AttachOrderDisplayStatus) getValue()).setStatus(isChecked ? Status.ATTACHED_ORDER : Status.DISPLAYED_CONTROLS);
                }
            }
        });
        // Android toggles the switch before calling the click listener, so the checked listener
        // has already updated the status when the new checked state is reported.
        this.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onValueChanged(AttachOrderSwitchController.this, switchView.isChecked());
            }
        });
        // A tap anywhere on the row behaves like a tap on the switch, including the listener
        // report.
        fieldRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchView.performClick();
            }
        });
        this.contentView = content;
        applyStatus(new AttachOrderDisplayStatus(Status.HIDDEN_CONTROLS, null));
    }

    @Override
    public void applyValue(Object value) {
        super.applyValue(value);
        Object status = extractStatus((Order) value);
        // Values other than a String or a status become null.
        AttachOrderDisplayStatus displayStatus = status instanceof String ? AttachOrderDisplayStatus.fromString((String) status) : status instanceof AttachOrderDisplayStatus ? (AttachOrderDisplayStatus) status : null;
        // A missing status is applied, and so becomes HIDDEN_CONTROLS, only when this control does
        // not allow toggling. Otherwise the current status is kept.
        if (displayStatus != null || !allowsToggle()) {
            applyStatus(displayStatus);
            if (displayStatus != null && displayStatus.status().attachOrderExpanded()) {
                this.parentController.setExpanded(true);
            }
        }
    }

    @Override
    public boolean isSupported(OrderRulesType type) {
        // Not shown for ON_RESUME rules or price-cap changes.
        return (type == OrderRulesType.ON_RESUME || OrderRulesType.priceCapChange(type)) ? false : true;
    }

    public String statusToString(AttachOrderDisplayStatus item) {
        return item.toString();
    }

    @Override
    public AttachOrderDisplayStatus getStatus() {
        return (AttachOrderDisplayStatus) getValue();
    }

    @Override
    public String toText(Object value) {
        return statusToString((AttachOrderDisplayStatus) value);
    }

    public boolean isSwitchChecked() {
        return this.switchView.isChecked();
    }

    /**
     * Stores the status as the value through super.setValue, because this class's own setValue
     * calls back into applyStatus. Null becomes a fresh HIDDEN_CONTROLS status.
     */
    public void applyStatus(AttachOrderDisplayStatus status) {
        if (status == null) {
            status = new AttachOrderDisplayStatus(Status.HIDDEN_CONTROLS, null);
        }
        super.setValue(status);
        m_applyingStatus = true;
        try {
            this.switchView.setChecked(status.status().attachOrderExpanded());
        } finally {
            m_applyingStatus = false;
        }
    }

    /**
     * An ATTACHED_ORDER status is changed in place to HIDDEN_CONTROLS and reapplied, which
     * unchecks the switch without reporting to the listener.
     */
    @Override
    public void onEnabledChanged(boolean isEnabled) {
        super.onEnabledChanged(isEnabled);
        AttachOrderDisplayStatus status = getStatus();
        if (status.status() == Status.ATTACHED_ORDER) {
            status.setStatus(Status.HIDDEN_CONTROLS);
            applyStatus(status);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Shown only while the control is available and the parent toggle is expanded.
        setVisible(isAvailable() && this.parentController.isExpanded());
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        // 0 and 8 are View.VISIBLE and View.GONE, so hidden content takes no space.
        this.contentView.setVisibility(isVisible ? 0 : 8);
    }

    @Override
    public void setValue(Object value) {
        applyStatus((AttachOrderDisplayStatus) value);
    }

    public abstract Object extractStatus(Order order);
}

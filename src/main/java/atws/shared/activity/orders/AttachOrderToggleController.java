/*
 * A clickable header that expands the attach section. It keeps one fixed collapsed status, one
 * fixed expanded status and an expanded flag that picks between them. The header is visible only
 * while collapsed, so expanding hides it. A click applies the expanded status and reports the flag
 * to the listener.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import orders.AttachOrderDisplayStatus;
import orders.AttachOrderDisplayStatus.Status;
import orders.OrderRulesType;

public abstract class AttachOrderToggleController extends AttachController {
    public AttachOrderDisplayStatus collapsedStatus = new AttachOrderDisplayStatus(Status.HIDDEN_CONTROLS, null);
    public boolean expanded;
    public AttachOrderDisplayStatus expandedStatus = new AttachOrderDisplayStatus(Status.DISPLAYED_CONTROLS, null);

    public AttachOrderToggleController(View valueTextView, Activity activity, OrderEntryFieldBase2.ValueChangeListener valueChangeListener, DropDownOrderField dropDownOrderField) {
        super(valueTextView, activity, valueChangeListener, dropDownOrderField);
        valueTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachOrderToggleController.this.toggleExpanded();
            }
        });
    }

    @Override
    public boolean isSupported(OrderRulesType type) {
        return !OrderRulesType.priceCapChange(type);
    }

    /**
     * Always applies expandedStatus, so a click leaves the section expanded and reports true.
     */
    public final void toggleExpanded() {
        applyStatus(this.expandedStatus);
        getListener().onValueChanged(this, this.expanded);
    }

    @Override
    public boolean allowsToggle() {
        return false;
    }

    @Override
    public AttachOrderDisplayStatus getStatus() {
        return this.expanded ? this.expandedStatus : this.collapsedStatus;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    /**
     * HIDDEN_CONTROLS and null collapse the section; every other status expands it.
     */
    public void applyStatus(AttachOrderDisplayStatus status) {
        if (status != null) {
            switch (status.status()) {
                case HIDDEN_CONTROLS:
                    this.expanded = false;
                    break;
                default:
                    this.expanded = true;
                    break;
            }
        } else {
            this.expanded = false;
        }
        setVisible(!this.expanded);
    }

    public void setExpanded(boolean expanded) {
        applyStatus(expanded ? this.expandedStatus : this.collapsedStatus);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        // Enabling collapses and disabling keeps the current state. Visibility follows the
        // resulting state.
        this.expanded = !enabled & this.expanded;
        setVisible(!this.expanded);
    }

    @Override
    public void setValue(Object object) {
        applyStatus((AttachOrderDisplayStatus) object);
    }
}

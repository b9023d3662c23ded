package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

import common.StringUtils;

import orders.AttachOrderDisplayStatus;
import orders.OrderRulesType;

/**
 * A row of the ticket's attach-order section (profit taker, stop loss) in rootView: its value is
 * how the section shows them (AttachOrderDisplayStatus). dropDown is the ticket's order type field.
 */
public class AttachController extends BaseOrderFieldPresenter {
    public final DropDownOrderField dropDown;

    public AttachController(View rootView, Activity activity, ValueChangeListener listener, DropDownOrderField dropDown) {
        super(activity, rootView, View.NO_ID);
        setListener(listener);
        this.dropDown = dropDown;
    }

    public AttachController(View rootView, Activity activity, DropDownOrderField dropDown) {
        this(rootView, activity, ValueChangeListener.NO_OP, dropDown);
    }

    /** The row is offered for rules of this type. */
    public boolean isSupported(OrderRulesType type) {
        return true;
    }

    /** The row is offered for the ticket's current rules. */
    public boolean isAvailable() {
        return isSupported(orderRules != null ? orderRules.getType() : null);
    }

    /** The user may switch the controls back and forth. */
    public boolean allowsToggle() {
        return true;
    }

    public AttachOrderDisplayStatus getStatus() {
        return (AttachOrderDisplayStatus) getValue();
    }

    /** The status carries a text to warn of. */
    public boolean hasWarnings() {
        AttachOrderDisplayStatus status = getStatus();
        return status != null && StringUtils.isNotEmpty(status.getDisplayText());
    }

    /** count attached orders make more than one. */
    public boolean isMultiItem(int count) {
        return count > 1;
    }

    @Override
    public Object findValue(String saved) {
        return AttachOrderDisplayStatus.fromString(saved);
    }
}

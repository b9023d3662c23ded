package atws.shared.activity.orders;

import android.os.Parcelable;

import control.EventContractData;

/**
 * What an order ticket keeps of its form across a restart (under "atws.act.order.edit_state"):
 * which rows the user had changed, the side and the event side that were chosen.
 */
public interface OrderEditState extends Parcelable {
    /** One flag per row of the ticket's form, in row order; null when none are kept. */
    boolean[] getEnabledFlags();

    void setEnabledFlags(boolean[] flags);

    /** The chosen side's code, or '\0' when none was chosen. */
    char getSideChar();

    /** The chosen side of an event contract, or null. */
    EventContractData.Side getEventSide();
}

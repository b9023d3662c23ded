/*
 * Parcelable order data that adds three things to OrderDataParcelable: a sendable flag, an array
 * of per-row enabled flags and a status-mode flag. It also serves as an OrderEditState.
 * writeToParcel appends the three values after the superclass data, and the Parcel constructor
 * reads them back in the same order after super(in), so the two must always change together.
 * setEditorState merges another parcel's field map into this one.
 */
package app.orderentry.impact;

import android.os.Parcel;
import android.os.Parcelable;

import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.activity.orders.OrderEditState;

import control.EventContractData;

/**
 * Adds a sendable flag to the parcelled order data; new instances start as sendable. As the impact
 * ticket's edit state it also keeps the changed rows and the status mode (the side is the launch's).
 */
public class ParcelableOrder extends OrderDataParcelable implements OrderEditState {

    /**
     * Android uses this creator to rebuild instances from a Parcel; it goes through the Parcel
     * constructor below.
     */
    public static final Parcelable.Creator<ParcelableOrder> CREATOR = new Parcelable.Creator<ParcelableOrder>() {
        @Override
        public ParcelableOrder createFromParcel(Parcel in) {
            return new ParcelableOrder(in);
        }

        @Override
        public ParcelableOrder[] newArray(int size) {
            return new ParcelableOrder[size];
        }
    };

    public boolean sendable = true;
    /**
     * May be null: Parcel.writeBooleanArray records a null array, and createBooleanArray returns
     * null for it on reading.
     */
    public boolean[] enabledFlags;
    public boolean orderStatusMode;

    @Override
    public boolean[] getEnabledFlags() {
        return enabledFlags;
    }

    @Override
    public void setEnabledFlags(boolean[] flags) {
        enabledFlags = flags;
    }

    @Override
    public char getSideChar() {
        // No side is held in this state, so this is always the null character and getEventSide is
        // always null.
        return '\0';
    }

    @Override
    public EventContractData.Side getEventSide() {
        return null;
    }

    /** The ticket's saved values (its holder's createParcelable(SAVE_STATE)) become this state's order data. */
    public void setEditorState(OrderDataParcelable data) {
        if (data != null) {
            // Keys present in both maps take the incoming value, and keys only present here are
            // kept. A null argument leaves the fields unchanged.
            fields.putAll(data.fields);
        }
    }

    public void setOrderStatusMode(boolean statusMode) {
        orderStatusMode = statusMode;
    }

    public boolean isOrderStatusMode() {
        return orderStatusMode;
    }

    public void setSendable(boolean isSendable) {
        sendable = isSendable;
    }

    public boolean isSendable() {
        return sendable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Booleans are written as ints through toInt and read back with readBoolean. The order
        // sendable, enabledFlags, orderStatusMode must match the constructor.
        dest.writeInt(OrderDataParcelable.toInt(sendable));
        dest.writeBooleanArray(enabledFlags);
        dest.writeInt(OrderDataParcelable.toInt(orderStatusMode));
    }

    public ParcelableOrder(Parcel in) {
        super(in);
        sendable = OrderDataParcelable.readBoolean(in);
        enabledFlags = in.createBooleanArray();
        orderStatusMode = OrderDataParcelable.readBoolean(in);
    }

    public ParcelableOrder() {
    }
}

package app.orderentry.impact;

import android.os.Parcel;
import android.os.Parcelable;

import atws.shared.activity.orders.OrderDataParcelable;

/**
 * Adds a sendable flag to the parcelled order data; new instances start as sendable.
 */
public class ParcelableOrder extends OrderDataParcelable {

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
        // Written after the parent's fields, so the Parcel constructor must read it in the same
        // place, right after super(in).
        dest.writeInt(OrderDataParcelable.toInt(sendable));
    }

    public ParcelableOrder(Parcel in) {
        super(in);
        sendable = OrderDataParcelable.readBoolean(in);
    }

    public ParcelableOrder() {
    }
}

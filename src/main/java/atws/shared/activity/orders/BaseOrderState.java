package atws.shared.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The base of the order state a screen keeps across its recreation (a Parcelable): subclasses
 * write their fields after the base's, flags as ints (toInt) read back with readBoolean.
 */
public abstract class BaseOrderState implements Parcelable {

    protected BaseOrderState() {
    }

    /** The base keeps no fields of its own, so nothing is read here. */
    protected BaseOrderState(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static boolean readBoolean(Parcel in) {
        return in.readInt() != 0;
    }

    public static int toInt(boolean value) {
        return value ? 1 : 0;
    }
}

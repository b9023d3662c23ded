package orders;

import android.os.Parcel;
import android.os.Parcelable;

/** The rules of a contract as they travel in an intent: the rules' JSON text and its version. */
public class OrderRulesResult implements Parcelable {
    public static final Creator<OrderRulesResult> CREATOR = new Creator<OrderRulesResult>() {
        @Override
        public OrderRulesResult createFromParcel(Parcel in) {
            return new OrderRulesResult(in.readString(), in.readString());
        }

        @Override
        public OrderRulesResult[] newArray(int size) {
            return new OrderRulesResult[size];
        }
    };

    public final String data;
    public final String version;

    public OrderRulesResult(String data, String version) {
        this.data = data;
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(version);
    }
}

package probability;

import android.os.Parcel;
import android.os.Parcelable;

/** How likely (0..1) a contract's price is to reach a price before a deadline. */
public class PriceProbability implements Parcelable {
    public static final Creator<PriceProbability> CREATOR = new Creator<PriceProbability>() {
        @Override
        public PriceProbability createFromParcel(Parcel in) {
            return new PriceProbability(in.readDouble(), in.readDouble());
        }

        @Override
        public PriceProbability[] newArray(int size) {
            return new PriceProbability[size];
        }
    };

    public final double price;
    public final double probability;

    public PriceProbability(double price, double probability) {
        this.price = price;
        this.probability = probability;
    }

    /** The probability as a whole percent ("45%"), as the exit strategy's price row shows it. */
    public String getLabel() {
        return Math.round(probability * 100) + "%";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(price);
        dest.writeDouble(probability);
    }
}

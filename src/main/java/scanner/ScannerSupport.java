package scanner;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** The scanner editors' shared parts. */
public class ScannerSupport {

    /**
     * What a scanner editor hands back in its result intent (under PARCEL_KEY): the scanner's name,
     * its location and its filters, each filter's name a key of the bundle with its value.
     */
    public static class ScannerCriteria implements Parcelable {
        public static final String PARCEL_KEY = "scanner.ScannerSupport.ScannerCriteria";

        private final String m_scannerName;
        private final String m_location;
        private final Bundle m_filters;

        public ScannerCriteria(String scannerName, String location, Bundle filters) {
            m_scannerName = scannerName;
            m_location = location;
            m_filters = filters != null ? filters : new Bundle();
        }

        public String getScannerName() {
            return m_scannerName;
        }

        public String getLocation() {
            return m_location;
        }

        public Bundle getFilters() {
            return m_filters;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(m_scannerName);
            dest.writeString(m_location);
            dest.writeBundle(m_filters);
        }

        public static final Creator<ScannerCriteria> CREATOR = new Creator<ScannerCriteria>() {
            @Override
            public ScannerCriteria createFromParcel(Parcel in) {
                return new ScannerCriteria(in.readString(), in.readString(), in.readBundle(ScannerCriteria.class.getClassLoader()));
            }

            @Override
            public ScannerCriteria[] newArray(int size) {
                return new ScannerCriteria[size];
            }
        };
    }
}

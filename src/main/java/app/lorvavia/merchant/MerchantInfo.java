package app.lorvavia.merchant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A merchant that a pre-authorization may be made for: its reference, the name shown, whether the
 * name is the user's alias for it, and until when a pre-authorization for it holds.
 */
public class MerchantInfo implements Parcelable {

    private final String m_reference;
    private final String m_displayName;
    private final boolean m_aliased;
    private final String m_expiration;

    public MerchantInfo(String reference, String displayName, boolean aliased, String expiration) {
        m_reference = reference;
        m_displayName = displayName;
        m_aliased = aliased;
        m_expiration = expiration;
    }

    protected MerchantInfo(Parcel in) {
        m_reference = in.readString();
        m_displayName = in.readString();
        m_aliased = in.readByte() != 0;
        m_expiration = in.readString();
    }

    public String getReference() {
        return m_reference;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public boolean isAliased() {
        return m_aliased;
    }

    public String getExpiration() {
        return m_expiration;
    }

    @Override
    public String toString() {
        return m_displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(m_reference);
        out.writeString(m_displayName);
        out.writeByte((byte) (m_aliased ? 1 : 0));
        out.writeString(m_expiration);
    }

    public static final Creator<MerchantInfo> CREATOR = new Creator<MerchantInfo>() {
        @Override
        public MerchantInfo createFromParcel(Parcel in) {
            return new MerchantInfo(in);
        }

        @Override
        public MerchantInfo[] newArray(int size) {
            return new MerchantInfo[size];
        }
    };
}

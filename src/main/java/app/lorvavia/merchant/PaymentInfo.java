package app.lorvavia.merchant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment to pre-authorize on a card: the merchant's reference, the account it is charged to,
 * the amount and its currency.
 */
public class PaymentInfo implements Parcelable {

    private final String m_reference;
    private final String m_accountId;
    private final int m_amount;
    private final String m_currency;

    public PaymentInfo(String reference, String accountId, int amount, String currency) {
        m_reference = reference;
        m_accountId = accountId;
        m_amount = amount;
        m_currency = currency;
    }

    protected PaymentInfo(Parcel in) {
        m_reference = in.readString();
        m_accountId = in.readString();
        m_amount = in.readInt();
        m_currency = in.readString();
    }

    public String getReference() {
        return m_reference;
    }

    public String getAccountId() {
        return m_accountId;
    }

    public int getAmount() {
        return m_amount;
    }

    public String getCurrency() {
        return m_currency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(m_reference);
        out.writeString(m_accountId);
        out.writeInt(m_amount);
        out.writeString(m_currency);
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };
}

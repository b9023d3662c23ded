package app.lorvavia.merchant;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A debit card of the user as the authenticator's card service lists it: its id, the title shown,
 * whether it is the one chosen, whether spending on it is stopped (disabled), and the amount
 * that may still be spent.
 */
public class Card implements Parcelable {

    private final String m_cardId;
    private final String m_title;
    private final String m_amountText;
    private boolean m_selected;
    private boolean m_disabled;

    public Card(String cardId, String title, String amountText) {
        m_cardId = cardId;
        m_title = title;
        m_amountText = amountText;
    }

    protected Card(Parcel in) {
        m_cardId = in.readString();
        m_title = in.readString();
        m_amountText = in.readString();
        m_selected = in.readByte() != 0;
        m_disabled = in.readByte() != 0;
    }

    public String getCardId() {
        return m_cardId;
    }

    public String getTitle() {
        return m_title;
    }

    public CharSequence getAmountText() {
        return m_amountText;
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean selected) {
        m_selected = selected;
    }

    /** Spending is stopped: the user disabled the card, or its limit is reached. */
    public boolean isSpendLimitReached() {
        return m_disabled;
    }

    /** The card's new state after a disable or enable (DisableCardAction). */
    public void setStatus(boolean disabled) {
        m_disabled = disabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(m_cardId);
        out.writeString(m_title);
        out.writeString(m_amountText);
        out.writeByte((byte) (m_selected ? 1 : 0));
        out.writeByte((byte) (m_disabled ? 1 : 0));
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}

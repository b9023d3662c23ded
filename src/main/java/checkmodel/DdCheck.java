package checkmodel;

import android.os.Parcel;

import java.util.Locale;

import checkmodel.GetCheckByIdAction.CheckData;

import ddmodel.DdAccount;
import ddmodel.DdGroupItem;
import ddmodel.DdRequest;

/**
 * A deposited check of an account, in the list and on its details page. It is loaded (update)
 * when it is fetched by its id with its images.
 */
public class DdCheck extends DdGroupItem {

    private final DdAccount m_account;
    private CheckData m_data;
    private boolean m_loaded;
    private boolean m_updating;

    public DdCheck(DdAccount account, CheckData data) {
        super(TYPE_CHECK, data.description, amount(data), data.status);
        m_account = account;
        m_data = data;
    }

    public long getId() {
        return m_data.id;
    }

    public DdAccount getAccount() {
        return m_account;
    }

    /** Whether it was fetched by its id (its details and images are there). */
    public boolean isLoaded() {
        return m_loaded;
    }

    public void update(CheckData data) {
        m_data = data;
        m_loaded = true;
        m_updating = false;
    }

    public void setUpdating(boolean updating) {
        m_updating = updating;
    }

    /** Waiting: the service has not decided on it, or it is being fetched. */
    public boolean isPending() {
        return m_updating || m_data.state == CheckData.STATE_PENDING;
    }

    public long getNumber() {
        return m_data.number;
    }

    public String getSubtitle() {
        return m_data.subtitle;
    }

    public String getDescription() {
        return m_data.description;
    }

    public String getStatusText() {
        return m_data.status;
    }

    /** Why it was rejected or held, or null. */
    public CharSequence getOptionalText() {
        return m_data.note;
    }

    /** The amount: in accentColor once accepted, else in color. */
    public CharSequence getAmountText(int color, int accentColor) {
        return colored(amount(m_data), color, accentColor);
    }

    /** In the list: its state. */
    @Override
    public CharSequence getDetailText(int accentColor, int color) {
        return colored(m_data.status, color, accentColor);
    }

    public CharSequence getBalanceText(int color, int accentColor) {
        return colored(String.format(Locale.US, "%,.2f", m_data.balance), color, accentColor);
    }

    private CharSequence colored(String text, int color, int accentColor) {
        return DdRequest.colored(text, m_data.state == CheckData.STATE_ACCEPTED ? accentColor : color, false);
    }

    private static String amount(CheckData data) {
        return String.format(Locale.US, "%,.2f", data.amount) + (data.currency != null ? " " + data.currency : "");
    }

    /** Written without its account: the account that reads it back (DdAccount) is its account. */
    public void writeToParcel(Parcel out) {
        out.writeLong(m_data.id);
        out.writeLong(m_data.number);
        out.writeDouble(m_data.amount);
        out.writeString(m_data.currency);
        out.writeDouble(m_data.balance);
        out.writeInt(m_data.state);
        out.writeString(m_data.status);
        out.writeString(m_data.description);
        out.writeString(m_data.subtitle);
        out.writeString(m_data.note);
        out.writeByte((byte) (m_loaded ? 1 : 0));
    }

    public static DdCheck readFromParcel(Parcel in, DdAccount account) {
        DdCheck check = new DdCheck(account, new CheckData(in.readLong(), in.readLong(), in.readDouble(), in.readString(),
                in.readDouble(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readString()));
        check.m_loaded = in.readByte() != 0;
        return check;
    }
}

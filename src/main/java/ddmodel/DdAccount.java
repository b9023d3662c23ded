package ddmodel;

import android.os.Parcel;
import android.os.Parcelable;

import checkmodel.DdCheck;

/**
 * An account in the direct debit and check lists (its heading row), with its direct debit
 * requests and deposited checks. Enabled: the account may take part; checked: direct debit is
 * turned on for it (the configuration page's switch).
 */
public class DdAccount extends DdListItem implements Parcelable {

    private final String m_id;
    private final String m_name;
    private final boolean m_enabled;
    private final boolean m_checked;
    private final String m_infoText;
    private final DdRequest[] m_requests;
    private DdCheck[] m_checks;

    public DdAccount(String id, String name, boolean enabled, boolean checked, String infoText, DdRequest[] requests) {
        super(TYPE_HEADER);
        m_id = id;
        m_name = name;
        m_enabled = enabled;
        m_checked = checked;
        m_infoText = infoText;
        m_requests = requests != null ? requests : new DdRequest[0];
        m_checks = new DdCheck[0];
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    /** The name the pages show for it: its name, or its id when it has none. */
    public String getDisplayName() {
        return m_name != null ? m_name : m_id;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public boolean isChecked() {
        return m_checked;
    }

    /** What the check deposit page tells about depositing to this account. */
    public String getInfoText() {
        return m_infoText;
    }

    public DdRequest[] getRequests() {
        return m_requests;
    }

    public DdCheck[] getChecks() {
        return m_checks;
    }

    public void setChecks(DdCheck[] checks) {
        m_checks = checks != null ? checks : new DdCheck[0];
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(m_id);
        out.writeString(m_name);
        out.writeByte((byte) (m_enabled ? 1 : 0));
        out.writeByte((byte) (m_checked ? 1 : 0));
        out.writeString(m_infoText);
        out.writeTypedArray(m_requests, flags);
        out.writeInt(m_checks.length);
        for (DdCheck check : m_checks) {
            check.writeToParcel(out);
        }
    }

    public static final Creator<DdAccount> CREATOR = new Creator<DdAccount>() {
        @Override
        public DdAccount createFromParcel(Parcel in) {
            DdAccount account = new DdAccount(in.readString(), in.readString(), in.readByte() != 0, in.readByte() != 0,
                    in.readString(), in.createTypedArray(DdRequest.CREATOR));
            DdCheck[] checks = new DdCheck[in.readInt()];
            for (int i = 0; i < checks.length; i++) {
                checks[i] = DdCheck.readFromParcel(in, account);
            }
            account.setChecks(checks);
            return account;
        }

        @Override
        public DdAccount[] newArray(int size) {
            return new DdAccount[size];
        }
    };
}

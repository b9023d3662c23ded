package ddmodel;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.Locale;

import ddmodel.GetRequestByIdAction.RequestData;

/**
 * A direct debit request in the list and on its authorization page. It is refreshed in place
 * (update) when the request is fetched again; parceled with its account (DdAccount).
 */
public class DdRequest extends DdGroupItem implements Parcelable {

    private RequestData m_info;
    private boolean m_updating;
    private String m_selectionDetails;

    public DdRequest(RequestData info) {
        super(TYPE_REQUEST, info.title, null, info.description);
        m_info = info;
    }

    public long getId() {
        return m_info.id;
    }

    public RequestData getInfo() {
        return m_info;
    }

    /** The request's newer data, as fetched by its id. */
    public void update(RequestData info) {
        m_info = info;
        m_updating = false;
    }

    public void setUpdating(boolean updating) {
        m_updating = updating;
    }


    /** What the link that opened this request tells about it (AppUtils.RequestSelection). */
    public void setSelectionDetails(String selectionDetails) {
        m_selectionDetails = selectionDetails;
    }

    public String[] getAccounts() {
        return m_info.accounts;
    }

    /** The requests that come with this one. */
    public DdRequest[] getRequests() {
        DdRequest[] result = new DdRequest[m_info.requests.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new DdRequest(m_info.requests[i]);
        }
        return result;
    }

    /** No request to decide on: no amount and no requests with it. */
    public boolean isEmpty() {
        return m_info.amount == 0 && m_info.requests.length == 0;
    }

    public boolean canAccept() {
        return m_info.state != RequestData.STATE_AUTHORIZED;
    }

    public boolean canReject() {
        return m_info.state != RequestData.STATE_DECLINED;
    }

    public long getDate() {
        return m_info.date;
    }

    public CharSequence getHeaderText(int authorizedColor, int declinedColor) {
        CharSequence title = m_selectionDetails != null ? m_info.title + "\n" + m_selectionDetails : m_info.title;
        return colored(title, stateColor(authorizedColor, declinedColor), true);
    }

    public CharSequence getDescriptionText(int declinedColor) {
        return colored(m_info.description, m_info.state == RequestData.STATE_DECLINED ? declinedColor : 0, false);
    }

    /** The amount taken from the account, in debitColor (declinedColor once declined). */
    public CharSequence getAmountText(int debitColor, int declinedColor) {
        String amount = String.format(Locale.US, "%,.2f", m_info.amount) + (m_info.currency != null ? " " + m_info.currency : "");
        return colored(amount, m_info.state == RequestData.STATE_DECLINED ? declinedColor : debitColor, true);
    }

    public String getStatusText() {
        return m_info.status;
    }

    /** In the list: who asks, how much, and its state. */
    @Override
    public CharSequence getLabel(int color) {
        return colored(m_info.title, color, true);
    }

    @Override
    public CharSequence getValueText(int color, int secondaryColor) {
        return getAmountText(color, secondaryColor);
    }

    @Override
    public CharSequence getDetailText(int accentColor, int color) {
        return colored(m_info.status, m_info.state == RequestData.STATE_AUTHORIZED ? accentColor : color, false);
    }

    private int stateColor(int authorizedColor, int declinedColor) {
        switch (m_info.state) {
            case RequestData.STATE_AUTHORIZED:
                return authorizedColor;
            case RequestData.STATE_DECLINED:
                return declinedColor;
            default:
                return 0;
        }
    }

    /** text in color (0: the view's own), bold when asked. */
    public static CharSequence colored(CharSequence text, int color, boolean bold) {
        if (text == null) {
            return null;
        }
        SpannableString s = new SpannableString(text);
        if (color != 0) {
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (bold) {
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        writeData(out, m_info);
        out.writeString(m_selectionDetails);
    }

    private static void writeData(Parcel out, RequestData d) {
        out.writeLong(d.id);
        out.writeString(d.title);
        out.writeString(d.description);
        out.writeDouble(d.amount);
        out.writeString(d.currency);
        out.writeLong(d.date);
        out.writeInt(d.state);
        out.writeString(d.status);
        out.writeStringArray(d.accounts);
        out.writeInt(d.requests.length);
        for (RequestData r : d.requests) {
            writeData(out, r);
        }
    }

    private static RequestData readData(Parcel in) {
        long id = in.readLong();
        String title = in.readString();
        String description = in.readString();
        double amount = in.readDouble();
        String currency = in.readString();
        long date = in.readLong();
        int state = in.readInt();
        String status = in.readString();
        String[] accounts = in.createStringArray();
        RequestData[] requests = new RequestData[in.readInt()];
        for (int i = 0; i < requests.length; i++) {
            requests[i] = readData(in);
        }
        return new RequestData(id, title, description, amount, currency, date, state, status, accounts, requests);
    }

    public static final Creator<DdRequest> CREATOR = new Creator<DdRequest>() {
        @Override
        public DdRequest createFromParcel(Parcel in) {
            DdRequest r = new DdRequest(readData(in));
            r.m_selectionDetails = in.readString();
            return r;
        }

        @Override
        public DdRequest[] newArray(int size) {
            return new DdRequest[size];
        }
    };
}

package atws.shared.activity.base;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import fields.ChooserHolder;
import fields.FieldDefs;
import marketdata.MarketDataMessage;

/**
 * The market data availability notices that a quotes page got, one text per notice code (a later
 * notice of a code replaces the earlier one). While locked, notices are not collected. The page keeps
 * it across restarts (Parcelable) and shows it in the dialog of createDialog.
 */
public class MarketDataAvailability implements Parcelable {

    private final Map<String, String> m_messages = new LinkedHashMap<>();
    private boolean m_locked;

    public MarketDataAvailability() {
    }

    private MarketDataAvailability(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            m_messages.put(in.readString(), in.readString());
        }
        m_locked = in.readInt() != 0;
    }

    /** Keeps the text of the notice under its code (the error text, else the status, else the description). */
    public void update(String messageCode, MarketDataMessage message) {
        if (m_locked) {
            return;
        }
        String text = null;
        if (message != null) {
            for (FieldDefs.ColumnKey key : new FieldDefs.ColumnKey[]{FieldDefs.ERROR_TEXT, FieldDefs.STATUS_MESSAGE, FieldDefs.DESCRIPTION}) {
                ChooserHolder field = message.getField(key);
                if (field != null && field.getValue() != null && !field.getValue().isEmpty()) {
                    text = field.getValue();
                    break;
                }
            }
        }
        m_messages.put(messageCode, text != null ? text : messageCode);
    }

    /** The texts of the notices, one a line, in the order they first came. */
    public CharSequence getDialogMessage() {
        return String.join("\n", m_messages.values());
    }

    public void reset() {
        m_messages.clear();
    }

    public void setLocked(boolean locked) {
        m_locked = locked;
    }

    public boolean isLocked() {
        return m_locked;
    }

    /** The dialog that shows the page's notices; closing it dismisses them through the page. */
    public static AlertDialog createDialog(Activity activity, SharedFragmentCallbacks callbacks) {
        return new AlertDialog.Builder(activity)
                .setMessage(callbacks.getDialogText())
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callbacks.dismissDialog())
                .setOnCancelListener(dialog -> callbacks.dismissDialog())
                .create();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_messages.size());
        for (Map.Entry<String, String> e : m_messages.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
        dest.writeInt(m_locked ? 1 : 0);
    }

    public static final Creator<MarketDataAvailability> CREATOR = new Creator<MarketDataAvailability>() {
        @Override
        public MarketDataAvailability createFromParcel(Parcel in) {
            return new MarketDataAvailability(in);
        }

        @Override
        public MarketDataAvailability[] newArray(int size) {
            return new MarketDataAvailability[size];
        }
    };
}

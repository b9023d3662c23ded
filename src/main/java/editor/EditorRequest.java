package editor;

import android.os.Parcel;
import android.os.Parcelable;

import atws.shared.activity.orders.oe2.Oe2EditorType;

/**
 * What an order ticket's editor sheet opens on: the field (editor type) to edit first. It goes
 * into the sheet's arguments, so the sheet opens on it again after it is recreated.
 */
public class EditorRequest implements Parcelable {
    private final Oe2EditorType m_editorType;

    public EditorRequest(Oe2EditorType editorType) {
        m_editorType = editorType;
    }

    public Oe2EditorType getEditorType() {
        return m_editorType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_editorType != null ? m_editorType.name() : null);
    }

    public static final Creator<EditorRequest> CREATOR = new Creator<EditorRequest>() {
        @Override
        public EditorRequest createFromParcel(Parcel in) {
            String type = in.readString();
            return new EditorRequest(type != null ? Oe2EditorType.valueOf(type) : null);
        }

        @Override
        public EditorRequest[] newArray(int size) {
            return new EditorRequest[size];
        }
    };
}

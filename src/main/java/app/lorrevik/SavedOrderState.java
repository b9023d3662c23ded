/*
 * Holds order-screen flags and a comment on top of the base order state and carries them through
 * an Android Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, after the base class's own data, so a new field must be added to both at the same
 * position. Modify and cancel start allowed; every other flag starts false and the comment starts
 * null.
 */
package app.lorrevik;

import android.os.Parcel;
import android.os.Parcelable;

import atws.shared.activity.orders.BaseOrderState;

import common.StringUtils;

public class SavedOrderState extends BaseOrderState {

    /**
     * True here only for new instances; the Parcel constructor overwrites it with the stored
     * value.
     */
    public boolean allowModify = true;
    public boolean allowCancel = true;
    public boolean hasAttachBracket;
    public boolean useSmartRouting;
    public boolean hasStop;
    public boolean hasTrail;
    public boolean adjustAllowed;
    public boolean outsideRth;
    public boolean transmit;
    public boolean confirmed;
    public boolean reviewed;
    public boolean rememberChoice;
    /**
     * Null and empty are treated alike: both are parceled as an empty string and restored as null.
     */
    public String comment;

    public SavedOrderState() {
        // empty
    }

    public void setAdjustAllowed(boolean adjustAllowed) {
        this.adjustAllowed = adjustAllowed;
    }

    public boolean getAdjustAllowed() {
        return adjustAllowed;
    }

    public void setAllowModify(boolean modifyAllowed) {
        this.allowModify = modifyAllowed;
    }

    public boolean getAllowModify() {
        return allowModify;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setHasAttachBracket(boolean hasAttachBracket) {
        this.hasAttachBracket = hasAttachBracket;
    }

    public boolean getHasAttachBracket() {
        return hasAttachBracket;
    }

    public void setOutsideRth(boolean outsideRth) {
        this.outsideRth = outsideRth;
    }

    public boolean getOutsideRth() {
        return outsideRth;
    }

    public void setAllowCancel(boolean cancelAllowed) {
        allowCancel = cancelAllowed;
    }

    public boolean getAllowCancel() {
        return allowCancel;
    }

    @Override
    public int describeContents() {
        // Zero tells the framework the parcel holds no special objects such as file descriptors.
        return 0;
    }

    public void setHasTrail(boolean hasTrail) {
        this.hasTrail = hasTrail;
    }

    public boolean getHasTrail() {
        return hasTrail;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public boolean getReviewed() {
        return reviewed;
    }

    public void setUseSmartRouting(boolean useSmartRouting) {
        this.useSmartRouting = useSmartRouting;
    }

    public boolean getUseSmartRouting() {
        return useSmartRouting;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setHasStop(boolean hasStop) {
        this.hasStop = hasStop;
    }

    public boolean getHasStop() {
        return hasStop;
    }

    public void setRememberChoice(boolean rememberChoice) {
        this.rememberChoice = rememberChoice;
    }

    public boolean getRememberChoice() {
        return rememberChoice;
    }

    public SavedOrderState(Parcel in) {
        // The base state is read first, matching super.writeToParcel, then eight flags, the
        // comment and four more flags.
        super(in);
        // Each flag travels as an int, written with toInt and read back with readBoolean.
        allowModify = readBoolean(in);
        hasAttachBracket = readBoolean(in);
        useSmartRouting = readBoolean(in);
        hasStop = readBoolean(in);
        hasTrail = readBoolean(in);
        adjustAllowed = readBoolean(in);
        outsideRth = readBoolean(in);
        transmit = readBoolean(in);

        String tmpComment = in.readString();
        // An empty string read back becomes null, so a comment that was null or empty comes back
        // as null.
        comment = StringUtils.isEmpty(tmpComment) ? null : tmpComment;
        confirmed = readBoolean(in);
        allowCancel = readBoolean(in);
        rememberChoice = readBoolean(in);
        reviewed = readBoolean(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(toInt(allowModify));
        dest.writeInt(toInt(hasAttachBracket));
        dest.writeInt(toInt(useSmartRouting));
        dest.writeInt(toInt(hasStop));
        dest.writeInt(toInt(hasTrail));
        dest.writeInt(toInt(adjustAllowed));
        dest.writeInt(toInt(outsideRth));
        dest.writeInt(toInt(transmit));
        // A null or empty comment is written as an empty string, because the reader turns that
        // back into null.
        dest.writeString(StringUtils.isNotEmpty(comment) ? comment : "");
        dest.writeInt(toInt(confirmed));
        dest.writeInt(toInt(allowCancel));
        dest.writeInt(toInt(rememberChoice));
        dest.writeInt(toInt(reviewed));
    }

    /**
     * Android uses this creator to rebuild instances and arrays when unparceling; it is required
     * because the class is Parcelable.
     */
    public static final Parcelable.Creator<SavedOrderState> CREATOR = new Parcelable.Creator<SavedOrderState>() {
        @Override
        public SavedOrderState createFromParcel(Parcel in) {
            return new SavedOrderState(in);
        }

        @Override
        public SavedOrderState[] newArray(int size) {
            return new SavedOrderState[size];
        }
    };
}

package screenercriteria

import android.os.Parcel
import android.os.Parcelable
import atws.activity.screenersv2.criteria.SavedFilterState

/** The criteria a criteria screen starts with selected (a saved screener's, or those kept across re-creation). */
data class InitialSelectionParams(val items: List<SavedFilterState>) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(items)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InitialSelectionParams> = object : Parcelable.Creator<InitialSelectionParams> {
            override fun createFromParcel(parcel: Parcel) =
                InitialSelectionParams(parcel.createTypedArrayList(SavedFilterState.CREATOR).orEmpty())

            override fun newArray(size: Int) = arrayOfNulls<InitialSelectionParams>(size)
        }
    }
}

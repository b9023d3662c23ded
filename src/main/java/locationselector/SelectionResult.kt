package locationselector

import android.os.Parcel
import android.os.Parcelable

/** What the location picker hands back: the codes of the locations picked (empty: none picked). */
class SelectionResult(val locationCodes: List<String>) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(locationCodes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SelectionResult> = object : Parcelable.Creator<SelectionResult> {
            override fun createFromParcel(source: Parcel): SelectionResult = SelectionResult(source.createStringArrayList().orEmpty())

            override fun newArray(size: Int): Array<SelectionResult?> = arrayOfNulls(size)
        }
    }
}

/*
 * A code and value pair that Gson maps by the names code and value and that Android can pass
 * between components as a Parcelable.
 */
package atws.activity.screenersv2.list.subscriptionlogic

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Filter (
    @SerializedName("code")
    val code: String,
    @SerializedName("value")
    val value: String,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Fields are written in the order FilterCreator reads them back; a null string read from the
     * parcel throws at the non-null assertion.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeString(value)
    }

    class FilterCreator : Parcelable.Creator<Filter> {
        override fun createFromParcel(parcel: Parcel) = Filter(
            code = parcel.readString()!!,
            value = parcel.readString()!!,
        )

        override fun newArray(size: Int) = arrayOfNulls<Filter>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Filter> = FilterCreator()
    }
}

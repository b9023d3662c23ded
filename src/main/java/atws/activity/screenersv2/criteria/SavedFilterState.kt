package atws.activity.screenersv2.criteria

import android.os.Parcel
import android.os.Parcelable
import screenerpanel.ScreenerFilterDescriptor

/**
 * A criterion of a saved screener as the criteria screens start from it: its filter id, the
 * filter's chosen values (code to value), and the factor paired with it, with its weight count
 * (both null for a criterion without a factor).
 */
data class SavedFilterState(
    val filterId: String,
    val values: Map<String, String>,
    val factorId: String?,
    val factorWeight: Int?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filterId)
        dest.writeInt(values.size)
        values.forEach { (code, value) ->
            dest.writeString(code)
            dest.writeString(value)
        }
        dest.writeString(factorId)
        dest.writeValue(factorWeight)
    }

    companion object {
        /** The criterion a selected filter saves: its values and its factor with the factor's weight. */
        fun from(descriptor: ScreenerFilterDescriptor) =
            SavedFilterState(descriptor.filterId, descriptor.filterValues, descriptor.factorId, descriptor.valueWeight)

        @JvmField
        val CREATOR: Parcelable.Creator<SavedFilterState> = object : Parcelable.Creator<SavedFilterState> {
            override fun createFromParcel(parcel: Parcel): SavedFilterState {
                val filterId = parcel.readString()!!
                val values = LinkedHashMap<String, String>()
                repeat(parcel.readInt()) { values[parcel.readString()!!] = parcel.readString()!! }
                return SavedFilterState(filterId, values, parcel.readString(), parcel.readValue(Int::class.java.classLoader) as Int?)
            }

            override fun newArray(size: Int) = arrayOfNulls<SavedFilterState>(size)
        }
    }
}

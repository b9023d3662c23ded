package modifyscreener

import android.os.Parcel
import android.os.Parcelable
import atws.activity.screenersv2.list.subscriptionlogic.Filter
import screenercriteria.InitialSelectionParams

/**
 * What the modify-screener screen opens on: the saved screener's id, the criteria it starts with
 * selected, and the screener's filters that no criterion shows (kept as they are when it is saved).
 */
data class ImpactParams(
    val screenerId: String,
    val initialSelectionParams: InitialSelectionParams,
    val nonDisplayableFilters: List<Filter>
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(screenerId)
        initialSelectionParams.writeToParcel(dest, flags)
        dest.writeTypedList(nonDisplayableFilters)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImpactParams> = object : Parcelable.Creator<ImpactParams> {
            override fun createFromParcel(parcel: Parcel) = ImpactParams(
                parcel.readString()!!,
                InitialSelectionParams.CREATOR.createFromParcel(parcel),
                parcel.createTypedArrayList(Filter.CREATOR).orEmpty()
            )

            override fun newArray(size: Int) = arrayOfNulls<ImpactParams>(size)
        }
    }
}

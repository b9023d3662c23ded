package locationselector

import android.os.Parcel
import android.os.Parcelable

/**
 * What the screener's location picker opens with: the locations picked so far (their codes) and the
 * key of the metadata whose locations it offers (the asset class's product type).
 */
class ScreenerLocationParams(
    private val selectedLocations: List<String>,
    private val metadataKey: String,
) : Parcelable {

    fun selectedLocations(): List<String> = selectedLocations

    fun metadataKey(): String = metadataKey

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(selectedLocations)
        dest.writeString(metadataKey)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScreenerLocationParams> = object : Parcelable.Creator<ScreenerLocationParams> {
            override fun createFromParcel(source: Parcel): ScreenerLocationParams =
                ScreenerLocationParams(source.createStringArrayList().orEmpty(), source.readString().orEmpty())

            override fun newArray(size: Int): Array<ScreenerLocationParams?> = arrayOfNulls(size)
        }
    }
}

package screenerpanel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A criterion chosen on the criteria screen: its filter id and title, the factor it ranks by with
 * its signed weight (null without one), the web column ids of the filter's values, and the
 * filter's values (code to value; empty when only its factor counts).
 */
@Parcelize
data class ScreenerFilterDescriptor(
    val filterId: String,
    val title: String,
    val factorId: String?,
    val valueWeight: Int?,
    val valueSet: Set<String>,
    val filterValues: Map<String, String>
) : Parcelable

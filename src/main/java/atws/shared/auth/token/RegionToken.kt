package atws.shared.auth.token

import atws.shared.persistent.PersistentSettings
import regions.RegionName
import java.util.Locale

/**
 * A region of the partner's build, by its id: the region a login token names, or the one the user
 * picked on the login screen (kept in the settings as the partner region). Ids compare without
 * case; a region with no id is unset.
 */
class RegionToken private constructor(private val id: String?) {

    fun getRegionId(): String? = id

    fun regionCode(): String? = id

    fun isUnset(): Boolean = id.isNullOrBlank()

    /** A country region shows as its country's name; the partner region and an unset one have none. */
    fun displayName(): String? =
        if (id != null && id.length == 2) Locale("", id.uppercase(Locale.US)).displayCountry else null

    fun getRegionName(): String = displayName() ?: id.orEmpty()

    override fun equals(other: Any?): Boolean =
        other is RegionToken && (id ?: "").equals(other.id ?: "", ignoreCase = true)

    override fun hashCode(): Int = (id ?: "").lowercase(Locale.US).hashCode()

    override fun toString(): String = "RegionToken[${id.orEmpty()}]"

    companion object {
        /** The region of the partner's own users. */
        @JvmStatic
        fun hsbc(): RegionToken = RegionToken("hsbc")

        /** The region of a token that names none: the device's country. */
        @JvmStatic
        fun defaultToken(): RegionToken = RegionToken(Locale.getDefault().country)

        @JvmStatic
        fun from(name: RegionName): RegionToken = RegionToken(name.value()?.trim())

        /** The region picked on the login screen (unset until one is picked). */
        @JvmStatic
        fun current(): RegionToken = from(RegionName(PersistentSettings.instance.partnerRegion))
    }
}

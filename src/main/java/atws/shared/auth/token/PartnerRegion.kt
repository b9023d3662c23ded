package atws.shared.auth.token

import region.RegionCode
import java.util.Locale

/**
 * A region of the partner build, by its code (the region's country). The settings keep the code
 * of the region that the device works with.
 */
class PartnerRegion private constructor(private val regionCode: RegionCode) {

    fun code(): String = regionCode.code

    override fun toString(): String = code()

    override fun equals(other: Any?): Boolean = other is PartnerRegion && other.code() == code()

    override fun hashCode(): Int = code().hashCode()

    companion object {
        @JvmStatic
        fun of(code: RegionCode): PartnerRegion = PartnerRegion(code)

        /** The region of the device's own country. */
        fun fallback(): PartnerRegion = PartnerRegion(RegionCode(Locale.getDefault().country))

        /** An upgrade from a build without regions keeps working where the device is. */
        fun upgradeDefault(): PartnerRegion = fallback()

        fun all(): List<PartnerRegion> = listOf(fallback())
    }
}

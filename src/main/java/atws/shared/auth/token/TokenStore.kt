package atws.shared.auth.token

import regions.RegionName

/**
 * The regions the partner's login works with: the one the user picked (the settings keep it) and
 * the regions whose login differs (Australia's users need the partner's own application).
 */
class TokenStore {
    companion object {
        @JvmStatic
        fun currentRegion(): RegionToken = RegionToken.current()

        @JvmStatic
        fun australiaRegion(): RegionToken = RegionToken.from(RegionName("AU"))
    }
}

package atws.shared.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import atws.shared.app.BaseApp;
import atws.shared.auth.token.PartnerRegion;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Finds the partner region that suits the device: the regions whose application is installed, and
 * the region of the SIM card's country.
 */
public class RegionLookup {

    /** No regional applications are known to this build. */
    public static List<PartnerRegion> installedRegions() {
        return Collections.emptyList();
    }

    /** The SIM card's country and the region of that country among regions (null if none). */
    public static Pair<String, PartnerRegion> findBySimCountry(List<PartnerRegion> regions) {
        TelephonyManager telephony = (TelephonyManager) BaseApp.instance().getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso().toUpperCase(Locale.US) : "";
        for (PartnerRegion region : regions) {
            if (region.code().equalsIgnoreCase(country)) {
                return new Pair<>(country, region);
            }
        }
        return new Pair<>(country, null);
    }
}

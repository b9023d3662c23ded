package atws.shared.auth.token;

import java.util.Locale;

import credentials.DhAuthCode;

/**
 * The region of an OAuth/DH login: the one its authorization code names, or, when the code names
 * none, the region of the device's country.
 */
public final class DhAuthRegion {

    private final String m_regionId;

    private DhAuthRegion(String regionId) {
        m_regionId = regionId;
    }

    public static DhAuthRegion fromAuthCode(DhAuthCode authCode) {
        return new DhAuthRegion(authCode != null ? authCode.region() : null);
    }

    public static DhAuthRegion fallback() {
        return new DhAuthRegion(Locale.getDefault().getCountry().toLowerCase(Locale.US));
    }

    public boolean isUnknown() {
        return m_regionId == null || m_regionId.trim().isEmpty();
    }

    public String regionId() {
        return m_regionId;
    }
}

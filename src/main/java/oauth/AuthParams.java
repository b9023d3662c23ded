package oauth;

import atws.shared.auth.token.DhAuthRegion;

import credentials.DhAuthCode;

/** What an OAuth/DH login step is given: the authorization code (once the user authorized) and the login's region. */
public final class AuthParams {
    private final String m_authorizationCode;
    private final DhAuthRegion m_region;

    public AuthParams(String authorizationCode, DhAuthRegion region) {
        m_authorizationCode = authorizationCode;
        m_region = region;
    }

    /** The parameters of an authorization code that came with the app's start. */
    public static AuthParams of(DhAuthCode authCode) {
        return new AuthParams(authCode.code(), DhAuthRegion.fromAuthCode(authCode));
    }

    public String authorizationCode() {
        return m_authorizationCode;
    }

    /** The code's region; the device's when the code names none. */
    public DhAuthRegion region() {
        return m_region == null || m_region.isUnknown() ? DhAuthRegion.fallback() : m_region;
    }
}

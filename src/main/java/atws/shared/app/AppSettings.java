package atws.shared.app;

import com.connection.auth2.LoadedToken;
import com.connection.auth2.MobileAuthParams;
import com.connection.auth2.TokenByteData;
import com.connection.auth2.XYZSessionTokenType;

/**
 * The client's settings for the session's tokens: how stored token bytes become a login token.
 */
public class AppSettings {
    private volatile MobileAuthParams m_authParams;

    /** The authentication parameters of the session's next login. */
    public void setAuthParams(MobileAuthParams params) {
        m_authParams = params;
    }

    /** The permanent token that data holds for userName (the key store keeps it encrypted). */
    public LoadedToken loadToken(byte[] data, String userName, String twoFactorCode) {
        TokenByteData bytes = new TokenByteData(data, TokenByteData.ENCRYPTION.PC_READY);
        return new LoadedToken(userName, bytes, XYZSessionTokenType.PERM_TOKEN, XYZSessionTokenType.PERM_TOKEN.xyzMaskId(), data.length, null,
                twoFactorCode);
    }
}

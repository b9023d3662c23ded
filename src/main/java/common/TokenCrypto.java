package common;

import com.connection.auth2.TokenKey;
import com.connection.auth2.XYZSessionTokenType;

/**
 * Encrypts token bytes for keeping on the device, by the kind of token (which key protects it).
 */
public interface TokenCrypto {
    TokenKey encrypt(byte[] data, XYZSessionTokenType type);

    TokenKey decrypt(TokenKey data, XYZSessionTokenType type);

    /** Bytes kept for this process only (K_IN_MEMORY). */
    default TokenKey decrypt(TokenKey data) {
        return decrypt(data, XYZSessionTokenType.K_IN_MEMORY);
    }
}

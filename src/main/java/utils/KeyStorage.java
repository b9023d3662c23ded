package utils;

import java.security.SecureRandom;

import com.connection.auth2.TokenKey;
import com.connection.auth2.XYZSessionTokenType;

/**
 * Keeps secret key bytes of this process. In memory (K_IN_MEMORY) a key is kept masked with a pad
 * that this process drew at start, so the plain secret is rebuilt only when it is loaded.
 */
public final class KeyStorage {
    private static final KeyStorage INSTANCE = new KeyStorage();
    private static final long FLAG_MASKED = 4L;

    private final byte[] m_pad = new byte[64];

    private KeyStorage() {
        new SecureRandom().nextBytes(m_pad);
    }

    public static KeyStorage getInstance() {
        return INSTANCE;
    }

    /** The key as it is kept for the given storage type. */
    public TokenKey store(byte[] plain, XYZSessionTokenType storage) {
        return storage == XYZSessionTokenType.K_IN_MEMORY ? new TokenKey(mask(plain), FLAG_MASKED) : new TokenKey(plain.clone(), 0L);
    }

    /** The plain key bytes of a kept key. */
    public TokenKey load(TokenKey kept, XYZSessionTokenType storage) {
        if (kept == null) {
            return null;
        }
        return (kept.getFlags() & FLAG_MASKED) != 0 ? new TokenKey(mask(kept.getBytes()), 0L) : kept;
    }

    private byte[] mask(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) (bytes[i] ^ m_pad[i % m_pad.length]);
        }
        return out;
    }
}

package keys;

import java.security.SecureRandom;

/** Makes the key that encrypts what the session keeps: 32 random bytes. */
public final class SessionKeys {
    private SessionKeys() {
    }

    public static byte[] create() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }
}

package twofactor;

import java.nio.charset.StandardCharsets;

import common.Cipher2;

/**
 * A user's second-factor code kept on the device for the next login, stored encrypted under the
 * device's key (session.KeyProvider).
 */
public final class AuthToken {
    public static final AuthToken EMPTY = new AuthToken("", null);

    public final String code;
    public final byte[] key;

    public AuthToken(String code, byte[] key) {
        this.code = code;
        this.key = key;
    }

    /** The token of encode's text; EMPTY when the text doesn't decrypt under the key. */
    public static AuthToken decode(String encoded, byte[] key) {
        byte[] plain = Cipher2.decryptToBytes(encoded, key);
        return plain == null || plain.length == 0 ? EMPTY : new AuthToken(new String(plain, StandardCharsets.UTF_8), key);
    }

    public String encode() {
        return key == null ? "" : Cipher2.encryptToString(code.getBytes(StandardCharsets.UTF_8), key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AuthToken && ((AuthToken) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code.isEmpty() ? "AuthToken[empty]" : "AuthToken[***]";
    }
}

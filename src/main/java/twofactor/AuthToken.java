package twofactor;

import java.nio.charset.StandardCharsets;

import common.Cipher2;

import session.KeyProvider;

/**
 * A user's second-factor token (by its id), as chosen at login and kept on the device for the next
 * login, where it is stored encrypted under the device's key (session.KeyProvider).
 */
public final class AuthToken {
    public static final AuthToken EMPTY = new AuthToken("");

    public final String id;

    public AuthToken(String id) {
        this.id = id;
    }

    /** The token of encode's text; EMPTY when the text doesn't decrypt under the key. */
    public static AuthToken decode(String encoded, byte[] key) {
        byte[] plain = Cipher2.decryptToBytes(encoded, key);
        return plain == null || plain.length == 0 ? EMPTY : new AuthToken(new String(plain, StandardCharsets.UTF_8));
    }

    public String encode() {
        return Cipher2.encryptToString(id.getBytes(StandardCharsets.UTF_8), KeyProvider.getKey());
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AuthToken && ((AuthToken) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}

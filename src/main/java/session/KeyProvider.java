package session;

import java.nio.charset.StandardCharsets;

import utils.AppSession;

/**
 * The key that protects what the app keeps for its users on this device (their second-factor codes):
 * the install's own random key (AppSession's fallback key).
 */
public final class KeyProvider {
    private KeyProvider() {
    }

    public static byte[] getKey() {
        return AppSession.getInstance().getFallbackKey().getBytes(StandardCharsets.UTF_8);
    }
}

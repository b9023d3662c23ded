package utils;

import java.nio.charset.StandardCharsets;

/**
 * The text form of token bytes kept in the settings: Base64.
 */
public final class TokenCodec {
    private TokenCodec() {
    }

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static String decode(String text) {
        return new String(java.util.Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}

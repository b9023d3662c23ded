package com.connection.auth2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The server's challenge during login: a random nonce that the client answers with
 * digest(nonce XOR digest(secret)) (SHA-256), so the secret itself never goes over the wire.
 */
public class AuthMessage {
    public static final int RESPONSE_DIGEST = 1;
    /** A second factor's challenge: answered with the same digest of the authenticator's PIN. */
    public static final int RESPONSE_SECOND_FACTOR = 2;

    public final String requestId;
    public final String challenge;
    public final int responseType;

    public AuthMessage(String requestId, String challenge, int responseType) {
        this.requestId = requestId;
        this.challenge = challenge;
        this.responseType = responseType;
    }

    public String requestId() {
        return requestId;
    }

    public String challenge() {
        return challenge;
    }

    public int responseType() {
        return responseType;
    }

    /** The answer to this challenge for the given secret. */
    public byte[] response(String secret) {
        return answer(challenge, secret);
    }

    public static byte[] answer(String challengeHex, String secret) {
        byte[] nonce = fromHex(challengeHex);
        byte[] secretDigest = sha256(secret.getBytes(StandardCharsets.UTF_8));
        byte[] mixed = new byte[nonce.length];
        for (int i = 0; i < nonce.length; i++) {
            mixed[i] = (byte) (nonce[i] ^ secretDigest[i % secretDigest.length]);
        }
        return sha256(mixed);
    }

    public static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            throw new IllegalArgumentException("bad hex: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    @Override
    public String toString() {
        return "AuthMessage[id=" + requestId + ", type=" + responseType + "]";
    }
}

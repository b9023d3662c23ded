package common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.connection.auth2.AuthMessage;

/**
 * Symmetric encryption of small secrets kept on the device: AES-GCM under the SHA-256 of the given
 * key bytes; the text form is Base64 of the random IV followed by the cipher text.
 */
public final class Cipher2 {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int IV_LENGTH = 12;

    private Cipher2() {
    }

    public static void fillRandom(byte[] buf) {
        RANDOM.nextBytes(buf);
    }

    public static byte[] toBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static String encryptToString(byte[] plain, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            fillRandom(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain);
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text, byte[] key) {
        return encryptToString(toBytes(text), key);
    }

    /** The text of encrypt's result (as bytes); null when it doesn't decrypt under the key. */
    public static String decrypt(byte[] sealed, byte[] key) {
        return bytesToString(decryptToBytes(new String(sealed, StandardCharsets.US_ASCII), key));
    }

    /** The plain bytes of encryptToString's text; null when the text is not one or the key is wrong. */
    public static byte[] decryptToBytes(String text, byte[] key) {
        try {
            byte[] in = Base64.getDecoder().decode(text);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            byte[] iv = new byte[IV_LENGTH];
            System.arraycopy(in, 0, iv, 0, IV_LENGTH);
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(AuthMessage.sha256(key), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}

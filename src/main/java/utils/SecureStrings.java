/*
 * Encrypts and decrypts strings with Cipher2, keyed by the bytes of ControlRegistry's static
 * token, so text decrypts only under the same token. decryptToText also Base64-decodes the
 * decrypted bytes before building a string.
 */
package utils;

import common.Cipher2;

import control.ControlRegistry;

public abstract class SecureStrings {
    public static String encrypt(String plainText) {
        byte[] key = ControlRegistry.getStaticToken().getBytes();
        return Cipher2.encryptToString(Cipher2.toBytes(plainText), key);
    }

    public static String decrypt(String encrypted) {
        return Cipher2.bytesToString(Cipher2.decryptToBytes(encrypted, ControlRegistry.getStaticToken().getBytes()));
    }

    public static String decryptToText(String encrypted) {
        byte[] decrypted = Cipher2.decryptToBytes(encrypted, ControlRegistry.getStaticToken().getBytes());
        return new String(Base64.decode(decrypted));
    }
}

package utils;

import common.Cipher2;

import control.ControlRegistry;

public abstract class SecureStrings {
    public static String encrypt(String str) {
        // The key is the static token's bytes in the platform default charset. Decrypt must see
        // the same token.
        byte[] key = ControlRegistry.getStaticToken().getBytes();
        return Cipher2.encryptToString(Cipher2.toBytes(str), key);
    }

    public static String decrypt(String str) {
        return Cipher2.bytesToString(Cipher2.decryptToBytes(str, ControlRegistry.getStaticToken().getBytes()));
    }

    public static String decryptToText(String str) {
        byte[] decrypted = Cipher2.decryptToBytes(str, ControlRegistry.getStaticToken().getBytes());
        // Expects the decrypted bytes to be Base64 text. The result uses the default charset.
        return new String(Base64.decode(decrypted));
    }
}

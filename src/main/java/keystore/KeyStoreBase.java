package keystore;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;

import common.ILogger;

/**
 * Keys in the device's key store (AndroidKeyStore), one per alias, and AES-GCM with them; the
 * subclass says which alias and which expiry each kind of data has. A key that is missing is made
 * when it is prepared.
 */
public abstract class KeyStoreBase {
    public static final String PROVIDER = "AndroidKeyStore";
    private static final int IV_LENGTH = 12;

    /** Debug: making the key of this alias fails as it would on a broken key store (null: none). */
    public static volatile KeyAlias keyAlias;

    public abstract String aliasOf(Object type);

    public abstract boolean isSupported();

    /** When the key of the type expires (millis), 0 for never. */
    public abstract long expiryOf(Object type);

    public abstract void setTokenFlagFor(Object type);

    public abstract ILogger getLogSink();

    public abstract void logError(String text, Throwable t);

    public abstract String formatDate(Date date);

    public ILogger logger() {
        return getLogSink();
    }

    /** Makes the key of the type's alias unless the key store has it and its validity end has not passed. */
    public void prepareKey(Object type, Context context) {
        String alias = aliasOf(type);
        if (alias == null || !isSupported()) {
            return;
        }
        try {
            KeyStore store = KeyStore.getInstance(PROVIDER);
            store.load(null);
            if (store.containsAlias(alias)) {
                SecretKey old = (SecretKey) store.getKey(alias, null);
                Date end = old == null ? null : ((KeyInfo) SecretKeyFactory.getInstance(old.getAlgorithm(), PROVIDER)
                        .getKeySpec(old, KeyInfo.class)).getKeyValidityForOriginationEnd();
                if (end == null || end.after(new Date())) {
                    return;
                }
                store.deleteEntry(alias);
            }
            KeyAlias failing = keyAlias;
            if (failing != null && alias.equals(failing.alias())) {
                throw new IllegalStateException("simulated key generation failure for " + alias);
            }
            KeyGenParameterSpec.Builder spec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE);
            long expiry = expiryOf(type);
            if (expiry > 0) {
                spec.setKeyValidityEnd(new Date(expiry));
                logger().log("key " + alias + " valid till " + formatDate(new Date(expiry)));
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER);
            generator.init(spec.build());
            generator.generateKey();
            setTokenFlagFor(type);
        } catch (Exception e) {
            logError("failed to prepare key " + alias, e);
        }
    }

    /** The data encrypted with the type's key: IV, then the cipher text. */
    public byte[] encryptWithKeyStore(Object type, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(type));
        byte[] iv = cipher.getIV();
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return out;
    }

    public byte[] decryptWithKeyStore(Object type, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(type), new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private SecretKey key(Object type) throws Exception {
        KeyStore store = KeyStore.getInstance(PROVIDER);
        store.load(null);
        SecretKey key = (SecretKey) store.getKey(aliasOf(type), null);
        if (key == null) {
            throw new IllegalStateException("no key " + aliasOf(type));
        }
        return key;
    }
}

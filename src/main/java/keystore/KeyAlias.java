package keystore;

/** The name of a key in the device's key store. */
public interface KeyAlias {
    String alias();
}

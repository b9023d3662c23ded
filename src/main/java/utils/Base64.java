package utils;

/** Base64 text of the utilities (the standard alphabet, as the stored secrets are written). */
public final class Base64 {

    private Base64() {
    }

    public static byte[] decode(byte[] text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}

package common;

import utils.BigNumber;

/**
 * A secret key given as text in a radix (a token or a shared key in hex); its bytes are the key.
 */
public class SecretKeyHolder extends BigNumber {

    public SecretKeyHolder(String text, int radix) {
        super(text, radix);
    }

    /** The key's bytes, without the sign byte. */
    public byte[] getKeyBytes() {
        byte[] bytes = toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] out = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, out, 0, out.length);
            return out;
        }
        return bytes;
    }
}

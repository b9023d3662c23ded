package common;

import com.connection.auth2.ByteUtils;

import utils.BigNumber;

/**
 * A secret key given as text in a radix (a token or a shared key in hex); its bytes are the key.
 */
public class SecretKeyHolder extends BigNumber {

    public SecretKeyHolder(String text, int radix) {
        super(text, radix);
    }

    /** The key's bytes, without leading zero bytes. */
    public byte[] getKeyBytes() {
        return ByteUtils.stripLeadingZeros(toByteArray());
    }
}

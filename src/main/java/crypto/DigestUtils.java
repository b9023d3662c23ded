package crypto;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as numbers.
 */
public final class DigestUtils {

    /** The digest (algorithm alg, such as "SHA-256") of the parts one after another, as a positive number. */
    public static BigInteger messageDigestFromBytesBI(String alg, byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance(alg);
            for (byte[] part : parts) {
                md.update(part);
            }
            return new BigInteger(1, md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("unknown digest " + alg, e);
        }
    }
}

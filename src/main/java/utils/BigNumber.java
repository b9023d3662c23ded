package utils;

import java.math.BigInteger;

/**
 * An arbitrary-precision integer, as the token and key exchange code handles them (token values,
 * shared secrets, key parts).
 */
public class BigNumber extends BigInteger {

    public BigNumber(int signum, byte[] magnitude) {
        super(signum, magnitude);
    }

    public BigNumber(String value, int radix) {
        super(value, radix);
    }

    public BigNumber(byte[] value) {
        super(value);
    }

    public static BigNumber valueOf(long value) {
        return new BigNumber(BigInteger.valueOf(value).toByteArray());
    }
}

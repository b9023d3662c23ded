package com.connection.auth2;

import java.util.Random;

import utils.BigNumber;
import utils.Logger;
import common.StringUtils;

public abstract class ByteUtils {
	public static final Random random = new Random();
	
	public static BigNumber encodeWithSession(byte[] challengeData, BigNumber sharedSecretKey) {
        return new BigNumber(1, SessionCoding.encode(challengeData, ByteUtils.stripLeadingZeros(sharedSecretKey.toByteArray())));
    }
	
	public static byte[] padWithZeros(byte[] bytes) {
		return prependZeros(bytes, 1);
	}

	public static byte[] prependZeros(byte[] value ,int times) {
		int add = 4 * times;
		byte[] result = new byte[value.length + add];
		System.arraycopy(value, 0, result, add, value.length);
		return result;
	}
	
	public static BigNumber parseBigInt(String str, int radix, String errorText) {
		BigNumber s;
	    try {
	    	s = new BigNumber(str, radix);
	    } catch (Exception ex) {
            Logger.err(StringUtils.isEmpty(errorText) ? "Failed to decode BigInteger String:" + str : errorText);
            s = null;
	    }
	     
	    return s;
	}
	
	public static byte[] stripLeadingZeros(byte[] a) {
        if (a.length < 2 || a[0] != 0) {
            return a; // Do nothing if not needed (1 length array or no leading zero byte)
        }

        int i = 1;
        int l = a.length;
        while (i < l) {
            if (a[i] != 0) {
                byte[] r = new byte[l - i];
                System.arraycopy(a, i, r, 0, r.length);
                return r;
            }
            i++;
        }

        // all bytes are zero
        return new byte[0];
    }
}

package com.connection.auth2;

import lombok.SneakyThrows;
import common.Cipher2;

public abstract class SessionCoding {
	
	public static class CodingException extends Exception {

		public CodingException(final String message) {
			super(message);
		}
		
		public CodingException(final Throwable e) {
			super(e.getMessage());
		}
	}
	
	public static byte[] padTo(byte[] buf, int newSize) {
		if (buf.length >= newSize) {
			return buf;
		}

		byte[] res = new byte[newSize];
		System.arraycopy(buf, 0, res, newSize - buf.length, buf.length);
		return res;
	}
	
	public static byte[] deriveKey(final byte[] trailing) {
		String urlHpTWS = "gw1.gateway.example" + '\u0000' + "mobileTWS";

		byte[] key = new byte[32];
		System.arraycopy(hash(urlHpTWS + new String(trailing)), 0, key, 0, 16);

		long time = System.currentTimeMillis();

		System.arraycopy(hash(time + new String(trailing)), 0, key, 16, 16);

		return key;
	}

	public static byte[] encode(final byte[] tokenBlock, final byte[] sessionToken) {
		byte[] trailingBuffer = padTo(sessionToken, 8);
		byte[] buf = new byte[tokenBlock.length];
		System.arraycopy(tokenBlock, 0, buf, 0, tokenBlock.length);
		byte[] derivedKey = deriveKey(trailingBuffer);

		int i = 63;
		while (i >= 0) {
			buf[i] ^= derivedKey[i & 0xf];
			if (i > 0) {
				buf[i] += buf[i - 1];
			}
            --i;
		}

		byte[] result = new byte[20];
		i = 19;
		while (i >= 10) {
			result[i] = buf[i * 3 + 2];
            --i;
		}

		i = 9;
		while (i >= 0) {
			result[i] = buf[i * 3 + 1];
            --i;
		}
		
		return ByteUtils.stripLeadingZeros(result);
	}
	
	public static byte[] decode(final byte[] tokenWire, final byte[] sessionToken) {
		byte[] tokenBlock 		= padTo(tokenWire, 20);	// pad with zeros till length 20
		byte[] trailingBuffer 	= padTo(sessionToken, 8);	// pad with zeros till length 8
		
		byte[] buf = new byte[64];
		Cipher2.fillRandom(buf);
		// The token bytes are spread over every third byte of the random block.
		
		byte[] derivedKey = deriveKey(trailingBuffer);

		// Token bytes 0 to 9 go to positions 1, 4, 7, ...
		for (int i = 0; i < 10; i++) buf[i * 3 + 1] = tokenBlock[i];
		// Token bytes 10 to 19 go to positions 32, 35, 38, ...
		for (int i = 10; i < 20; i++) buf[i * 3 + 2] = tokenBlock[i];

		// Undo the chaining and XOR with the derived key
		for (int i = 0; i < 63; i++) {
			if (i > 0) {
				buf[i] -= buf[i - 1];
			}
			buf[i] ^= derivedKey[i & 0xf];
		}
		
		return buf;
	}
	
	@SneakyThrows
	public static byte[] hash(final String str) {
		try {
			return CipherHelper.getInstance().digest(str.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodingException(e);
		}
	}
}

package com.connection.auth2;

import java.util.Arrays;

import func.Mapper;
import func.StringGenerator;
import utils.BigNumber;
import utils.KeyStorage;
import utils.Logger;
import common.StringUtils;

public class SessionToken implements TokenData {
	
	public enum SessionTokenFlags {
		STFromTST		(0x1),
		IsSh1Converted	(0x2),
		ProbablySh1		(0x4),
		SchedForRemove	(0x8),
		KToken			(0x10);
		
		SessionTokenFlags(int flag) {
			this.flag = flag;
		}
		public final int flag;
	}
	
	public final XYZSessionTokenType tokenType;
	public final TokenKey key;
	public final long flags;

	public SessionToken(BigNumber value) {
		this(value, XYZSessionTokenType.SOFT_TOKEN);
	}

	public SessionToken(BigNumber value, XYZSessionTokenType tokenType) {
		this(value, tokenType, 0);
	}

	public SessionToken(BigNumber value, final XYZSessionTokenType tokenType, final long flags) {
		this.key = KeyStorage.getInstance().store(value.toByteArray(), XYZSessionTokenType.K_IN_MEMORY);
		this.tokenType = tokenType;
		this.flags = flags;
	}
	
	public static SessionToken createPermanent(final BigNumber srv_token) {
		if (srv_token != null) {
			return new SessionToken(srv_token, XYZSessionTokenType.PERM_TOKEN, SessionTokenFlags.IsSh1Converted.flag);
		}
		
		return null;
	}
	
	public static SessionToken create(final BigNumber tokenValue, final XYZSessionTokenType tokenType, final long flags) {
		return new SessionToken(tokenValue, tokenType, flags);
	}
	
	public static boolean isFallbackEncrypted(final long flags) {
		return (flags & SessionTokenFlags.ProbablySh1.flag) == SessionTokenFlags.ProbablySh1.flag;
	}
	
	public static boolean hasKToken(final long flags) {
		return (flags & SessionTokenFlags.KToken.flag) == SessionTokenFlags.KToken.flag;
	}
	
	public static boolean isMarkedForRemove(final long flags) {
		return (flags & SessionTokenFlags.SchedForRemove.flag) == SessionTokenFlags.SchedForRemove.flag;
	}
	
	public static String describeFlags(long flags2Describe) {
		StringBuilder sb = new StringBuilder(String.format(" flags(%s):", flags2Describe));
		if (flags2Describe != 0) {

			String explainFlags = "";
			if ((flags2Describe & SessionTokenFlags.STFromTST.flag) == SessionTokenFlags.STFromTST.flag) {
				explainFlags += "ST from TST";
			}

			if ((flags2Describe & SessionTokenFlags.IsSh1Converted.flag) == SessionTokenFlags.IsSh1Converted.flag) {
				explainFlags += (explainFlags.length() > 0 ? ", " : "") + "is SH1 converted";
			}

			if (isFallbackEncrypted(flags2Describe)) {
				explainFlags += (explainFlags.length() > 0 ? ", " : "") + "Fallback-encrypted";
			}

			if (isMarkedForRemove(flags2Describe)) {
				explainFlags += (explainFlags.length() > 0 ? ", " : "") + "Marked for remove";
			}

			if (hasKToken(flags2Describe)) {
				explainFlags += (explainFlags.length() > 0 ? ", " : "") + "K-token (auto login)";
			}

			sb.append(explainFlags);
		}
		return sb.toString();
	}
	
	public static String maskToken(BigNumber tokenValue) {
		String rval = null;
		final String tokenHex = (tokenValue != null) ? tokenValue.toString(16) : null;
		if (tokenHex != null) {
			try {
				rval = StringGenerator.generate(new Mapper() {

					@Override
					public Object map(Object input) {
						return maskChar((Integer) input);
					}

					public boolean ellipsisShown;

					public String maskChar(Integer input) {
						if (input >= tokenHex.length())
							return null;

						if (input > 9) {
							if (!ellipsisShown) {
								ellipsisShown = true;
								return "...";
							}
							return "";
						}

						if (input > 4)
							return "X";

						return String.valueOf(tokenHex.charAt(input));
					}

				});
			} catch (Exception ex) {
				Logger.errEx("Failed to mask token string!", ex);
			}
		}

		return StringUtils.notNull(rval);
	}
	
	public SessionToken toPermanent(String sessionToken) {
		if (tokenType.isTstToken() || isSh1Converted()) {
			Logger.err(String.format("Unable to create permanent token: %s", describe()));
			return this;
		}

		BigNumber newToken = TokenCrypto.derive(getSecret(), sessionToken);
		if (newToken != null) {
			return new SessionToken(newToken, tokenType, SessionTokenFlags.IsSh1Converted.flag);
		}

		return null;
	}

	public long getFlags() {
		return flags;
	}
	
	public SessionToken toSoftToken(String sessionToken) {
		if (!tokenType.isTstToken()) {
			Logger.err(String.format("Unable to create TST ST token: %s", this));
			return this;
		}

		BigNumber newToken = TokenCrypto.derive(getSecret(), sessionToken);
		if (newToken != null) {
			return new SessionToken(newToken, XYZSessionTokenType.SOFT_TOKEN, SessionTokenFlags.STFromTST.flag | SessionTokenFlags.IsSh1Converted.flag);
		}

		return null;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!(obj instanceof SessionToken)) {
			return false;
		}

		SessionToken st = (SessionToken) obj;
		return tokenType == st.tokenType && Arrays.equals(key.getBytes(), st.key.getBytes());
	}
	
	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(key.getBytes()) + (tokenType != null ? tokenType.hashCode() : 0);
	}
	
	public boolean isKToken() {
		return hasKToken(flags);
	}
	
	public boolean isSh1Converted() {
		return (flags & SessionTokenFlags.IsSh1Converted.flag) == SessionTokenFlags.IsSh1Converted.flag;
	}
	
	public String describe() {
		StringBuilder sb = new StringBuilder(String.format("XYZSessionToken:%s type=%s", maskToken(getSecret()), tokenType));
		if (this.flags != 0) {
			sb.append(describeFlags(this.flags));
		}
		return sb.toString();
	}
	
	public final BigNumber getSecret() {
		TokenKey key = loadStoredKey();
		return (key != null) ? new BigNumber(1, key.getBytes()) : null;
	}
	
	public TokenKey loadStoredKey() {
		return KeyStorage.getInstance().load(key, XYZSessionTokenType.K_IN_MEMORY);
	}
	
	public BigNumber getTokenValue() {
		return getSecret();
	}
	
	public XYZSessionTokenType getTokenType() {
		return tokenType;
	}

	@Override
	public XYZSessionTokenType type() {
		return tokenType;
	}

	/** The secret as hex, as a login offers it. */
	@Override
	public String value() {
		TokenByteData data = data();
		return data == null ? null : AuthMessage.toHex(data.getData());
	}

	/** The secret's bytes; null when the kept key can't be loaded. */
	public TokenByteData data() {
		BigNumber secret = getSecret();
		return secret == null ? null : new TokenByteData(ByteUtils.stripLeadingZeros(secret.toByteArray()), TokenByteData.ENCRYPTION.PC_READY);
	}
	
	@Override
    public String toString() {
        return describe();
    }
}

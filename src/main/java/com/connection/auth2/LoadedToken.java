package com.connection.auth2;

/**
 * A token loaded for a login: whose it is, its bytes, its type, and the second-factor code that
 * came with it.
 */
public class LoadedToken implements TokenData {
    public final String userName;
    public final TokenByteData data;
    public final XYZSessionTokenType type;
    public final long flags;
    public final long keyLength;
    public final TokenKey key;
    public final String twoFactorCode;

    public LoadedToken(String userName, TokenByteData data, XYZSessionTokenType type, long flags, long keyLength,
            TokenKey key, String twoFactorCode) {
        this.userName = userName;
        this.data = data;
        this.type = type;
        this.flags = flags;
        this.keyLength = keyLength;
        this.key = key;
        this.twoFactorCode = twoFactorCode;
    }

    /** A token as the server sends it, "type id:value hex"; null if the text is not one. */
    public static LoadedToken fromWire(String userName, String text) {
        int colon = text == null ? -1 : text.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            int id = Integer.parseInt(text.substring(0, colon));
            for (XYZSessionTokenType type : XYZSessionTokenType.values()) {
                if (type.id() == id) {
                    TokenByteData data = new TokenByteData(AuthMessage.fromHex(text.substring(colon + 1)),
                            TokenByteData.ENCRYPTION.PC_READY);
                    return new LoadedToken(userName, data, type, 0L, data.getData().length, null, null);
                }
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }

    public String getUserName() {
        return userName;
    }

    public XYZSessionTokenType getType() {
        return type;
    }

    @Override
    public XYZSessionTokenType type() {
        return type;
    }

    private volatile String m_region;

    /** The region the token's login is for (null: none named). */
    public String region() {
        return m_region;
    }

    public void setRegion(String region) {
        m_region = region;
    }

    /** The token bytes as hex. */
    @Override
    public String value() {
        return data == null ? null : AuthMessage.toHex(data.getData());
    }

    @Override
    public String toString() {
        return "LoadedToken[" + type + ", flags=" + flags + "]";
    }
}

package com.connection.auth2;

import java.util.List;

/**
 * The auth part of a login: which tokens are offered (authMask, loginCustomMaskId bits), which
 * are held (tokenMask, xyzMaskId bits), which are asked back (secondaryMask), the tokens
 * themselves and the auth protocol version. Also carries a raw auth answer (PLAIN_BYTES).
 */
public class MobileAuthParams {
    public enum XYZAuthMessageType { PARAMS, PLAIN_BYTES }

    public long authMask;
    public long tokenMask;
    public long secondaryMask;
    public LoadedTokenDataList tokens = new LoadedTokenDataList();
    public List<TokenData> tokenData;
    public AuthVersion version;
    public String deviceId;
    public byte[] bytes;
    public XYZAuthMessageType messageType = XYZAuthMessageType.PARAMS;

    /** The tokens of the list whose login bit is in the mask. */
    public static LoadedTokenDataList filterTokens(long mask, LoadedTokenDataList tokens) {
        LoadedTokenDataList result = new LoadedTokenDataList();
        if (tokens != null) {
            for (LoadedToken token : tokens.values()) {
                if ((token.getType().loginCustomMaskId() & mask) != 0L) {
                    result.add(token);
                }
            }
        }
        return result;
    }

    public MobileAuthParams authMask(long mask) {
        authMask = mask;
        return this;
    }

    public MobileAuthParams tokenMask(long mask) {
        tokenMask = mask;
        return this;
    }

    public MobileAuthParams secondaryMask(long mask) {
        secondaryMask = mask;
        return this;
    }

    public MobileAuthParams tokens(LoadedTokenDataList list) {
        tokens = list != null ? list : new LoadedTokenDataList();
        return this;
    }

    public MobileAuthParams tokenData(List<TokenData> data) {
        tokenData = data;
        return this;
    }

    public MobileAuthParams version(AuthVersion authVersion) {
        version = authVersion;
        return this;
    }

    public MobileAuthParams deviceId(String id) {
        deviceId = id;
        return this;
    }

    public MobileAuthParams plainBytes(byte[] data) {
        bytes = data;
        messageType = XYZAuthMessageType.PLAIN_BYTES;
        return this;
    }

    public long mask() {
        return authMask;
    }

    public long tokenMask() {
        return tokenMask;
    }

    public long secondaryMask() {
        return secondaryMask;
    }

    public AuthVersion version() {
        return version;
    }

    public String deviceId() {
        return deviceId;
    }

    public byte[] bytes() {
        return bytes;
    }

    public XYZAuthMessageType messageType() {
        return messageType;
    }

    /** Made for no login (no auth protocol version), as for an auth message of the server. */
    public boolean isAnonymous() {
        return version == null;
    }

    /** Tokens held but none offered: asks to switch the session to read-write. */
    public boolean isReadWriteSwitch() {
        return authMask == 0L && tokenMask != 0L;
    }

    public boolean hasSoftToken() {
        return (tokenMask & XYZSessionTokenType.SOFT_TOKEN.xyzMaskId()) != 0L;
    }

    public boolean hasPermanentToken() {
        return (tokenMask & XYZSessionTokenType.PERM_TOKEN.xyzMaskId()) != 0L;
    }

    @Override
    public String toString() {
        return "MobileAuthParams[auth=" + authMask + ", token=" + tokenMask + ", secondary=" + secondaryMask
                + ", version=" + version + ", tokens=" + tokens + "]";
    }
}

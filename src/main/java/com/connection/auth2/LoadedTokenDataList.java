package com.connection.auth2;

import java.util.HashMap;
import java.util.List;

public class LoadedTokenDataList extends HashMap<XYZSessionTokenType, LoadedToken> {
    public enum ReadTokensMode {
        UseCacheTokens,
        ReadTokensFromPersistence
    }

    public LoadedTokenDataList() {
        super();
    }

    public LoadedTokenDataList(LoadedToken first) {
        super();
        this.put(first.getType(), first);
    }

    public LoadedTokenDataList(List<LoadedToken> tokens) {
        super();
        for (LoadedToken token : tokens) {
            this.put(token.getType(), token);
        }
    }

    public LoadedTokenDataList(LoadedTokenDataList other) {
        super();
        this.putAll(other);
    }

    public boolean hasTokenNoSoft() {
        return hasTstToken() && !hasSoftOrZenith();
    }

    public LoadedTokenDataList copyWithoutSoft() {
        LoadedTokenDataList cpy = new LoadedTokenDataList(this);
        cpy.remove(XYZSessionTokenType.SOFT_TOKEN);

        return cpy;
    }

    /** The token the login goes on with: the permanent one when there is one, else any. */
    public LoadedToken currentToken() {
        LoadedToken perm = getPermToken();
        return perm != null ? perm : first();
    }

    public LoadedToken first() {
        for (LoadedToken t : this.values()) {
            return t;
        }

        return null;
    }

    public boolean hasPermToken() {
        return this.get(XYZSessionTokenType.PERM_TOKEN) != null;
    }

    public boolean hasSoftOrZenith() {
        return getSoftOrZenithToken() != null;
    }

    public boolean hasTstToken() {
        return this.get(XYZSessionTokenType.TST_TOKEN) != null || this.get(XYZSessionTokenType.TST_PIN_TOKEN) != null;
    }

    public LoadedToken getPermToken() {
        return this.get(XYZSessionTokenType.PERM_TOKEN);
    }

    public void add(LoadedToken token) {
        this.put(token.getType(), token);
    }

    public void removePermToken() {
        this.remove(XYZSessionTokenType.PERM_TOKEN);
    }

    public LoadedToken findByType(final XYZSessionTokenType tokenType) {
        return find(new Comparable<LoadedToken>() {
            @Override
            public int compareTo(LoadedToken t) {
                if (t.getType() == tokenType) {
                    return 0;
                } else {
                    return Integer.compare(t.getType().id(), tokenType.id());
                }
            }
        });
    }

    public LoadedToken find(Comparable<LoadedToken> comp) {
        for (LoadedToken t : this.values()) {
            if (comp.compareTo(t) == 0){
                return t;
            }
        }

        return null;
    }

    public LoadedToken getSoftOrZenithToken() {
        LoadedToken softToken = this.get(XYZSessionTokenType.SOFT_TOKEN);
        if (softToken != null) {
            return softToken;
        }

        softToken = this.get(XYZSessionTokenType.ZENITH_KEY);
        if (softToken != null) {
            return softToken;
        }

        return null;
    }

    public LoadedToken getTstToken() {
        LoadedToken tstToken = this.get(XYZSessionTokenType.TST_TOKEN);
        if (tstToken != null) {
            return tstToken;
        }

        tstToken = this.get(XYZSessionTokenType.TST_PIN_TOKEN);
        if (tstToken != null) {
            return tstToken;
        }

        return null;
    }

    @Override
    public String toString() {
        return "LoadedTokenDataList hasTST:" + hasTstToken() + " hasPST:" + hasPermToken() + " hasSt:" + hasSoftOrZenith();
    }
}

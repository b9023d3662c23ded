package credentials;

import java.io.Serializable;

/**
 * The authorization code of an OAuth/DH login and the region it was issued for.
 */
public class DhAuthCode implements Serializable {
    public final String code;
    public final String region;

    public DhAuthCode(String code, String region) {
        this.code = code;
        this.region = region;
    }

    public String code() {
        return code;
    }

    public String region() {
        return region;
    }

    public boolean isValid() {
        return code != null && !code.isEmpty();
    }

    @Override
    public String toString() {
        return "DhAuthCode[region=" + region + "]";
    }
}
